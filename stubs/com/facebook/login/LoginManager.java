/*
 * Stand-in for the Facebook SDK's LoginManager. Facebook is not reached: a login, with read or
 * publish permissions alike, starts the stand-in FacebookActivity for result with request code
 * LOGIN_REQUEST_CODE; it returns at once with RESULT_OK, as the one local user with every
 * permission asked for granted. The result comes back the Android way, to the host's
 * onActivityResult, which passes it to its CallbackManager; the callback registered there through
 * registerCallback then makes the current AccessToken (the user's id, the permissions granted now
 * and before) and reports onSuccess with the permissions granted now. Any other result code
 * reports onCancel.
 */
package com.facebook.login;

import android.app.Activity;
import android.content.Intent;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookActivity;
import com.facebook.FacebookCallback;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

public class LoginManager {

    private static final int LOGIN_REQUEST_CODE = 0xface;

    private static LoginManager instance;

    private volatile LoginBehavior loginBehavior = LoginBehavior.NATIVE_WITH_FALLBACK;

    public static synchronized LoginManager getInstance() {
        if (instance == null) {
            instance = new LoginManager();
        }
        return instance;
    }

    public void setLoginBehavior(LoginBehavior loginBehavior) {
        this.loginBehavior = loginBehavior;
    }

    public void registerCallback(CallbackManager callbackManager, final FacebookCallback<LoginResult> callback) {
        callbackManager.registerCallback(LOGIN_REQUEST_CODE, new CallbackManager.Callback() {
            @Override
            public boolean onActivityResult(int resultCode, Intent data) {
                if (resultCode != Activity.RESULT_OK) {
                    callback.onCancel();
                    return true;
                }
                String userId = data.getStringExtra(FacebookActivity.EXTRA_USER_ID);
                Set<String> granted = new HashSet<String>(data.getStringArrayListExtra(FacebookActivity.EXTRA_PERMISSIONS));
                Set<String> permissions = new HashSet<String>(granted);
                AccessToken current = AccessToken.getCurrentAccessToken();
                if (current != null && current.getUserId().equals(userId)) {
                    permissions.addAll(current.getPermissions());
                }
                AccessToken.setCurrentAccessToken(new AccessToken(userId, permissions));
                callback.onSuccess(new LoginResult(granted));
                return true;
            }
        });
    }

    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        logIn(activity, permissions);
    }

    public void logInWithPublishPermissions(Activity activity, Collection<String> permissions) {
        logIn(activity, permissions);
    }

    private void logIn(Activity activity, Collection<String> permissions) {
        Intent request = new Intent()
                .putExtra(FacebookActivity.EXTRA_REQUEST, "login " + loginBehavior + " " + permissions)
                .putStringArrayListExtra(FacebookActivity.EXTRA_PERMISSIONS, new ArrayList<String>(permissions));
        FacebookActivity.startForResult(activity, LOGIN_REQUEST_CODE, request);
    }
}
