/*
 * Carries one final int value that is set once at construction.
 */
package com.lorlaren.decoration.event;

public class OrientationEvent {
    public final int value;

    public OrientationEvent(int value) {
        this.value = value;
    }
}
