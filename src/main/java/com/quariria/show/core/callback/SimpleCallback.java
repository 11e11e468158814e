/*
 * Untyped callback that receives any Object, including null, so receivers must check and cast.
 */
package com.quariria.show.core.callback;

public interface SimpleCallback extends Callback<Object> {
}
