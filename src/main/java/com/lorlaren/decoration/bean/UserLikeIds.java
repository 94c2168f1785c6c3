/*
 * Empty class that declares no fields or methods.
 */
package com.lorlaren.decoration.bean;

public class UserLikeIds {
}
