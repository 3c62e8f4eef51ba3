/*
 * Stand-in for the Facebook SDK's FacebookCallback: how a login or a share dialog reports its
 * result.
 */
package com.facebook;

public interface FacebookCallback<RESULT> {
    void onSuccess(RESULT result);

    void onCancel();

    void onError(FacebookException error);
}
