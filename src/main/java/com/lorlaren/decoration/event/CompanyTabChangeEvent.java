/*
 * Carries one int value, fixed at construction and exposed only through getValue.
 */
package com.lorlaren.decoration.event;

public class CompanyTabChangeEvent {
    private int value;

    public CompanyTabChangeEvent(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
