/*
 * Holds two independently typed values, data and topinfo, so one result can carry both; each stays
 * null until its setter runs.
 */
package com.torsalix.school.entity;

public class IndexMsgResult<A, B> {
    private A data;
    private B topinfo;

    public A getData() {
        return data;
    }

    public void setData(A data) {
        this.data = data;
    }

    public B getTopinfo() {
        return topinfo;
    }

    public void setTopinfo(B topinfo) {
        this.topinfo = topinfo;
    }
}
