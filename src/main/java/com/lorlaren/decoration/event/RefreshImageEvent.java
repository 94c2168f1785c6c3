/*
 * Immutable pair of final public strings, id and key, set once in the constructor.
 */
package com.lorlaren.decoration.event;

public class RefreshImageEvent {

    public final String id;
    public final String key;

    public RefreshImageEvent(String id, String key) {
        this.id = id;
        this.key = key;
    }
}
