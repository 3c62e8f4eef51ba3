/*
 * Shows a full-screen exit prompt, built entirely in code around a promotional bitmap. The
 * constructor stores the push item and bitmap, builds the view tree with InitUI, then reports an
 * exit_show result on a background thread. Tapping the image reports exit_click and hands the item
 * to ExitPushManager. More games reports exit_more and opens the app wall or a web page. Yes ends
 * the process, while Cancel or the close icon dismiss the dialog, and dismiss also recycles the
 * bitmap. Layout and buttons differ between landscape and portrait, chosen by comparing screen
 * width and height.
 */
package com.games.gp.sdks.exit;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.games.gp.sdks.Logger;
import com.games.gp.sdks.account.GPSDK;
import com.games.gp.sdks.account.SDKDrawableUtil;
import com.games.gp.sdks.account.Tools;
import com.games.gp.sdks.account.Utils;
import com.games.gp.sdks.ad.AdSDKApi;
import com.games.gp.sdks.ad.models.PushType;
import com.games.gp.sdks.ad.net.ADNet;

public class ExitDialog extends Dialog {

    private Context mContext;
    /**
     * Image shown in the center area; the dialog recycles it in dismiss, so it must not be reused
     * after the dialog closes.
     */
    private Bitmap mBitmap;
    /**
     * Screen metrics read once in the constructor; they decide the orientation and size the image
     * area.
     */
    private DisplayMetrics mDisplayMetrics;
    private ExitPushItem mItem;

