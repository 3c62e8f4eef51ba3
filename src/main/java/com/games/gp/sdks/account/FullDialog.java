package com.games.gp.sdks.account;

import android.content.Context;
import android.content.Intent;

/**
 * Full-screen page shown once at start when getAllParam's otherParam is 1: the games portal
 * page (the page ExitDialog's "More games" opens) in the in-app browser, with its full-screen
 * theme, its JavaScript bridge and its Back-key history.
 */
public class FullDialog extends NewBrowserDialog {
    private static final String PAGE_URL = "http://api.gamesportal.example/h5";

    public FullDialog(Context context) {
        super(context, getPageIntent());
    }

    /** screen is 1 in landscape and 2 in portrait, as GPSDK.staIshorizontal says. */
    private static Intent getPageIntent() {
        Intent intent = new Intent();
        intent.putExtra(HOME_PAGE_URL, PAGE_URL + "?screen=" + (GPSDK.staIshorizontal ? "1" : "2"));
        return intent;
    }
}
