/*
 * Empty class with only the implicit constructor; its type alone is the signal.
 */
package com.quariria.show.ui.event;

public class SetDefaultAddressEvent{

}
