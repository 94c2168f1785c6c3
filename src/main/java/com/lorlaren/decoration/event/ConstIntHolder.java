package com.lorlaren.decoration.event;

public class ConstIntHolder {
    public final int value;

    public ConstIntHolder(int value) {
        this.value = value;
    }
}