    /**
     * The bitmap and item.linkUrl must be non-null, since InitUI scales by the bitmap size and the
     * report reads linkUrl.
     */
    public ExitDialog(Context activity,ExitPushItem item,Bitmap bitmap) {
        // theme表示重写全屏布局，是得自定义界面占满整个屏幕，而不只是中间的一小块
        super(activity, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
        mContext = activity;
        mItem = item;
        mDisplayMetrics = mContext.getResources().getDisplayMetrics();
        mBitmap = bitmap;
        InitUI();
        (new Thread(new Runnable() {
            @Override
            public void run() {
                String openUrl = mItem.linkUrl;
                // Only the part of linkUrl before the first '&' is reported, so x?id=7&src=y is
                // sent as x?id=7.
                if (openUrl.contains("&"))
                    openUrl = openUrl.substring(0, openUrl.indexOf("&"));
                ADNet adNet = new ADNet(AdSDKApi.GetContext());
                String result = adNet.SendAdResult("exit_show", PushType.Other, 0, openUrl);
                Logger.i("send exit_show result : "+result);

            }
        })).start();
    }

    /**
     * Landscape only when width exceeds height; a square screen counts as portrait.
     */
    protected boolean isHorizontal(){
        return mDisplayMetrics.widthPixels > mDisplayMetrics.heightPixels;
    }

    private void InitUI(){
        // Landscape weights for the bottom bar, whose weight sum is 6: spacer 1.6 + More 1.4 + Yes
        // 0.7 + Cancel 0.7 + spacer 1.6 = 6.0.
        float weightCenterTop = 1.6f;
        float weightMore = 1.4f;
        float weightYes = 0.7f;
        float weightCancel = 0.7f;
        float weightCenter = 1.6f;
        // Portrait has no spacers and no Cancel, so Yes 2.0 plus More 4.0 still fill the sum of 6.
        if(!isHorizontal()){
            weightMore = 4.0f;
            weightYes = 2.0f;
        }

        RelativeLayout relativeLayout = new RelativeLayout(mContext);
        RelativeLayout.LayoutParams layoutParams1 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        relativeLayout.setBackgroundColor(Color.BLACK);
        relativeLayout.setLayoutParams(layoutParams1);

        RelativeLayout layout2 = new RelativeLayout(mContext);
        // Ids 1, 2 and 3 link the three bands: the title band sits above id 2, the image band is
        // centered, and the button bar sits below it.
        layout2.setId(1);
        RelativeLayout.LayoutParams layoutParams2 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        layoutParams2.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        layoutParams2.addRule(RelativeLayout.ABOVE, 2);
        layout2.setLayoutParams(layoutParams2);
        relativeLayout.addView(layout2);


        RelativeLayout layout3 = new RelativeLayout(mContext);
        layout3.setId(2);
        RelativeLayout.LayoutParams layoutParams3 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        layoutParams3.addRule(RelativeLayout.CENTER_IN_PARENT);
        layout3.setLayoutParams(layoutParams3);
        relativeLayout.addView(layout3);

        if(isHorizontal()){
            // Landscape image height is 0.6944444 of the screen height, and the width follows the
            // bitmap's aspect ratio; a 1080-pixel-high screen and a 500x400 bitmap give height 749
            // and width 936.
            int height = (int)(mDisplayMetrics.heightPixels*0.6944444f);
            int width = 0;
            Logger.d("densityDpi:" + mDisplayMetrics.densityDpi);//像素密度
            Logger.d("density:" + mDisplayMetrics.density);//逻辑密度
            Logger.d("scaledDensity:" + mDisplayMetrics.scaledDensity);//字体缩放比例
            Logger.d("xdpi:" + mDisplayMetrics.xdpi);
            Logger.d("ydpi:" + mDisplayMetrics.ydpi);
            float scale = (float) height * 1f / (float) mBitmap.getHeight();
            width = (int)(mBitmap.getWidth()*scale);
            layoutParams3.width = width;
            layoutParams3.height = height;
        }else {
            // Portrait image width is 0.8888889 of the screen width, and the height follows the
            // aspect ratio; a 720-pixel-wide screen and a 400x600 bitmap give 640x960.
            int width = (int)(mDisplayMetrics.widthPixels*0.8888889f);
            float scale = (float)width*1f/(float)mBitmap.getWidth();
            int height = (int) (mBitmap.getHeight()*scale);
            layoutParams3.width = width;
            layoutParams3.height = height;
        }

        LinearLayout layout4 = new LinearLayout(mContext);
        layout4.setGravity(Gravity.CENTER_VERTICAL);
        layout4.setOrientation(LinearLayout.HORIZONTAL);
        layout4.setWeightSum(6f);
        layout4.setId(3);
        // Padding values are raw pixels, not scaled by density.
        layout4.setPadding(25,8,25,8);
        RelativeLayout.LayoutParams layoutParams4 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        layoutParams4.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        layoutParams4.addRule(RelativeLayout.BELOW, 2);
        layout4.setLayoutParams(layoutParams4);
        relativeLayout.addView(layout4);

        TextView textView = new TextView(mContext);
        textView.setText("Are you sure to exit?");
        textView.setTextColor(Color.WHITE);
        textView.setTextSize(24);
        RelativeLayout.LayoutParams layoutParams5 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        layoutParams5.addRule(RelativeLayout.CENTER_IN_PARENT);
        textView.setLayoutParams(layoutParams5);
        layout2.addView(textView);

        ImageView imageView = new ImageView(mContext);
        imageView.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
        imageView.setImageBitmap(mBitmap);
        layout3.addView(imageView);
        // Clicking the image reports exit_click with the same trimmed link as exit_show.
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                (new Thread(new Runnable() {
                    @Override
                    public void run() {
                        String openUrl = mItem.linkUrl;
                        if (openUrl.contains("&"))
                            openUrl = openUrl.substring(0, openUrl.indexOf("&"));
                        ADNet adNet = new ADNet(AdSDKApi.GetContext());
                        String result = adNet.SendAdResult("exit_click", PushType.Other, 0, openUrl);
                        Logger.i("send click result : "+result);

                    }
                })).start();
                // Runs right away on the click, without waiting for the report thread.
                ExitPushManager.getInstance().OnClick(mItem);
            }
        });

        Button more = new Button(mContext);
        more.setText("More games");
        setBlueDrawable(more);
        LinearLayout.LayoutParams layoutParams6 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        more.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                (new Thread(new Runnable() {
                    @Override
                    public void run() {
                        ADNet adNet = new ADNet(AdSDKApi.GetContext());
                        String result = adNet.SendAdResult("exit_more", PushType.Other, 0, "");
                        Logger.i("send exit_more result : "+result);
                    }
                })).start();
                // The app wall is preferred; otherwise a web page opens, with screen=1 when
                // GPSDK.staIshorizontal is set and 2 otherwise.
                if(AdSDKApi.canAppWallShow()){
                    AdSDKApi.showAppWall();
                }else{
                    Tools.showWebViewByDialog("http://api.gamesportal.example/h5?screen="+(GPSDK.staIshorizontal?"1":"2"), null);
                }
            }
        });

        Button yes = new Button(mContext);
        yes.setTextColor(Color.WHITE);
        yes.setText("Yes");
        LinearLayout.LayoutParams layoutParams7 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        // Landscape bar order is spacer, Yes, More, Cancel, spacer; Yes gets the gray look and
        // More gets side margins.
        if(isHorizontal()) {
            RelativeLayout relativeLayout5 = new RelativeLayout(mContext);
            LinearLayout.LayoutParams layoutParams8 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            layoutParams8.weight = weightCenterTop;
            relativeLayout5.setLayoutParams(layoutParams8);
            layout4.addView(relativeLayout5);
            setGrayDrawable(yes);

            layoutParams6.weight = weightMore;
            layoutParams7.weight = weightYes;
            layoutParams6.setMargins(12,0,12,0);
        } else{
            // Portrait puts a close icon in the top-left corner of the image area in place of
            // Cancel, and the bar holds only Yes and More.
            ImageView viewClose = new ImageView(mContext);
            RelativeLayout.LayoutParams closeParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            viewClose.setLayoutParams(closeParams);
            closeParams.setMargins(8, 8, 8, 8);
            closeParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            closeParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            viewClose.setBackgroundDrawable(SDKDrawableUtil.getInstance(mContext).getDrawable("assets/ad/shell_close.png"));
            layout3.addView(viewClose);
            viewClose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                }
            });
            // A zero color gives Yes a transparent background, shown as underlined text.
            yes.setBackgroundColor(0);
            yes.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
            layoutParams6.weight = weightMore;
            layoutParams7.weight = weightYes;
        }
        // Yes is added before More, so it sits to the left of More in both orientations.
        yes.setLayoutParams(layoutParams7);
        layout4.addView(yes);

        more.setLayoutParams(layoutParams6);
        layout4.addView(more);
        yes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // System.exit ends the whole process at once, without finishing any activity.
                System.exit(0);
            }
        });

        // Cancel and the trailing spacer exist only in landscape, after More.
        if(isHorizontal()) {
            Button cancel = new Button(mContext);
            cancel.setText("Cancel");
            LinearLayout.LayoutParams layoutParams9 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            layoutParams9.weight = weightCancel;
            cancel.setLayoutParams(layoutParams9);
            setGrayDrawable(cancel);
            cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                }
            });
            layout4.addView(cancel);

            RelativeLayout relativeLayout6 = new RelativeLayout(mContext);
            LinearLayout.LayoutParams layoutParams10 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            layoutParams10.weight = weightCenter;
            relativeLayout6.setLayoutParams(layoutParams10);
            layout4.addView(relativeLayout6);
        }

        // The root fills the screen because of the fullscreen translucent theme passed to super.
        setContentView(relativeLayout);
    }

    @Override
    public void dismiss() {
        // The bitmap is recycled only after the dialog closes, and the field is cleared so a
        // second dismiss skips the recycle.
        super.dismiss();
        if (mBitmap != null){
            mBitmap.recycle();
            mBitmap = null;
        }
    }

    /**
     * Fills the view with a solid color drawable through Utils; used for More games.
     */
    public void setBlueDrawable(View v){
        Utils.setViewColorDrawable(v,Color.BLUE);
    }

    /**
     * Gray fill used for Yes and Cancel in landscape.
     */
    public void setGrayDrawable(View v){
        Utils.setViewColorDrawable(v,Color.GRAY);
    }

}
