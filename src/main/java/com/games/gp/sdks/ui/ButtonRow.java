/*
 * Builds the SDK's dialog buttons and puts them in one horizontal row that a RelativeLayout places
 * centred under a given view. The dialogs call button() once for each label, then below() with the
 * view above and the buttons in left-to-right order.
 */
package com.games.gp.sdks.ui;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.games.gp.sdks.account.SDKDrawableUtil;

/**
 * The row of buttons the ui dialogs put under their content, in the look of the SDK's notice
 * dialog.
 */
final class ButtonRow {

    private ButtonRow() {
    }

    /**
     * Each button wraps its text with 40 px of padding at each side. It takes LinearLayout params
     * with 10 px left and right margins, so two buttons in the row sit 20 px apart.
     */
    static Button button(Context context, SDKDrawableUtil util, String label) {
        Button button = new Button(context);
        button.setText(label);
        button.setPadding(40, 12, 40, 12);
        button.setBackgroundDrawable(util.getDrawable("assets/pic/draw_btn_confirm_cancel.png"));
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        params.setMargins(10, 0, 10, 0);
        button.setLayoutParams(params);
        return button;
    }

    /** The buttons, left to right, in a row centred below the view. */
    static LinearLayout below(Context context, View above, Button... buttons) {
        LinearLayout llButtons = new LinearLayout(context);
        llButtons.setOrientation(LinearLayout.HORIZONTAL);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.CENTER_HORIZONTAL);
        // The rule finds the view by its id, so that view needs an id before this call; the
        // dialogs give theirs one.
        params.addRule(RelativeLayout.BELOW, above.getId());
        params.setMargins(0, 10, 0, 10);
        llButtons.setLayoutParams(params);
        for (Button button : buttons) {
            llButtons.addView(button);
        }
        return llButtons;
    }
}
