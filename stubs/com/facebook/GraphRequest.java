/*
 * Stand-in for the Facebook SDK's GraphRequest. The Graph API is not reached: executeAsync answers
 * on the main looper from a small in-memory store, kept for the process, holding the scores posted.
 * "me" is the access token's user, the one local user (named FacebookActivity.LOCAL_USER_NAME),
 * who has no friends in the store. Answered requests:
 *   POST me/scores (param score)   {"success":true}, the score kept as the user's score
 *   GET  <app id>/scores           {"data":[{"user":{"name","id"},"score":N}, ...]}, highest first
 *   GET  me/friends                {"data":[]}
 *   GET  <user id> (param fields)  the asked fields of id, name and picture ({"data":{"url"}})
 *   POST me/photos (param source)  {"id":...} for a non-empty upload
 * Anything else, a request without an access token, and a user id other than the local user's
 * answer an error ({"error":{"message","type","code"}}), as getError.
 */
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class GraphRequest {

    private static final String TAG = "GraphRequest";

    /** The scores posted to me/scores, by user id, each as {"user":{"name","id"},"score":N}. */
    private static final Map<String, JSONObject> scores = new LinkedHashMap<String, JSONObject>();

    public interface Callback {
        void onCompleted(GraphResponse response);
    }

    private final AccessToken accessToken;
    private final String graphPath;
    private final Bundle parameters;
    private final HttpMethod httpMethod;
    private final Callback callback;

    public GraphRequest(AccessToken accessToken, String graphPath, Bundle parameters, HttpMethod httpMethod, Callback callback) {
        this.accessToken = accessToken;
        this.graphPath = graphPath;
        this.parameters = parameters == null ? new Bundle() : parameters;
        this.httpMethod = httpMethod == null ? HttpMethod.GET : httpMethod;
        this.callback = callback;
    }

    public void executeAsync() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                GraphResponse response;
                try {
                    response = answer();
                } catch (JSONException e) {
                    throw new RuntimeException(e);
                }
                Log.i(TAG, httpMethod + " " + graphPath + ": " + response.getRawResponse());
                callback.onCompleted(response);
            }
        });
    }

    private GraphResponse answer() throws JSONException {
        if (accessToken == null) {
            return error(104, "OAuthException", "An access token is required to request this resource.");
        }
        String me = accessToken.getUserId();
        int slash = graphPath.indexOf('/');
        String node = slash < 0 ? graphPath : graphPath.substring(0, slash);
        String edge = slash < 0 ? null : graphPath.substring(slash + 1);
        if ("me".equals(node)) {
            node = me;
        }

        if (httpMethod == HttpMethod.POST && node.equals(me) && "scores".equals(edge)) {
            Object score = parameters.get("score");
            if (score == null) {
                return error(100, "OAuthException", "(#100) The parameter score is required");
            }
            JSONObject user = new JSONObject().put("name", FacebookActivity.LOCAL_USER_NAME).put("id", me);
            synchronized (scores) {
                scores.put(me, new JSONObject().put("user", user).put("score", Integer.parseInt(score.toString())));
            }
            return success(new JSONObject().put("success", true));
        }
        if (httpMethod == HttpMethod.POST && node.equals(me) && "photos".equals(edge)) {
            byte[] source = parameters.getByteArray("source");
            if (source == null || source.length == 0) {
                return error(324, "OAuthException", "(#324) Requires upload file");
            }
            String id = String.valueOf(Math.abs(UUID.randomUUID().getMostSignificantBits() % 1000000000000000L));
            return success(new JSONObject().put("id", id));
        }
        if (httpMethod == HttpMethod.GET && node.equals(me) && "friends".equals(edge)) {
            return success(new JSONObject().put("data", new JSONArray()));
        }
        if (httpMethod == HttpMethod.GET && !node.isEmpty() && "scores".equals(edge)) {
            List<JSONObject> list;
            synchronized (scores) {
                list = new ArrayList<JSONObject>(scores.values());
            }
            Collections.sort(list, new Comparator<JSONObject>() {
                @Override
                public int compare(JSONObject a, JSONObject b) {
                    return b.optInt("score") - a.optInt("score");
                }
            });
            JSONArray data = new JSONArray();
            for (JSONObject entry : list) {
                data.put(new JSONObject(entry.toString()));
            }
            return success(new JSONObject().put("data", data));
        }
        if (httpMethod == HttpMethod.GET && edge == null && node.equals(me)) {
            String fields = parameters.getString("fields", "id,name");
            JSONObject user = new JSONObject();
            for (String field : TextUtils.split(fields, ",")) {
                if ("id".equals(field)) {
                    user.put("id", me);
                } else if ("name".equals(field)) {
                    user.put("name", FacebookActivity.LOCAL_USER_NAME);
                } else if ("picture".equals(field)) {
                    JSONObject data = new JSONObject().put("url", "https://graph.facebook.com/" + me + "/picture");
                    user.put("picture", new JSONObject().put("data", data));
                }
            }
            return success(user);
        }
        if (httpMethod == HttpMethod.GET && edge == null) {
            return error(100, "GraphMethodException", "Unsupported get request. Object with ID '" + node + "' does not exist");
        }
        return error(2500, "OAuthException", "Unknown path: " + graphPath);
    }

    private static GraphResponse success(JSONObject json) {
        return new GraphResponse(json.toString(), json, null);
    }

    private static GraphResponse error(int code, String type, String message) throws JSONException {
        JSONObject body = new JSONObject().put("error",
                new JSONObject().put("message", message).put("type", type).put("code", code));
        return new GraphResponse(body.toString(), null, new FacebookRequestError(code, type, message));
    }
}
