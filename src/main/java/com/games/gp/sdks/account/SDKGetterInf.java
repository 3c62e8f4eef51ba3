package com.games.gp.sdks.account;

/**
 * The game's data getters, for a game that takes the SDK's events as Unity messages.
 */
public interface SDKGetterInf {
    ActivityData GetActivityNeedData();

    String GetActivityNeedDataJson();

    String getUserData();
}
