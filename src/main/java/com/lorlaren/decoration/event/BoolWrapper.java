package com.lorlaren.decoration.event;

public class BoolWrapper {
    public boolean enabled;

    public BoolWrapper(boolean enabled) {
        this.enabled = enabled;
    }
}
