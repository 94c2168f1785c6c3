/*
 * Signals the end of an operation through onDone or onFailure, passing no data.
 */
package com.lorlaren.decoration.event;

public interface Callback {
    void onDone();

    void onFailure();
}
