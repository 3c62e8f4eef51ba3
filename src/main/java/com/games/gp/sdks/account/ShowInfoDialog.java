/*
 * Shows a notice dialog with a localized title, a message passed to the constructor and one
 * confirm button that closes it. The title and button text load in the constructor, but the views
 * are built only in show(). After the base dialog is shown, show() runs init, setData and
 * setFunction in that order. The centre layout, container, title view and drawable helper it uses
 * are inherited from BaseAlertDialog.
 */
package com.games.gp.sdks.account;

import android.content.Context;
import android.graphics.Color;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class ShowInfoDialog extends BaseAlertDialog {

    /*上下文*/
    private Context mContext = null;
    private TextView tvMsg = null;
    private Button btnConfirm = null;
    /*国际化字符相关*/
    private String strTitle = null;
    private String msg = null;
    private String strConfirm = null;

    public ShowInfoDialog(Context context, String msg) {
        super(context);
        this.mContext = context;
        this.msg = msg;
        loadResource();
    }

    /**
     * 初始化信息
     */
    private void init() {
        tvMsg = new TextView(mContext);
        tvMsg.setTextColor(Color.BLACK);
        // The id gives the button's BELOW rule a view to anchor to, so the button sits under the
        // message.
        tvMsg.setId(12307);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.CENTER_HORIZONTAL);
        tvMsg.setLayoutParams(params);
        btnConfirm = new Button(mContext);
        btnConfirm.setText(strConfirm);
        btnConfirm.setPadding(40, 12, 40, 12);
        btnConfirm.setBackgroundDrawable(util.getDrawable("assets/pic/draw_btn_confirm_cancel.png"));
        params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.CENTER_HORIZONTAL);
        params.addRule(RelativeLayout.BELOW, tvMsg.getId());
        params.setMargins(0, 10, 0, 10);
        btnConfirm.setLayoutParams(params);
        rlCenter.addView(tvMsg);
        rlCenter.addView(btnConfirm);
        // The message and the button go into rlCenter, and rlContainer is the root view placed as
        // the dialog content.
        setContentView(rlContainer);
    }

    /**
     * 加载国际化字符
     */
    private void loadResource() {
        strTitle = Res.getString(mContext, "lab_notice_info");
        strConfirm = Res.getString(mContext, "lab_confirm");
    }

    /**
     * 设置数据
     */
    private void setData() {
        tvTitle.setText(strTitle);
        tvMsg.setText(msg);
    }

    /**
     * 设置功能
     */
    private void setFunction() {
        // Swaps the button image to the pressed drawable while a touch is in progress and back to
        // the normal one when it ends, is cancelled or leaves the button.
        btnConfirm.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_CANCEL || event.getAction() == MotionEvent.ACTION_OUTSIDE
                        || event.getAction() == MotionEvent.ACTION_HOVER_EXIT
                        || event.getAction() == MotionEvent.ACTION_UP) {
                    btnConfirm.setBackgroundDrawable(util.getDrawable("assets/pic/draw_btn_yellow.png"));
                } else {
                    btnConfirm.setBackgroundDrawable(util.getDrawable("assets/pic/draw_btn_yellow_ck.png"));
                }
                // Returning false leaves the event unconsumed, so the click listener below still
                // fires.
                return false;
            }
        });
        btnConfirm.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                ShowInfoDialog.this.dismiss();
            }
        });
    }

    public void show() {
        super.show();
        // init must come before setData and setFunction, because they read tvMsg and btnConfirm,
        // which init creates.
        init();
        setData();
        setFunction();
    }
}
