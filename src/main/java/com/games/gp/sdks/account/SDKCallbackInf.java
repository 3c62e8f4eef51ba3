package com.games.gp.sdks.account;

/**
 * What the game gives the SDK: the SDK tells it events through these calls and asks it for data.
 */
public interface SDKCallbackInf {
    void commonMethod(String methodName, String msg);

    ActivityData GetActivityNeedData();

    void onMailCountChanged(int counts);

    void jumpPage(String url);

    void reduceUserItems(String data);

    void giveUserReward(String data);

    void onGotCDKey(String data);

    void onGotPackListData(String data);

    void UseUIMode(int data);

    String GetActivityNeedDataJson();

    String getUserData();
}
