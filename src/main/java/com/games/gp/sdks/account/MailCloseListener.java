package com.games.gp.sdks.account;

/**
 * Given by the game with GPSDK.showMailDialog and told when a mail screen closes.
 */
public interface MailCloseListener {
    void onClose();
}
