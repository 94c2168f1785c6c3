/*
 * Empty event type that carries no data, so its class alone is the signal.
 */
package com.lorlaren.decoration.event;

public class UserStateChangeEvent {
}
