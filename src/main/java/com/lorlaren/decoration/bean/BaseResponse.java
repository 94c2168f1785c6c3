/*
 * Generic envelope holding a code, a description and a data value of type T.
 */
package com.lorlaren.decoration.bean;

public class BaseResponse<T> {
    /**
     * A String, so compare codes with equals rather than ==.
     */
    private String code;
    private String description;
    private T data;

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public T getData() {
        return data;
    }

    public void setData(T data) {
        this.data = data;
    }
}
