/*
 * Declares no members; an empty holder for action constants.
 */
package com.quariria.show.core.common;

public interface Actions {
}
