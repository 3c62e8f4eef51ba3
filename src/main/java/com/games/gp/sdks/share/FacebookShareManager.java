/*
 * Connects a Unity game to Facebook through the Facebook Android SDK: logging in, reading friends
 * and scores, posting scores, sharing a photo or store link through the share dialog, uploading
 * photos directly and sending images to Messenger. Most operations first go through TryLogin, and
 * publishing ones also through RequestPublishActions, before sending an asynchronous GraphRequest
 * whose callback answers either a _Callback/OnShareResult or a Unity object via UnitySendMessage.
 * Shared state lives in static fields: the Activity stored by Init, a lazily created
 * CallbackManager, the cached own profile and the publish-permission flag. Login and share calls
 * pass mActivity, so Init is expected to run first, and the listener it returns must receive
 * activity results so the pending login or share flow can complete.
 */
package com.games.gp.sdks.share;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookRequestError;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.HttpMethod;
import com.facebook.login.LoginBehavior;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.messenger.MessengerUtils;
import com.facebook.messenger.ShareToMessengerParams;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareContent;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.model.SharePhoto;
import com.facebook.share.model.SharePhotoContent;
import com.facebook.share.widget.ShareDialog;
import com.games.gp.sdks.ActivityResultData;
import com.games.gp.sdks.Logger;
import com.games.gp.sdks.OnShareResult;
import com.games.gp.sdks._Callback;
import com.games.gp.sdks.account.Tools;
import com.games.gp.sdks.ad.AdSDKApi;
import com.unity3d.player.UnityPlayer;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

public class FacebookShareManager {
    /**
     * Request code registered with the share dialog; its result comes back through the listener
     * returned by Init.
     */
    private static final int SHARE_REQUEST_CODE = 8901;

    /**
     * Replaced on every share call, so only the most recent share's outcome callback is kept here.
     */
    private static FacebookCallback<Sharer.Result> facebookCallback;
    /**
     * Set to true only by checkPublishPermissionGranted and never reset to false in this class;
     * callers decide publish success from this flag rather than from the login outcome.
     */
    private static boolean isGrantedFacebookPublishActions;
    /**
     * Stored by Init and used as the host for login, permission and share dialogs.
     */
    private static Activity mActivity;
    /**
     * Cached own profile; it stays null if the profile fetch returned nothing, so the next
     * TryLogin fetches it again.
     */
    private static FBUser selfInfo;
    /**
     * Created on demand by getFbCallback and cleared by Init's listener after one activity result
     * is forwarded, so each later flow registers on a fresh manager.
     */
    private static CallbackManager mFbCB;

    private static final int REQUEST_CODE_SHARE_TO_MESSENGER = 8911;


    /**
     * Sends the Unity object named callbackName an "OnResult" message with a JSON array of the raw
     * friend records, or an empty string when not logged in or the response had no "data" array;
     * two friends give "[{...},{...}]".
     */
    public static void GetFriends(final String callbackName) {
        GetFriendsLogic(new _Callback() {
            @Override
            public void OnResult(Object obj) {
                // GetFriendsLogic only ever passes an ArrayList of FBUser or null, so this cast
                // matches what it produces.
                ArrayList<FBUser> list = (ArrayList<FBUser>) obj;
                String msg = "";
                if (list == null) {
                    msg = "";
                } else {
                    JSONArray array = new JSONArray();
                    for (int i = 0; i < list.size(); ++i) {
                        // rawData is the Graph JSON as received, so fields FBUser does not parse
                        // still reach Unity.
                        JSONObject json = list.get(i).rawData;
                        array.put(json);
                    }
                    msg = array.toString();
                }
                UnityPlayer.UnitySendMessage(callbackName, "OnResult", msg);
            }
        });
    }

