/*
 * Result of one HTTP call: a state code, a message, parsed JSON data and the raw body text. Only
 * state 1 counts as success. The one-argument constructor builds a failed response with state 0
 * and null data and body.
 */
package com.mg.sdkplugin.bean;

import org.json.JSONObject;

public class HttpResponse {

    private int state;
    private String message;
    private JSONObject data;
    private String originalString;

    public HttpResponse(String message) {
        this(0, message, null, null);
    }

    public HttpResponse(int state, String message, JSONObject data, String originalString) {
        this.state = state;
        this.message = message;
        this.data = data;
        this.originalString = originalString;
    }

    public boolean isSuccess() {
        return state == 1;
    }

    public String getMessage() {
        return message;
    }

    public JSONObject getData() {
        return data;
    }

    public String getOriginalString() {
        return originalString;
    }
}
