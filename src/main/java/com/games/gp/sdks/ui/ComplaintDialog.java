/*
 * The constructor only loads the title, hint and button labels. show() shows the base dialog, then
 * builds the text field and button row into rlCenter, sets the title and wires the buttons. That
 * order matters because setData and setFunction use the field and buttons that init creates, while
 * tvTitle, rlCenter and rlContainer come from BaseAlertDialog.
 */
package com.games.gp.sdks.ui;

import android.app.Activity;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.games.gp.sdks.account.BaseAlertDialog;
import com.games.gp.sdks.account.Res;
import com.games.gp.sdks.analysis.Analystics;

/**
 * Lets the player write a complaint instead of rating the game. GPSDK.showActivityDialog has
 * already counted the opening ("GP_COMMONT"/"Complaint"); the send button reports the text in
 * the same category as "ComplaintText" (nothing when it is blank) and closes the dialog, the
 * cancel button only closes it. Its views are built in show(), like ShowInfoDialog's.
 */
public class ComplaintDialog extends BaseAlertDialog {
    private Activity mActivity = null;
    private EditText etText = null;
    private Button btnSend = null;
    private Button btnCancel = null;
    private String strTitle = null;
    private String strHint = null;
    private String strSend = null;
    private String strCancel = null;

    public ComplaintDialog(Activity activity) {
        super(activity);
        this.mActivity = activity;
        loadResource();
    }

    private void init() {
        // The field width follows the screen: a 1080 px wide display gives 864 px here, and so an
        // 848 px wide field.
        int dialogWidth = (int) (mActivity.getResources().getDisplayMetrics().widthPixels * 0.8);

        etText = new EditText(mActivity);
        // The id lets ButtonRow.below place the buttons under the field.
        etText.setId(12309);
        etText.setTextColor(Color.BLACK);
        etText.setHint(strHint);
        // Top-left gravity and at least four lines give an empty box that the text fills from its
        // first line.
        etText.setGravity(Gravity.TOP | Gravity.LEFT);
        etText.setMinLines(4);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(dialogWidth - 16, RelativeLayout.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.CENTER_HORIZONTAL);
        etText.setLayoutParams(params);

        btnCancel = ButtonRow.button(mActivity, util, strCancel);
        btnSend = ButtonRow.button(mActivity, util, strSend);
        // Cancel sits on the left and send on the right.
        LinearLayout llButtons = ButtonRow.below(mActivity, etText, btnCancel, btnSend);

        rlCenter.addView(etText);
        rlCenter.addView(llButtons);
        setContentView(rlContainer);
    }

    private void loadResource() {
        strTitle = Res.getString(mActivity, "lab_complaint");
        strHint = Res.getString(mActivity, "lab_complaint_hint");
        strSend = Res.getString(mActivity, "lab_confirm");
        strCancel = Res.getString(mActivity, "lab_cancel");
    }

    private void setData() {
        tvTitle.setText(strTitle);
    }

    private void setFunction() {
        btnSend.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // After trimming, text of only spaces or line breaks counts as blank and is not
                // reported, but the dialog still closes.
                String text = etText.getText().toString().trim();
                if (text.length() > 0) {
                    Analystics.Send("GP_COMMONT", "ComplaintText", text);
                }
                ComplaintDialog.this.dismiss();
            }
        });
        btnCancel.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                ComplaintDialog.this.dismiss();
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
