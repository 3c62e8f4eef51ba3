/*
 * Shows the question text under a notice title, with cancel and confirm buttons. The constructor
 * keeps the text and listener and loads the labels. show() shows the base dialog, then builds the
 * message view and button row, fills in the texts, and sets the click and cancel listeners, each
 * step using what the step before it made.
 */
package com.games.gp.sdks.ui;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.games.gp.sdks.account.BaseAlertDialog;
import com.games.gp.sdks.account.Res;
import com.games.gp.sdks.share.OnResultListener;

/**
 * A yes/no question. The answer goes to the listener once: OnResult(true, null) for the confirm
 * button, OnResult(false, null) for the cancel button or the Back key. Its views are built in
 * show(), like ShowInfoDialog's.
 */
public class ConfirmDialog extends BaseAlertDialog {
    private Context mContext = null;
    private String text = null;
    private OnResultListener listener = null;
    private TextView tvMsg = null;
    private Button btnConfirm = null;
    private Button btnCancel = null;
    private String strTitle = null;
    private String strConfirm = null;
    private String strCancel = null;

    /**
     * Every answer path calls the listener without a null check, so it must not be null.
     */
    public ConfirmDialog(Context context, String text, OnResultListener listener) {
        super(context);
        this.mContext = context;
        this.text = text;
        this.listener = listener;
        loadResource();
    }

    private void init() {
        tvMsg = new TextView(mContext);
        tvMsg.setTextColor(Color.BLACK);
        // ButtonRow.below anchors the buttons to this id.
        tvMsg.setId(12308);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.CENTER_HORIZONTAL);
        tvMsg.setLayoutParams(params);

        btnCancel = ButtonRow.button(mContext, util, strCancel);
        btnConfirm = ButtonRow.button(mContext, util, strConfirm);
        // Cancel sits on the left and confirm on the right.
        LinearLayout llButtons = ButtonRow.below(mContext, tvMsg, btnCancel, btnConfirm);

        rlCenter.addView(tvMsg);
        rlCenter.addView(llButtons);
        setContentView(rlContainer);
    }

    private void loadResource() {
        strTitle = Res.getString(mContext, "lab_notice_info");
        strConfirm = Res.getString(mContext, "lab_confirm");
        strCancel = Res.getString(mContext, "lab_cancel");
    }

    private void setData() {
        tvTitle.setText(strTitle);
        tvMsg.setText(text);
    }

    private void setFunction() {
        btnConfirm.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The dialog closes before the listener runs. dismiss() does not fire the cancel
                // listener set below, so a button press gives exactly one answer.
                ConfirmDialog.this.dismiss();
                listener.OnResult(true, null);
            }
        });
        btnCancel.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                ConfirmDialog.this.dismiss();
                listener.OnResult(false, null);
            }
        });
        // cancel() comes only from the Back key here; the buttons dismiss.
        setOnCancelListener(new DialogInterface.OnCancelListener() {
            // The Back key cancels the dialog, and this reports a no, the same answer as the
            // cancel button.
            public void onCancel(DialogInterface dialog) {
                listener.OnResult(false, null);
            }
        });
    }

    public void show() {
        super.show();
        init();
        setData();
        setFunction();
    }
}
