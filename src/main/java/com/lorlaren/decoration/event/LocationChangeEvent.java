/*
 * Empty event type, so only its class conveys anything to receivers.
 */
package com.lorlaren.decoration.event;

public class LocationChangeEvent {
}
