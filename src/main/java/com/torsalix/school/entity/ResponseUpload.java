/*
 * Pairs an upload's url with a string-to-string map of extra data; the map is stored as passed,
 * and both stay null until set.
 */
package com.torsalix.school.entity;

import java.util.Map;

public class ResponseUpload {
    private String url;
    private Map<String, String> data;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public Map<String, String> getData() {
        return data;
    }

    public void setData(Map<String, String> data) {
        this.data = data;
    }
}
