/*
 * Empty class that declares no fields or methods, so instances carry no data.
 */
package com.lorlaren.decoration.bean;

public class ContactUsItem {
}
