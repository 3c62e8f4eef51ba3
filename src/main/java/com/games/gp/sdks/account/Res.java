package com.games.gp.sdks.account;

import android.content.Context;

/**
 * Localized labels of the SDK screens, looked up by resource name.
 */
public class Res {

    /**
     * The string resource called name, or "" when the app has none, so the result can go
     * straight into a TextView or a toast.
     */
    public static String getString(Context context, String name) {
        return Utils.getString(context, name, "");
    }
}
