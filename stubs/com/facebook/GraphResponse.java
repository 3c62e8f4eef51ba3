/*
 * Stand-in for the Facebook SDK's GraphResponse: the answer to a Graph request, as its raw text,
 * as JSON (null when the request failed) and as the error (null when it succeeded).
 */
package com.facebook;

import org.json.JSONObject;

public class GraphResponse {

    private final String rawResponse;
    private final JSONObject jsonObject;
    private final FacebookRequestError error;

    GraphResponse(String rawResponse, JSONObject jsonObject, FacebookRequestError error) {
        this.rawResponse = rawResponse;
        this.jsonObject = jsonObject;
        this.error = error;
    }

    public String getRawResponse() {
        return rawResponse;
    }

    public JSONObject getJSONObject() {
        return jsonObject;
    }

    public FacebookRequestError getError() {
        return error;
    }
}
