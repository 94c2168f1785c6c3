/*
 * Both strings are final public fields, so the event can't change after construction.
 */
package com.lorlaren.decoration.event;

/**
 * <p>
 * 确定包含一对字符串（id，key）对象
 */
public class RefreshCaseEvent {

    public final String id;
    public final String key;

    public RefreshCaseEvent(String id, String key) {
        this.id = id;
        this.key = key;
    }
}
