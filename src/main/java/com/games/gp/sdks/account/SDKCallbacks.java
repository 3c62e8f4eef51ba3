package com.games.gp.sdks.account;

/**
 * Passes the SDK's events on to the game's callback object. Without one, an event is dropped.
 */
public class SDKCallbacks {
    public static SDKCallbackInf mInf;
    public static MailCloseListener mMailListener;

    public static void onGotCDKey(String data) {
        if (mInf != null)
            mInf.onGotCDKey(data);
    }

    public static void onGotPackListData(String data) {
        if (mInf != null)
            mInf.onGotPackListData(data);
    }

    /** Tells the game how many mails are still unread. */
    public static void OnMailCountChanged() {
        if (mInf != null)
            mInf.onMailCountChanged(MailBiz.getInstance().getNeverReadMailNum());
    }

    /** The web page asks the game to send its data to the server; it goes as commonMethod. */
    public static void synchronizeDataToServer() {
        commonMethod("synchronizeDataToServer", "");
    }

    public static void giveUserReward(String data) {
        if (mInf != null)
            mInf.giveUserReward(data);
    }

    public static void reduceUserItems(String data) {
        if (mInf != null)
            mInf.reduceUserItems(data);
    }

    public static void commonMethod(String methodName, String msg) {
        if (mInf != null)
            mInf.commonMethod(methodName, msg);
    }

    public static void jumpPage(String url) {
        if (mInf != null)
            mInf.jumpPage(url);
    }
}
