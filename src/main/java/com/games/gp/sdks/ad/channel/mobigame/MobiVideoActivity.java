/*
 * Plays a downloaded or remote advertising video full screen, then shows an end-card image that
 * opens the advertised link. The launching intent supplies the video path, image path, link and
 * orientation; the listener comes from MobiGame.GetVideoListener. Playback starts when the surface
 * is first created, pauses and restarts across onPause/onResume, and ends through OnComplete on
 * completion, skip or error, which releases the player and swaps in the end card. The outcome is
 * stored in fields and reported to the listener only in onDestroy: failure or end (with the skip
 * flag), then close.
 */
package com.games.gp.sdks.ad.channel.mobigame;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.games.gp.sdks.account.Global;
import com.games.gp.sdks.account.ImageDownloader;
import com.games.gp.sdks.account.Tools;
import com.games.gp.sdks.account.Utils;
import com.games.gp.sdks.ad.AdSDKApi;

import java.io.File;
import java.io.InputStream;

/**
 * Back presses are ignored, so the activity leaves only through finish(), from the end card's
 * close button or when no end-card image can be loaded.
 */
public class MobiVideoActivity extends Activity {

    public static final String PARAM_VIDEO_PATH = "video_path";
    public static final String PARAM_LINK_PATH = "link_path";
    public static final String PARAM_IMAGE_PATH = "img_path";
    /**
     * Extra holding a boolean: true requests landscape, false portrait.
     */
    public static final String PARAM_ORIENTATION = "orientation";

    private SurfaceView mAdView = null;
    private MediaPlayer mPlayer = null;
    AudioManager audioManager = null;
    private boolean isMute = true;
    private SurfaceHolder mHolder = null;
    private VideoProgress progress = null;

    private RelativeLayout rlAdPlay = null;
    private RelativeLayout rlAdDesc = null;

    private ImageView imgClose = null;
    private ImageView imgLogo = null;
    private Bitmap mBitmap = null;
    private ImageView imgMute = null;

    private String mVideoPath = "";
    private String mLinkPath = "";
    private String mImagePath = "";

    /**
     * Playback states in order: waiting for the first surface, playing, paused, finished. Only the
     * waiting state lets a new surface start playback.
     */
    private enum PlayStatus {
        等待加载完成,
        播放中,
        暂停,
        播放完成
    }

    private PlayStatus mStatus = PlayStatus.等待加载完成;
    /**
     * Milliseconds to seek to when the player is rebuilt after a pause; -1 means start from the
     * beginning.
     */
    private int mPositionOnPause = -1;
    private MobiGame.MobiVideoListener mListener = null;

    /**
     * Outcome recorded by OnComplete and delivered to the listener from onDestroy; if isComplete
     * stays false, only OnVideoClose is reported.
     */
    private boolean isComplete = false;
    private boolean isError = false;
    private boolean isSkip = false;
    private String errorMsg = "";


    private void Log(String ms) {
        Log.e("Unity", "m:" + ms);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onBackPressed() {
        return;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Landscape applies only when the intent has no extras; with extras, a missing orientation
        // key means portrait.
        boolean isLander = true;

        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            mVideoPath = bundle.getString(PARAM_VIDEO_PATH);
            mImagePath = bundle.getString(PARAM_IMAGE_PATH);
            mLinkPath = bundle.getString(PARAM_LINK_PATH);
            isLander = bundle.getBoolean(PARAM_ORIENTATION, false);
        }

        // Fetched once here; a null listener means playback still runs but no events are reported.
        mListener = MobiGame.GetVideoListener();
        //  设置全屏
        Window window = getWindow();
        window.requestFeature(Window.FEATURE_NO_TITLE);
        window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        // The orientation is requested only when it differs from the current request, avoiding a
        // redundant request.
        if (isLander) {
            if (getRequestedOrientation()
                    != ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            }
        } else {
            if (getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }
        }


        //  设置暗度
        WindowManager.LayoutParams params = window.getAttributes();
        params.dimAmount = 1.0f;

        audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
        InitUI();
    }


