/*
 * Generic response envelope holding a numeric code, a message text and a typed payload.
 */
package com.alneto.mazuhd.bean;

public class ApiResponse<T> {
    public int code;
    public String message;
    public T data;
}
