/*
 * Carries one public, mutable enabled flag that is set at construction.
 */
package com.lorlaren.decoration.event;

public class CanDragEvent {
    public boolean enabled;

    public CanDragEvent(boolean enabled) {
        this.enabled = enabled;
    }
}
