package com.games.gp.sdks.account;

import android.content.Context;

/**
 * Static front of the account functions of UserBiz.
 */
public class UserAPI {

    /** The user logged in during this run, or null. */
    public static User getCurrent() {
        return Global.curAccount;
    }

    public static User getLastLoginRecord(Context context) {
        return new UserBiz(context).getLastLoginRecord();
    }

    public static Protocol<User> quickReg(Context context) {
        return new UserBiz(context).quickReg();
    }

    public static Protocol<User> login(Context context, String uname, String password, boolean isAutoLogin,
            boolean isRememberPwd) {
        return new UserBiz(context).login(uname, password, isAutoLogin, isRememberPwd);
    }
}
