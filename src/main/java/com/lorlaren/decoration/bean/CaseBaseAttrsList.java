/*
 * Adds nothing to BaseListResponseData; it only names a list-with-total type.
 */
package com.lorlaren.decoration.bean;

public class CaseBaseAttrsList<T> extends BaseListResponseData<T> {
}
