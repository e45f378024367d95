/*
 * Generic response wrapper with a String success flag, a message and a payload of type T.
 */
package com.torsalix.school.entity;

/**
 * Response envelope whose success is the String "success" (not a boolean like BaseObjResult).
 */
public class BaseStrObjResult<T> {
    /**
     * Text, not boolean, so callers compare it with equals; null when absent.
     */
    private String success;
    private String msg;
    private T data;

    public String getSuccess() {
        return success;
    }

    public void setSuccess(String success) {
        this.success = success;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public T getData() {
        return data;
    }

    public void setData(T data) {
        this.data = data;
    }
}
