/*
 * Integer codes for the location row's three states: locating, failed, succeeded.
 */
package com.lorlaren.decoration.pages.hotcity;

/**
 * 定位状态
 */
public class LocateState {
    public static final int LOCATING = 111;//定位中
    public static final int FAILED = 666;//定位失败
    public static final int SUCCESS = 888;//定位成功
}
