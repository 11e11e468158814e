/*
 * Single-method callback that passes one int position to its implementer.
 */
package com.quariria.show.ui.fragment.user;

public interface TitleChangeListner {

    void callback(int position);
    
}