    /**
     * Runs the friends query inside the callback handed to TryLogin, so it starts only after login
     * has finished, whether the login succeeded or not.
     */
    private static void GetFriendsLogic(final _Callback callback) {
        _Callback runQuery = new _Callback() {

            @Override
            public void OnResult(Object obj) {
                if (callback == null) return;

                // TryLogin reports null on cancel or error but still calls this callback, so the
                // token is checked again before querying.
                if (!getIsLoggedIn()) {
                    callback.OnResult(null);
                    return;
                }

                Bundle parameters = new Bundle();
                parameters.putString("fields", "uid,name,score,picture");
                GraphRequest.Callback graphCB = new GraphRequest.Callback() {

                    @Override
                    public void onCompleted(GraphResponse response) {
                        if (response != null) {
                            Logger.e("raw = " + response.getRawResponse());
                        }

                        // result stays null when there is no response or no "data" array; an empty
                        // array gives an empty list, which GetFriends sends as "[]".
                        ArrayList<FBUser> result = null;
                        if (response != null) {
                            JSONArray arr = null;
                            JSONObject json = response.getJSONObject();
                            if (json != null) {
                                arr = json.optJSONArray("data");
                            }
                            if (arr != null) {
                                result = new ArrayList<FBUser>();
                                for (int i = 0; i < arr.length(); ++i) {
                                    FBUser user = new FBUser();
                                    // An element that is not a JSON object is still added, leaving
                                    // that FBUser's fields null, so the list length always matches
                                    // the array length.
                                    try {
                                        user.Init(arr.getJSONObject(i));
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                    result.add(user);
                                }
                            }
                        }
                        callback.OnResult(result);
                    }
                };
                GraphRequest re = new GraphRequest(AccessToken.getCurrentAccessToken(),
                        "me/friends", parameters, null, graphCB);
                re.executeAsync();
            }
        };
        TryLogin(runQuery);
    }

    /**
     * Returns null when the Facebook SDK class cannot be loaded, so callers must handle a null
     * listener; otherwise the listener forwards ActivityResultData to the current CallbackManager.
     */
    public static OnResultListener Init(Activity a) {
        mActivity = a;

        try {
            // Probes at runtime for the Facebook SDK so builds without it skip the setup instead
            // of failing later.
            Class.forName("com.facebook.FacebookSdk");
        } catch (Exception e) {
            Logger.d("当前sdk不支持facebook分享");
            return null;
        }

        OnResultListener listener = new OnResultListener() {

            @Override
            public void OnResult(boolean success, Object data) {
                if (data != null && data instanceof ActivityResultData) {
                    ActivityResultData ard = (ActivityResultData) data;
                    if (mFbCB != null) {
                        mFbCB.onActivityResult(ard.requestCode, ard.resultCode, ard.intent);
                        // After forwarding, the manager is dropped; a later result with no new
                        // flow is ignored, and the callbacks registered on the old manager are not
                        // reused.
                        mFbCB = null;
                    }
                }
            }
        };

        return listener;
    }

    /**
     * The callback receives the cached or freshly fetched FBUser, or null when login was
     * cancelled, failed or the profile fetch returned nothing.
     */
    public static void Login(_Callback callback) {
        TryLogin(callback);
    }

    /**
     * Reports Integer codes: -1 when not logged in, 1 when the publish-permission flow succeeded,
     * 2 when it failed or was cancelled; callers check isGrantedFacebookPublishActions for
     * anything other than -1, so 1 and 2 end up on the same check.
     */
    private static void RequestPublishActions(final _Callback callback) {
        if(!getIsLoggedIn()) {
            callback.OnResult(-1);
        } else {
            TryRequestPublishActions(new OnShareResult() {
                @Override
                public void OnFailed() {
                    callback.OnResult(2);
                }

                @Override
                public void OnSuccess() {
                    callback.OnResult(1);
                }
            });
        }
    }

    public static void SendMessage(String uri) {
        String imagePath = "file://" + uri;
        ShareToMessengerParams shareToMessengerParams =
                ShareToMessengerParams.newBuilder(Uri.parse(imagePath), "image/*")
                        .setMetaData("{ \"image\" : \"tree\" }")
                        .build();
        // Uses the SDK-wide context from AdSDKApi rather than mActivity.
        MessengerUtils.shareToMessenger(AdSDKApi.GetContext(), REQUEST_CODE_SHARE_TO_MESSENGER, shareToMessengerParams);
    }

    /**
     * Posts an image without a dialog: login, then publish permission, then uploadImage with an
     * empty message; an empty uri fails immediately.
     */
    public static void ShareSilent(final OnShareResult callback, final String uri) {
        if (TextUtils.isEmpty(uri)) {
            Logger.e("Facebook静默分享必须要有图片地址");
            if (callback != null) {
                callback.OnFailed();
            }
            return;
        }

        // The SDK is initialized before LoginManager is touched, as the login chain below needs
        // it.
        if (!FacebookSdk.isInitialized()) {
            FacebookSdk.sdkInitialize(mActivity);
        }

        TryLogin(new _Callback() {
            @Override
            public void OnResult(Object obj) {
                // Runs whatever the login outcome was; RequestPublishActions re-checks the token
                // and reports -1 if login did not take.
                RequestPublishActions(new _Callback() {
                    @Override
                    public void OnResult(Object obj) {
                        Integer result = (Integer) obj;
                        if (result == -1) {// 用户取消了操作?
                            if (callback != null) {
                                callback.OnFailed();
                            }
                        } else {
                            // A code of 1 whose grant lacked publish_actions still fails here,
                            // because only the flag decides whether the upload happens.
                            if (!isGrantedFacebookPublishActions) {
                                if (callback != null) {
                                    callback.OnFailed();
                                }
                            } else {
                                uploadImage(callback, uri, "");
                            }
                        }
                    }
                });
            }
        });
    }

    /**
     * Picks the login behavior, then either performs a read-permission login or reuses the current
     * token; in each path the callback finally receives selfInfo, which may be null, and in the
     * login path only after the activity result is forwarded.
     */
    private static void TryLogin(final _Callback callback) {
        // With the native Facebook app installed, login goes through it with fallback; otherwise
        // it uses a web view only.
        if (Tools.isInstall(AdSDKApi.GetContext(), "com.facebook.katana")) {
            LoginManager.getInstance().setLoginBehavior(LoginBehavior.NATIVE_WITH_FALLBACK);
        } else {
            LoginManager.getInstance().setLoginBehavior(LoginBehavior.WEB_VIEW_ONLY);
        }

        if (!getIsLoggedIn()) {
            // The callback is registered on the shared CallbackManager; it only fires once Init's
            // listener forwards the login activity result to that manager.
            LoginManager.getInstance().registerCallback(getFbCallback(), new FacebookCallback<LoginResult>() {

                @Override
                public void onSuccess(LoginResult loginResult) {
                    Log.e("Unity", "login onSuccess");
                    // Records publish_actions if it appears among the permissions granted by this
                    // login.
                    checkPublishPermissionGranted(loginResult.getRecentlyGrantedPermissions());
                    if (selfInfo == null) {
                        // Fetches the own profile with the new token's user id the first time,
                        // then caches it in selfInfo.
                        String id = AccessToken.getCurrentAccessToken().getUserId();
                        getUserInfoLogic(id, new _Callback() {
                            @Override
                            public void OnResult(Object obj) {
                                if (obj != null) {
                                    selfInfo = new FBUser();
                                    selfInfo.Init((JSONObject) obj);
                                }
                                if (callback != null) {
                                    callback.OnResult(selfInfo);
                                }
                            }
                        });
                    } else {
                        if (callback != null) {
                            callback.OnResult(selfInfo);
                        }
                    }
                }

                @Override
                public void onCancel() {
                    Log.e("Unity", "login Cancel");
                    if (callback != null) {
                        callback.OnResult(null);
                    }
                }

                @Override
                public void onError(FacebookException e) {
                    Log.e("Unity", "login " + e.getMessage());
                    if (callback != null) {
                        callback.OnResult(null);
                    }
                }
            });

            ArrayList<String> permissions = new ArrayList<String>();
            permissions.add("public_profile");
            permissions.add("email");

            // Requests only public_profile and email; publish rights are asked for separately by
            // TryRequestPublishActions.
            LoginManager.getInstance().logInWithReadPermissions(mActivity, permissions);
        } else {
            // Already logged in with an unexpired token: the cached profile is reused, or fetched
            // once if missing.
            if (selfInfo == null) {
                String id = AccessToken.getCurrentAccessToken().getUserId();
                getUserInfoLogic(id, new _Callback() {
                    @Override
                    public void OnResult(Object obj) {
                        if (obj != null) {
                            selfInfo = new FBUser();
                            selfInfo.Init((JSONObject) obj);
                        }
                        if (callback != null) {
                            callback.OnResult(selfInfo);
                        }
                    }
                });
            } else {
                if (callback != null) {
                    callback.OnResult(selfInfo);
                }
            }
        }
    }

    /**
     * Returns success at once when the flag is already set; otherwise starts a publish-permission
     * login whose onSuccess reports success even if publish_actions was declined, which is why
     * callers check the flag afterwards.
     */
    private static void TryRequestPublishActions(final OnShareResult callback) {
        if (isGrantedFacebookPublishActions) {
            if (callback != null) {
                callback.OnSuccess();
            }
            return;
        }
        ArrayList<String> permissions = new ArrayList<String>();
        permissions.add("publish_actions");
        LoginManager.getInstance().registerCallback(getFbCallback(), new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult) {
                Log.e("Unity", "publish_actions onSuccess");
                checkPublishPermissionGranted(loginResult.getRecentlyGrantedPermissions());
                if (callback != null) {
                    callback.OnSuccess();
                }
            }

            @Override
            public void onCancel() {
                Log.e("Unity", "publish_actions Cancel");
                if (callback != null) {
                    callback.OnFailed();
                }
            }

            @Override
            public void onError(FacebookException e) {
                e.printStackTrace();
                Log.e("Unity", "publish_actions " + e.getMessage());
                if (callback != null) {
                    callback.OnFailed();
                }
            }
        });
        LoginManager.getInstance().logInWithPublishPermissions(mActivity, permissions);
    }

    /**
     * A null or empty set leaves the flag unchanged; each granted permission is logged before the
     * check.
     */
    private static void checkPublishPermissionGranted(Set<String> permissions) {
        if (permissions == null || permissions.size() == 0) {
            return;
        }
        for (String s : permissions) {
            Logger.d(s);
        }

        if (permissions.contains("publish_actions")) {
            isGrantedFacebookPublishActions = true;
        }
    }


    /**
     * Chains SDK init, TryLogin and RequestPublishActions, then reports OnSuccess only when the
     * publish flag is set; the callback is invoked without a null check, so callers must pass one.
     */
    private static void doSthWithPublishActionsPermission(final OnShareResult callback) {
        if (!FacebookSdk.isInitialized()) {
            FacebookSdk.sdkInitialize(mActivity);
        }
        TryLogin(new _Callback() {
            @Override
            public void OnResult(Object obj) {
                RequestPublishActions(new _Callback() {
                    @Override
                    public void OnResult(Object obj) {
                        Integer result = (Integer) obj;
                        if (result == -1) {// 用户取消了操作?
                            callback.OnFailed();
                        } else {
                            if (!isGrantedFacebookPublishActions) {
                                callback.OnFailed();
                            } else {
                                callback.OnSuccess();
                            }
                        }
                    }
                });
            }
        });
    }


    /**
     * 获取fb好友分数
     */
    public static void getFacebookFriendsScore(final String callbackName) {
        // Each failure path sends an empty string to Unity, so the receiver sees either "" or a
        // JSON array of score entries.
        doSthWithPublishActionsPermission(new OnShareResult() {
            @Override
            public void OnSuccess() {
                GraphRequest.Callback scoresCallback = new GraphRequest.Callback() {
                    @Override
                    public void onCompleted(GraphResponse response) {
                        if (null == response) {
                            UnityPlayer.UnitySendMessage(callbackName, "OnResult", "");
                            Logger.e("getFacebookFriendsScore response null");
                            return;
                        }

                        if (null != response) {
                            Logger.d("raw=" + response.getRawResponse());
                        }

                        HashMap<String, JSONObject> maps = new HashMap<>();
                        JSONObject data = response.getJSONObject();

                        if (null == data) {
                            UnityPlayer.UnitySendMessage(callbackName, "OnResult", "");
                            Logger.e("getFacebookFriendsScore json null");
                            return;
                        }

                        // Each entry is reshaped in place:
                        // {"score":10,"user":{"name":"A","id":"5"}} becomes
                        // {"score":10,"name":"A","id":"5","icon":...} with the icon built from the
                        // user id as a large Graph picture address.
                        JSONArray array = data.optJSONArray("data");
                        if (null != array) {
                            // An exception ends the loop silently; entries already reshaped keep
                            // their new form, the rest are sent unchanged, and the array is still
                            // sent to Unity.
                            try {
                                for (int i = 0; i < array.length(); i++) {
                                    JSONObject obj = array.getJSONObject(i);
                                    JSONObject userObj = obj.getJSONObject("user");
                                    String uName = userObj.getString("name");
                                    String uid = userObj.getString("id");

                                    obj.put("name", uName);
                                    obj.put("id", uid);
                                    obj.remove("user");
                                    obj.put("icon", "https://graph.facebook.com/" + uid + "/picture?type=large");

                                    maps.put(uid, obj);
                                }
                            } catch (Exception e) {
                            }
                        } else {
                            UnityPlayer.UnitySendMessage(callbackName, "OnResult", "");
                            Logger.e("getFacebookFriendsScore array null");
                            return;
                        }

                        UnityPlayer.UnitySendMessage(callbackName, "OnResult", null != array ? array.toString() : "");
                    }
                };


                // The app id comes from the manifest meta-data "com.facebook.sdk.ApplicationId",
                // keeping it from its third character on; on any failure it becomes empty and the
                // request path is just "/scores".
                String appId = "";
                Context context = AdSDKApi.GetContext();
                try {
                    ApplicationInfo pi = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
                    appId = pi.metaData.getString("com.facebook.sdk.ApplicationId");
                    appId = appId.substring(2);
                } catch (Exception e) {
                    e.printStackTrace();
                    appId = "";
                }
                GraphRequest scoreRequest = new GraphRequest(AccessToken.getCurrentAccessToken(),
                        appId + "/scores", null, HttpMethod.GET, scoresCallback);
                scoreRequest.executeAsync();
            }

            @Override
            public void OnFailed() {
                Logger.e("getFacebookFriendsScore OnFailed");
                UnityPlayer.UnitySendMessage(callbackName, "OnResult", "");
                return;
            }
        });
    }

    /**
     * The same manager is shared by login, publish-permission and share flows until Init's
     * listener clears it.
     */
    private static CallbackManager getFbCallback() {
        if (mFbCB == null) {
            mFbCB = CallbackManager.Factory.create();
        }
        return mFbCB;
    }

    /**
     * @return Will get true if user is logged in via Facebook
     */
    private static boolean getIsLoggedIn() {
        AccessToken token = AccessToken.getCurrentAccessToken();
        if (token == null) {
            return false;
        }
        return !token.isExpired();
    }

    /**
     * The profile is only fetched after the publish-permission chain succeeds; on failure the
     * callback gets null.
     */
    public static void getUserInfo(final String uid, final _Callback callback) {
        doSthWithPublishActionsPermission(new OnShareResult() {
            @Override
            public void OnFailed() {
                if (callback != null) {
                    callback.OnResult(null);
                }
            }

            @Override
            public void OnSuccess() {
                getUserInfoLogic(uid, callback);
            }
        });
    }

    /**
     * The callback receives "" when there is no response, null when the JSON is missing or has no
     * "id", and otherwise the profile JSON with id, name and picture.
     */
    private static void getUserInfoLogic(final String uid, final _Callback callback) {
        Bundle parameters = new Bundle();
        parameters.putString("fields", "id,name,picture");
        GraphRequest.Callback uCallback = new GraphRequest.Callback() {

            @Override
            public void onCompleted(GraphResponse response) {
                if (callback == null) {
                    return;
                }
                if (response == null) {
                    callback.OnResult("");
                    return;
                }
                JSONObject json = response.getJSONObject();
                Logger.e(response.getRawResponse());
                // A body without "id", such as an error body, is treated as no profile.
                if (json != null && !json.has("id")) {
                    json = null;
                }
                callback.OnResult(json);
            }
        };
        GraphRequest re = new GraphRequest(AccessToken.getCurrentAccessToken(),
                uid, parameters, HttpMethod.GET, uCallback);
        re.executeAsync();
    }

    /**
     * 分享图片，无图片地址时分享应用商店链接
     */
    public static void share(String imagePath, OnShareResult callback) {

        // Without the Facebook SDK on the classpath the share fails right away rather than
        // throwing later.
        try {
            Class.forName("com.facebook.FacebookSdk");
        } catch (Exception e) {
            Logger.d("当前sdk不支持facebook分享");
            if (callback != null) {
                callback.OnFailed();
            }
            return;
        }
        Logger.i("imagePath:" + imagePath);

        // Initialization errors are swallowed so the share attempt continues.
        try {
            if (!FacebookSdk.isInitialized()) {
                FacebookSdk.sdkInitialize(mActivity, 1, new FacebookSdk.InitializeCallback() {

                    @Override
                    public void onInitialized() {
                        Logger.e("onInitialized");
                    }

                });
            }

        } catch (Exception e) {
        }

        facebookCallback = new FacebookCallback<Sharer.Result>() {

            @Override
            public void onCancel() {
                Log.e("Unity", "onCancel");
                if (callback != null) {
                    callback.OnFailed();
                }
            }

            @Override
            public void onError(FacebookException error) {
                Log.e("Unity", "onError" + error.getMessage());
                if (callback != null) {
                    callback.OnFailed();
                }
            }

            @Override
            public void onSuccess(Sharer.Result result) {
                Log.e("Unity", "onSuccess");
                if (callback != null) {
                    callback.OnSuccess();
                }
            }
        };

        ShareContent shareContent = null;
        // An empty path shares a Play Store link for this package with a referrer parameter;
        // otherwise the path is shared as a local photo, each only if the dialog can show that
        // content type.
        if (TextUtils.isEmpty(imagePath)) {
            if (ShareDialog.canShow(ShareLinkContent.class)) {
                String link = "https://play.google.com/store/apps/details?id=" + mActivity.getPackageName();
                link += "&referrer=utm_source%3DFB";
                shareContent = new ShareLinkContent.Builder()
                        .setContentUrl(Uri.parse(link))
                        .setQuote("Top 10 New Games,Free Download today!")
                        .build();
            }
        } else {
            if (ShareDialog.canShow(SharePhotoContent.class)) {
                if (!imagePath.startsWith("file")) {
                    imagePath = "file://" + imagePath;
                }
                SharePhoto photo = new SharePhoto.Builder().setImageUrl(Uri.parse(imagePath)).build();
                shareContent = new SharePhotoContent.Builder().addPhoto(photo).build();
                Logger.d(imagePath);
            }
        }

        // shareContent stays null when the dialog cannot show the needed type, which fails the
        // share at once.
        if (shareContent != null) {
            ShareDialog shareDialog = new ShareDialog(mActivity);
            // The outcome reaches facebookCallback only after Init's listener forwards the
            // activity result for this request code.
            shareDialog.registerCallback(getFbCallback(), facebookCallback, SHARE_REQUEST_CODE);
            shareDialog.show(shareContent);
        } else {
            if (callback != null) {
                callback.OnFailed();
            }
        }
    }

    /**
     * @param callback
     * @param path
     * @Description: 通过API接口分享图片
     */
    private static void uploadImage(final OnShareResult callback, final String path, final String msg) {
        // Decodes the file on a background thread, then on the UI thread compresses it to JPEG and
        // posts it to me/photos with the given message.
        new AsyncTask<Void, Void, Void>() {
            Bitmap bi;

            byte[] data = null;

            @Override
            protected Void doInBackground(Void... params) {
                bi = BitmapFactory.decodeFile(path);
                if (bi == null) {
                    return null;
                }
                Matrix matrix = new Matrix();
                // An identity matrix with filtering yields a same-size copy of the decoded bitmap.
                bi = Bitmap.createBitmap(bi, 0, 0, bi.getWidth(), bi.getHeight(), matrix, true);
                return null;
            }

            @Override
            protected void onPostExecute(Void result) {
                // Without a current token nothing is posted and the callback is not called.
                if (AccessToken.getCurrentAccessToken() != null) {
                    ByteArrayOutputStream baos = new ByteArrayOutputStream();
                    // When decoding failed, bi is null and an empty byte array is still sent as
                    // the source.
                    if (bi != null) {
                        bi.compress(Bitmap.CompressFormat.JPEG, 100, baos);
                        bi.recycle();
                    }
                    data = baos.toByteArray();

                    Bundle params = new Bundle();
                    params.putString("message", msg);
                    params.putByteArray("source", data);

                    GraphRequest.Callback uploadPhotoCallback = new GraphRequest.Callback() {

                        @Override
                        public void onCompleted(GraphResponse response) {
                            FacebookRequestError error = response.getError();
                            if (null != error) {
                                // 上传失败
                                if (callback != null) {
                                    Log.e("Unity", "$#$#$ " + error);
                                    callback.OnFailed();
                                }
                            } else {
                                // On success the byte data and any bitmap are released; bi was
                                // already recycled right after compression.
                                data = null;
                                if (bi != null) {
                                    bi.recycle();
                                    bi = null;
                                }
                                System.gc();
                                // 上传成功
                                if (callback != null) {
                                    callback.OnSuccess();
                                }
                            }
                        }
                    };
                    GraphRequest request = new GraphRequest(AccessToken.getCurrentAccessToken(),
                            "me/photos", params, HttpMethod.POST, uploadPhotoCallback);
                    request.executeAsync();
                } else {
                    if (bi != null) {
                        bi.recycle();
                    }
                }
                super.onPostExecute(result);
            }

        }.execute(null, null);
    }


    /**
     * A score of zero or below fails immediately; otherwise the publish-permission chain must
     * succeed before the score is posted.
     */
    public static void uploadScore(final OnShareResult callback, final int score) {
        if (score <= 0) {
            Logger.e("Facebook提交分数必须大于0");
            if (callback != null) {
                callback.OnFailed();
            }
            return;
        }
        doSthWithPublishActionsPermission(new OnShareResult() {
            @Override
            public void OnFailed() {
                if (callback != null) {
                    callback.OnFailed();
                }
            }

            @Override
            public void OnSuccess() {
                uploadScoreInner(callback, score);
            }
        });
    }

    /**
     * Posts the score to me/scores; success needs a JSON body with "success" true, so a missing
     * response, missing body or false value all report OnFailed.
     */
    private static void uploadScoreInner(final OnShareResult callback, final int score) {
        Logger.e("uploadScoreInner");
        GraphRequest.Callback responseListener = new GraphRequest.Callback() {

            @Override
            public void onCompleted(GraphResponse response) {
                if (null != callback) {
                    if (null == response) {// 上传失败
                        callback.OnFailed();
                        return;
                    }
                    Logger.e("uploadScoreInner getRawResponse=" + response.getRawResponse());
                    if (callback != null) {
                        JSONObject data = response.getJSONObject();
                        boolean result = false;
                        if (null != data) {
                            result = data.optBoolean("success", false);
                        }
                        if (result) {// 上传成功
                            callback.OnSuccess();
                        } else {
                            callback.OnFailed();
                        }
                    }
                }
            }
        };

        Bundle params = new Bundle();
        params.putInt("score", score);
        GraphRequest request = new GraphRequest(AccessToken.getCurrentAccessToken(),
                "me/scores", params, HttpMethod.POST, responseListener);
        request.executeAsync();
    }

    /**
     * Holds one Graph user record, keeping the parsed fields and the raw JSON it came from.
     */
    public static class FBUser {
        public String id;
        public String name;
        public String gender;
        public String locale;
        public String avatar;

        public JSONObject rawData;

        /**
         * Missing string fields become "", while avatar is set only from picture.data.url and
         * otherwise keeps its previous value; json must be non-null.
         */
        public void Init(JSONObject json) {
            rawData = json;

            id = json.optString("id", "");
            name = json.optString("name", "");
            gender = json.optString("gender", "");
            locale = json.optString("locale", "");

            if (json.has("picture")) {
                try {
                    JSONObject jdata = json.getJSONObject("picture");
                    jdata = jdata.getJSONObject("data");
                    avatar = jdata.getString("url");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }


        /**
         * Builds JSON with avatar under the key "icon"; with a null avatar, JSONObject.put drops
         * that key, so the output then has no "icon".
         */
        @Override
        public String toString() {
            JSONObject g = new JSONObject();
            try {
                g.put("id", id);
                g.put("name", name);
                g.put("gender", gender);
                g.put("locale", locale);
                g.put("icon", avatar);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return g.toString();
        }
    }
}
