/*
 * Generic single-method hook that receives one result value of type T.
 */
package com.quariria.show.core.callback;

public interface Callback<T> {

	public void onCallback(T t);
}
