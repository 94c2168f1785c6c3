package com.lorlaren.decoration.event;

public class Marker2 {
}
