/*
 * Subclass of BaiKeItemBean that adds no fields or methods of its own.
 */
package com.lorlaren.decoration.bean;

public class GuidesItemBean extends BaiKeItemBean {
}