    /**
     * 加载图片
     *
     * @param imageName 图片名称, 包括扩展名
     * @return 图片资源
     * @note 此函数专门用来加载assets/ad目录下的图片
     */
    private Drawable loadImage(String imageName) {
        try {
            AssetManager am = getAssets();
            InputStream inputStream = am.open("ad/" + imageName);
            return new BitmapDrawable(inputStream);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Builds two stacked full-screen layers in code: the playback layer (surface, progress bar,
     * mute toggle) and the end-card layer (image and close button), with only the playback layer
     * visible at first.
     */
    private void InitUI() {
        RelativeLayout rlRoot = new RelativeLayout(this);
        rlRoot.setKeepScreenOn(true);

        //////////////////////////////////////// 视频初始化 //////////////////////////////////////////////////////
        rlAdPlay = new RelativeLayout(this);
        RelativeLayout.LayoutParams rlParam = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT
        );
        rlAdPlay.setLayoutParams(rlParam);

        mAdView = new SurfaceView(this);

        RelativeLayout.LayoutParams adParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT
        );
        mAdView.setLayoutParams(adParams);
        //////////////////////////////////////// 进度条初始化 ////////////////////////////////////////////////////
        int height_dp2px = (int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP,
                2,
                getResources().getDisplayMetrics()
        );
        // The progress bar is 2 dp tall converted to pixels; at a density of 3 that is 6 px,
        // pinned to the bottom edge.
        progress = new VideoProgress(this);
        progress.setHeight(height_dp2px);
        RelativeLayout.LayoutParams p_Progress = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                height_dp2px
        );
        p_Progress.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        ///////////////////////////////////////// 声音按键初始化 ////////////////////////////////////////////////////
        imgMute = new ImageView(MobiVideoActivity.this);
        RelativeLayout.LayoutParams rlMuteImgBtn = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT
        );
        rlMuteImgBtn.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        rlMuteImgBtn.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        rlMuteImgBtn.setMargins(0, 0, 20, 20);
        imgMute.setLayoutParams(rlMuteImgBtn);
        imgMute.setImageResource(Utils.getId(this, "muteon", "drawable"));
        // Toggles the mute flag and switches the icon between "muteon" and "muteoff" to match; the
        // player volume is set from the system stream volume when unmuting.
        imgMute.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (isMute) {
                    mPlayer.setVolume(0, 0);
                } else {
                    mPlayer.setVolume(audioManager.getStreamVolume(AudioManager.STREAM_SYSTEM),
                            audioManager.getStreamVolume(AudioManager.STREAM_SYSTEM));
                }
                isMute = !isMute;
                if (isMute) {
                    imgMute.setImageResource(Utils.getId(MobiVideoActivity.this, "muteon", "drawable"));
                } else {
                    imgMute.setImageResource(Utils.getId(MobiVideoActivity.this, "muteoff", "drawable"));
                }
            }
        });
        // Children are added in drawing order, so the progress bar and mute icon are drawn over
        // the video surface.
        rlAdPlay.addView(mAdView);
        rlAdPlay.addView(progress, p_Progress);
        rlAdPlay.addView(imgMute);

        //////////////////////////////////////// 视频播放完成 ///////////////////////////////////////////////////////
        rlAdDesc = new RelativeLayout(MobiVideoActivity.this);
        RelativeLayout.LayoutParams p_AdDesc = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT
        );
        rlAdDesc.setLayoutParams(p_AdDesc);

        imgLogo = new ImageView(this);
        RelativeLayout.LayoutParams p_imgLogo = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT
        );
        imgLogo.setLayoutParams(p_imgLogo);
        rlAdDesc.addView(imgLogo);
        /////////////////////////////////////// 按键初始化 ////////////////////////////////////////////////

        rlRoot.addView(rlAdPlay);
        rlRoot.addView(rlAdDesc);
        // The end card starts hidden; OnComplete makes it visible and hides the playback layer.
        rlAdDesc.setVisibility(View.GONE);
        rlAdPlay.setVisibility(View.VISIBLE);

        imgClose = new ImageView(MobiVideoActivity.this);
        WindowManager wm = (WindowManager) this.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics metrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(metrics);

        // The close button is a tenth of the screen in each direction, for example 192 x 108 px on
        // a 1920 x 1080 display.
        RelativeLayout.LayoutParams p_imgClose = new RelativeLayout.LayoutParams(metrics.widthPixels / 10, metrics.heightPixels / 10);

        p_imgClose.setMargins(0, 20, 20, 0);
        p_imgClose.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        p_imgClose.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);

        // Loaded from assets/ad; if the asset is missing, loadImage returns null and the button
        // has no image.
        imgClose.setImageDrawable(loadImage("draw_btn_close.png"));
        imgClose.setLayoutParams(p_imgClose);
        imgClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // OnComplete always leaves the status as finished, so once the end card is visible
                // a tap closes the activity.
                if (mStatus == PlayStatus.播放完成) {
                    finish();
                } else {
                    OnComplete(true, false, "跳过观看");
                    return;
                }
            }
        });
        rlAdDesc.addView(imgClose);
        // Links starting with "http" or "www" open in a browser; anything else is treated as a
        // package name and opened in the Play Store app. Failures are swallowed, and the click is
        // reported either way.
        imgLogo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                try {
                    if (mLinkPath.startsWith("http")) {
                        Tools.callWebBrowser(Global.gameContext, mLinkPath);
                    } else if (mLinkPath.startsWith("www")) {
                        Tools.callWebBrowser(AdSDKApi.GetContext(), mLinkPath);
                    } else {
                        Uri uri = Uri.parse("market://details?id=" + mLinkPath);
                        Tools.startIntent(Global.gameContext, uri, "com.android.vending");
                    }
                } catch (Exception e) {
                }
                if (mListener != null) {
                    mListener.OnVideoClick();
                }
            }
        });
        setContentView(rlRoot);
        // The surface callback drives the first Play call, so playback cannot start before the
        // surface exists.
        mHolder = mAdView.getHolder();
        mHolder.setKeepScreenOn(true);
        mHolder.addCallback(new SurfaceListener());


        mHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);


        mHolder.setKeepScreenOn(true);


    }

    /**
     * Central end of playback for completion, skip and every error path: records the outcome for
     * onDestroy, releases the player, stops progress updates and shows the end card.
     */
    private void OnComplete(boolean isSkip, boolean isError, String errorMsg) {

        Log("OnComplete:" + isSkip + " , " + errorMsg);
        isComplete = true;
        this.isSkip = isSkip;
        this.isError = isError;
        this.errorMsg = errorMsg;


        try {
            if (mPlayer.isPlaying()) {
                mPlayer.stop();
            }
            if (mPlayer != null) {
                mPlayer.release();
            }
            mPlayer = null;

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Set in finally so the status reads finished even if stopping or releasing the player
            // throws.
            mStatus = PlayStatus.播放完成;
        }
        mHandler.removeMessages(MSG_UPDATE_PROGRESS);
        ImageDownloader downloader = new ImageDownloader(MobiVideoActivity.this);
        // The end card uses the locally cached image only; without it the activity finishes
        // straight away, and onDestroy still reports the stored outcome.
        mBitmap = downloader.getLocalPic(mImagePath);
        if (mBitmap == null) {
            finish();
            return;
        }
        imgLogo.setImageBitmap(mBitmap);

        rlAdDesc.setVisibility(View.VISIBLE);
        rlAdPlay.setVisibility(View.GONE);


    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The end-card bitmap is recycled here, after the window that displays it is torn down.
        if (mBitmap != null) {
            mBitmap.recycle();
            mBitmap = null;
        }
        // Reporting order is fixed: fail or end first, only when OnComplete ran, and then close
        // every time.
        if (mListener != null) {
            if (isComplete) {
                if (isError) {
                    mListener.OnVideoFail(errorMsg);
                } else {
                    mListener.OnVideoEnd(isSkip);
                }
            }
            mListener.OnVideoClose();
        }
        if (mPlayer == null) {
            return;
        }
        // Only a player still playing or paused is released here; after OnComplete mPlayer is
        // already null and the method returned above.
        if (mStatus == PlayStatus.播放中 || mStatus == PlayStatus.暂停) {
            try {
                if (mPlayer.isPlaying()) {
                    mPlayer.stop();
                }
                mPlayer.release();
                mPlayer = null;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (mStatus == PlayStatus.播放中) {
            try {
                if (mPlayer == null) {
                    return;
                }
                mPlayer.pause();
                // The position is saved so the rebuilt player in onResume can seek back to it.
                mPositionOnPause = mPlayer.getCurrentPosition();
                mStatus = PlayStatus.暂停;
                mHandler.removeMessages(MSG_UPDATE_PROGRESS);
            } catch (Exception e) {
                Log("onPause E:" + e.getMessage());
                e.printStackTrace();
                // Any pause failure ends playback as an error rather than leaving a half-paused
                // player.
                OnComplete(false, true, "暂停播放报错");
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Resume runs 10 ms later on the main looper. Only a paused session restarts: its player
        // is released and Play builds a new one, which seeks back to mPositionOnPause.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    // A null player means playback either never started or already ended, so there
                    // is nothing to resume.
                    if (mPlayer == null) {
                        return;
                    }
                    if (mStatus == PlayStatus.暂停) {
                        mPlayer.release();
                        Play(mVideoPath);
                    }
                } catch (Exception e) {
                    Log("onResume E:" + e.getMessage());
                    e.printStackTrace();
                    OnComplete(false, true, "恢复播放报错");
                }
            }
        }, 10);

    }

    /**
     * Creates a fresh MediaPlayer each time, used both for the first start and for resuming; every
     * setup failure ends the session through OnComplete as an error.
     */
    private void Play(String path) {
        Log("Play:" + path);
        mPlayer = new MediaPlayer();
        mPlayer.setScreenOnWhilePlaying(true);
        mPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        try {
            // Addresses starting with "http" are streamed through a Uri; anything else is opened
            // as a local file path.
            if (path.startsWith("http")) {
                mPlayer.setDataSource(this, Uri.parse(path));
            } else {
                mPlayer.setDataSource(path);
            }

        } catch (Exception e) {
            // Marks the file for deletion when the VM exits, so a broken download is not reused in
            // a later run.
            new File(path).deleteOnExit();
            Log(path + " , setDataSource Exception=>" + e.getMessage());
            e.printStackTrace();
            OnComplete(false, true, "设置播放源报错");
            return;
        }
        try {
            // Prepared synchronously on the calling thread, here the main thread.
            mPlayer.prepare();
        } catch (Exception e) {
            Log("prepare Exception=>" + e.getMessage());
            e.printStackTrace();
            OnComplete(false, true, "准备播放报错");
            return;
        }
        mPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer m) {
                mPlayer.setDisplay(mHolder);
                // Seeks to the saved pause position when there is one, otherwise to 0; playback
                // begins only from the seek-complete callback.
                mPlayer.seekTo(mPositionOnPause > 0 ? mPositionOnPause : 0);
                mStatus = PlayStatus.播放中;
                progress.setMaxTimeMillis(mPlayer.getDuration());
                mHandler.sendEmptyMessage(MSG_UPDATE_PROGRESS);

            }
        });
        mPlayer.setOnSeekCompleteListener(new MediaPlayer.OnSeekCompleteListener() {
            @Override
            public void onSeekComplete(MediaPlayer mediaPlayer) {
                // Waits 100 ms on the callback thread before starting. OnVideoStart fires after
                // every seek, so a resume after a pause reports start again.
                SystemClock.sleep(100);
                mPlayer.start();
                if (mListener != null) {
                    mListener.OnVideoStart();
                }
            }
        });
        // A natural end counts as neither skipped nor failed, so the listener later receives
        // OnVideoEnd(false).
        mPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                OnComplete(false, false, "播放完成");
            }
        });
        // The error code "what" becomes the failure message handed to OnVideoFail in onDestroy.
        mPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                Log("onError:" + what + " , " + extra);
                OnComplete(false, true, what + "");
                return false;
            }
        });

    }

    private class SurfaceListener implements SurfaceHolder.Callback {

        @Override
        public void surfaceCreated(SurfaceHolder holder) {
            // Only the first surface starts playback; later surface recreations leave restarting
            // to onResume.
            if (mStatus != PlayStatus.等待加载完成) {
                return;
            }
            Play(mVideoPath);
        }

        @Override
        public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        }

        @Override
        public void surfaceDestroyed(SurfaceHolder holder) {
        }

    }

    private static final int MSG_UPDATE_PROGRESS = 0x01;

    /**
     * Created on the thread that builds the activity, so progress updates run on the main looper.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == MSG_UPDATE_PROGRESS) {
                progress.setCurrentTimeMillis(mPlayer.getCurrentPosition());
                // Posts the next update immediately, with no delay, until the position reaches the
                // duration; onPause and OnComplete remove pending updates to stop the loop.
                if (mPlayer.getCurrentPosition() < mPlayer.getDuration()) {
                    mHandler.sendEmptyMessage(MSG_UPDATE_PROGRESS);
                }
            }
        }
    };
}
