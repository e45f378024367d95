/*
 * Generic wrapper pairing a guid with a payload of type T; both stay null until set.
 */
package com.torsalix.school.socket.dto;

public class BaseResult<T> {
    private String guid;
    private T data;

    public String getGuid() {
        return guid;
    }

    public void setGuid(String guid) {
        this.guid = guid;
    }

    public T getData() {
        return data;
    }

    public void setData(T data) {
        this.data = data;
    }
}
