package com.games.gp.sdks.account;

import android.content.Context;
import android.view.Gravity;
import android.widget.Toast;

/**
 * The SDK's toast. A new message replaces the one still on screen instead of queueing behind it.
 */
public class SDKGameboxToast {
    private static SDKGameboxToast instance = null;

    private Context mContext;
    private Toast mToast = null;

    private SDKGameboxToast(Context context) {
        mContext = context.getApplicationContext();
    }

    public static SDKGameboxToast getInstance(Context context) {
        if (instance == null) {
            instance = new SDKGameboxToast(context);
        }
        return instance;
    }

    /**
     * Shows text at the system's toast position.
     */
    public void show(String text) {
        makeToast(text).show();
    }

    /**
     * Shows text centred horizontally, yOffset pixels above the bottom of the screen.
     */
    public void show(String text, int yOffset) {
        Toast toast = makeToast(text);
        toast.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, yOffset);
        toast.show();
    }

    private Toast makeToast(String text) {
        if (mToast != null) {
            mToast.cancel();
        }
        mToast = Toast.makeText(mContext, text, Toast.LENGTH_SHORT);
        return mToast;
    }
}
