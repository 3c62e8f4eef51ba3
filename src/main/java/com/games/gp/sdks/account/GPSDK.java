/*
 * Bridges a Unity game to account, ranking, mail, sharing, ads and analytics services through
 * static methods. Network work runs on new threads, and the results go back to Unity objects
 * through UnityPlayer.UnitySendMessage or through the SDKCallbacks hooks. Screen work goes to a
 * Handler on the main looper, one per Activity, and is chosen by the message codes declared here.
 * State is shared through Global (gameContext, curAccount, appId, loginType) and a few static
 * fields. initAPI has to run first, because many methods cast Global.gameContext to an Activity or
 * build a business object from it.
 */
package com.games.gp.sdks.account;

import android.app.Activity;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.games.gp.sdks.Logger;
import com.games.gp.sdks.OnShareResult;
import com.games.gp.sdks.ShortCutUtil;
import com.games.gp.sdks.Sysgetter;
import com.games.gp.sdks._Callback;
import com.games.gp.sdks.account.log.LogCache;
import com.games.gp.sdks.ad.AdSDKApi;
import com.games.gp.sdks.ad.biz.AdController;
import com.games.gp.sdks.ad.util.DataCenter;
import com.games.gp.sdks.analysis.Analystics;
import com.games.gp.sdks.exit.ExitPushManager;
import com.games.gp.sdks.pay.Payment;
import com.games.gp.sdks.share.FacebookShareManager;
import com.games.gp.sdks.share.TwitterShareManager;
import com.games.gp.sdks.ui.ComplaintDialog;
import com.unity3d.player.UnityPlayer;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;

import org.apache.http.util.EncodingUtils;
import org.json.JSONObject;

public class GPSDK {

    /**
     * Guards fastLogin against overlapping calls. It is set before the login starts and cleared on
     * both of its return paths.
     */
    private static boolean isLoging = false;

    /**
     * Makes getAdPage do its work once per process. It is set before the network check, so a call
     * made while offline still uses up the request.
     */
    private static boolean hasRequestedAdPage = false;

    /**
     * Cached text parsed from the helpabout asset. An empty value means "not parsed yet", so an
     * empty parse result is parsed again on the next call.
     */
    private static String aboutstr = "";
    private static String helpstr = "";

    /**
     * Message codes sent to the Handler built in getHandler. Its switch picks the screen action
     * for each code.
     */
    private static final int MSG_SHOW_EXIT = 11;
    private static final int MSG_SHOW_MAIL = 12;
    private static final int MSG_SHOW_INIT_AD = 8;

    private static final int MSG_SHOW_FULL_PAGE = 31;
    private static final int MSG_CREATE_SHORT_CUT = 32;

    /**
     * Public so other code can send a toast through the same main-looper Handler.
     */
    public static final int MSG_SHOW_TOAST = 100;

    /**
     * One Handler per Activity, created lazily by getHandler and kept in this map so later calls
     * for the same Activity reuse it.
     */
    private static final HashMap<Activity, Handler> handlers = new HashMap<Activity, Handler>();

    /**
     * True once Global.gameContext has been set, which initAPI does on its first call.
     */
    private static boolean checkIsInit() {
        if (Global.gameContext == null) {
            return false;
        }
        return true;
    }

    /**
     * Runs the request on its own thread and sends the raw result string ("" when the request
     * fails) to the Unity object "SDKLinkUI", using the method name the caller gave.
     */
    public static void getRanksDataT(final String methodName) {
        Logger.i("getRanksDataT:" + methodName);
        new Thread() {
            public void run() {
                PlaneBiz biz = new PlaneBiz(Global.gameContext);
                String res = biz.getRanksData();
                Logger.i("getRanksDataT result:" + res);
                UnityPlayer.UnitySendMessage("SDKLinkUI", methodName, res);
            }
        }.start();
    }

    /**
     * Same pattern as getRanksDataT. A worker thread calls PlaneBiz, then the raw response goes to
     * SDKLinkUI under the method name the caller gave.
     */
    public static void uploadRankScoreT(final int score, final String methodName) {
        Logger.i("uploadRankScoreT:" + score + " , " + methodName);
        new Thread() {
            public void run() {
                PlaneBiz biz = new PlaneBiz(Global.gameContext);
                String res = biz.uploadRankScore(score);
                Logger.i("uploadRankScoreT result:" + res);
                UnityPlayer.UnitySendMessage("SDKLinkUI", methodName, res);
            }
        }.start();
    }

    /**
     * Uploads the user's rank data on a worker thread and hands the raw response to SDKLinkUI's
     * unityFunctionName method.
     */
    public static void uploadUserRankDataT(final String unityFunctionName) {
        Logger.i("uploadUserRankDataT:" + unityFunctionName);
        new Thread() {
            public void run() {
                PlaneBiz biz = new PlaneBiz(Global.gameContext);
                String res = biz.uploadUserRankData();
                Logger.i("uploadUserRankDataT result:" + res);
                UnityPlayer.UnitySendMessage("SDKLinkUI", unityFunctionName, res);
            }
        }.start();
    }

    /**
     * Can be called from any thread. The text travels as the Message object, and the main-looper
     * Handler calls toString on it to show a short toast.
     */
    public static void showToastT(final String msg) {
        Logger.i("showToastT " + msg);
        {
            Message message = new Message();
            message.obj = msg;
            message.what = MSG_SHOW_TOAST;
            Activity act = (Activity) Global.gameContext;

            getHandler(act).sendMessage(message);
        }
    }

    /**
     * The listener is stored before the message is sent, so it is already in place when
     * MSG_SHOW_MAIL opens the mail dialog on the main thread.
     */
    public static void showMailDialog(MailCloseListener listener) {
        SDKCallbacks.mMailListener = listener;
        Message message = new Message();
        message.what = MSG_SHOW_MAIL;
        Activity act = (Activity) Global.gameContext;

        getHandler(act).sendMessage(message);
    }

    /**
     * Delegates to the MailBiz singleton and runs on the caller's thread.
     */
    public static int getNeverReadMailNum() {
        Logger.i("getNeverReadMailNum");
        return MailBiz.getInstance().getNeverReadMailNum();
    }

    /**
     * Runs on a worker thread because getToken may call fastLogin, which blocks. With no current
     * user the token is "" and the redeem request still goes out. The raw response is handed to
     * SDKCallbacks.onGotCDKey.
     */
    public static void getCDKey(final String cdkey) {
        Logger.i("getCDKeyT cdkey=" + cdkey);
        new Thread() {
            public void run() {
                String token = getToken();
                PlaneBiz biz = new PlaneBiz(Global.gameContext);
                String res = biz.getCDKey(token, cdkey);
                SDKCallbacks.onGotCDKey(res);
            }
        }.start();
    }

    /**
     * Called from initAPI. The pack list is fetched on a worker thread and the raw data goes to
     * SDKCallbacks.onGotPackListData.
     */
    private static void getPacksList() {
        Logger.i("getPacksList");
        new Thread() {
            public void run() {
                PlaneBiz biz = new PlaneBiz(Global.gameContext);
                String res = biz.getPacksList();
                SDKCallbacks.onGotPackListData(res);
            }
        }.start();
    }

    public static String getChannelId() {
        Logger.i("getChannelId()");
        return Utils.getChannelId(Global.gameContext);
    }

    /**
     * Returns Constants.logInitJson when it is non-empty. Otherwise it asks PlaneBiz on the
     * caller's thread and does not store the answer here.
     */
    @Deprecated
    public static String getLogInit() {
        if (!"".equals(Constants.logInitJson)) {
            return Constants.logInitJson;
        }
        PlaneBiz biz = new PlaneBiz(Global.gameContext);
        return biz.getLogInit();
    }

    /**
     * Returns null both when another login is in progress and when initAPI has not set the
     * context, so callers cannot tell the two cases apart. Otherwise it returns UserBiz's protocol
     * result. The call blocks the calling thread.
     */
    public static Protocol<User> fastLogin() {
        if (isLoging) return null;
        isLoging = true;
        if (checkIsInit()) {

            UserBiz biz = new UserBiz(Global.gameContext);
            Protocol<User> protocol = biz.fastLogin();
            isLoging = false;
            return protocol;
        }
        isLoging = false;
        return null;
    }

    /**
     * Changes the stored nickname only when the response has a positive "status". For example,
     * {"status":1} saves the new name into the current account, or into the last login record when
     * there is none; {"status":0}, a missing status, or text that is not JSON leaves the record as
     * it was.
     */
    private static void synLocalNickname(String response, String nickName) {
        try {
            JSONObject jsonObj = new JSONObject(response);

            if (!jsonObj.has("status")) {
                return;
            } else {
                boolean status = jsonObj.getInt("status") > 0;
                if (status) {
                    User user;
                    if (Global.curAccount != null) {
                        user = Global.curAccount;
                    } else {
                        UserBiz biz = new UserBiz(Global.gameContext);
                        user = biz.getLastLoginRecord();
                    }
                    if (user != null) {
                        user.nickname = nickName;
                        UserBiz biz = new UserBiz(Global.gameContext);
                        biz.saveLoginRecord(user);
                    }
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Each of these Facebook wrappers passes its arguments to FacebookShareManager unchanged. Some
     * of them reorder the listener and message to match its signatures.
     */
    public static void getFacebookFriendsScoreWithCallback(final String objectname) {
        FacebookShareManager.getFacebookFriendsScore(objectname);
    }

    public static void shareFB(OnShareResult listener, String message) {
        FacebookShareManager.share(message, listener);
    }
    public static void ShareFBSlient(OnShareResult listener, String message) {
        FacebookShareManager.ShareSilent(listener, message);
    }

    public static void sendImageMessageToFB(String path) {
        FacebookShareManager.SendMessage(path);
    }

    public static void getFBFriends(String callback) {
        FacebookShareManager.GetFriends(callback);
    }

    /**
     * Counts visits to the store page in shared preferences and sends the new count to analytics.
     * For example, the first call sends "1" and stores 1. It then opens the market details URI for
     * this app's own package through Tools.startIntent, naming the Play Store package.
     */
    public static void jumpToGP() {
        int timescomp = DataCenter.GetIntFromSp("_goto_gp_times", 0);
        timescomp += 1;
        Analystics.Send("GP_COMMONT", "GP", timescomp + "");
        DataCenter.SetIntToSp("_goto_gp_times", timescomp);
        String source = "market://details?id=" + AdSDKApi.GetContext().getPackageName();
        Uri uri = Uri.parse(source);
        Tools.startIntent(AdSDKApi.GetContext(), uri, "com.android.vending");
    }

    /**
     * Keeps the same kind of counter under "_complaint_times". The dialog is built inside
     * runOnUiThread so that this method can be called from a non-UI thread.
     */
    public static void showActivityDialog() {
        int timescomp = DataCenter.GetIntFromSp("_complaint_times", 0);
        timescomp += 1;
        Analystics.Send("GP_COMMONT", "Complaint", timescomp + "");
        DataCenter.SetIntToSp("_complaint_times", timescomp);
        AdSDKApi.GetContext().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ComplaintDialog dig = new ComplaintDialog(AdSDKApi.GetContext());
                dig.show();
            }
        });
    }

    /**
     * Adapts the Twitter share result for Unity: the receiver's OnResult gets "1" on success or
     * "0" on failure. The same flag is logged as "twitter_share" with 0 as the second argument.
     */
    public static void shareTwitterWithCallback(final String receiver, String imagePath, String msg) {
        GPSDK.shareTwitter(new OnShareResult() {

            @Override
            public void OnSuccess() {
                UnityPlayer.UnitySendMessage(receiver, "OnResult", "1");
                AdController.getInstance().SendNotAdLog("twitter_share", 0, "1");
            }

            @Override
            public void OnFailed() {
                UnityPlayer.UnitySendMessage(receiver, "OnResult", "0");
                AdController.getInstance().SendNotAdLog("twitter_share", 0, "0");
            }
        }, imagePath, msg);
    }

    // 分享twitter接口
    public static void shareTwitter(OnShareResult listener, String imagePath, String message) {
        TwitterShareManager.ShareTwitter(imagePath, message, listener);
    }

    // 上传分数到fb
    public static void uploadScoreToFBWithCallback(final String receiver, int score) {
        // Reports "1" or "0" to the receiver's OnResult and logs "fb_upload_score" with the same
        // flag.
        FacebookShareManager.uploadScore(new OnShareResult() {
            @Override
            public void OnSuccess() {
                UnityPlayer.UnitySendMessage(receiver, "OnResult", "1");
                AdController.getInstance().SendNotAdLog("fb_upload_score", 1, "1");
            }

            @Override
            public void OnFailed() {
                UnityPlayer.UnitySendMessage(receiver, "OnResult", "0");
                AdController.getInstance().SendNotAdLog("fb_upload_score", 1, "0");
            }
        }, score);
    }


    /**
     * The listeners file holds one "appName|packageName|pid" line per app. For example, an
     * existing "Game|com.a.b|1234" line becomes "Game|com.a.b|5678" when the current pid is 5678.
     * A new line is added only when no line has this package name as its second field.
     */
    public static void addMemListener() {
        Logger.e("addMemListener");
        String packageName = AdSDKApi.GetContext().getPackageName();
        ArrayList<String> infomation = new ArrayList<String>();
        BufferedReader br = null;
        FileReader fr = null;
        BufferedWriter bw = null;
        FileWriter fw = null;
        File file = null;

        // Becomes true only when an existing line for this package had its pid replaced. That
        // tells the code below not to append another line.
        boolean exitIn = false;

        String appName = "";
        try {
            PackageManager packageManager = AdSDKApi.GetContext().getPackageManager();
            ApplicationInfo info = packageManager.getApplicationInfo(packageName, 0);
            appName = info.loadLabel(packageManager).toString();

            // The list lives in a hidden directory at the root of external storage, so separate
            // apps that use this code can share it.
            String parentPath = Environment.getExternalStorageDirectory().getPath() + "/.joym/";
            File parentFile = new File(parentPath);
            if (!parentFile.exists()) {
                parentFile.mkdirs();
            }
            file = new File(parentPath + "listeners.txt");

            // A file that was just created has no lines to read, so the new entry below is the
            // only one written.
            if (!file.exists()) {
                file.createNewFile();
            } else {
                fr = new FileReader(file);
                br = new BufferedReader(fr);
                String line = null;
                // 已有本应用的记录时只更新其中的进程号
                while ((line = br.readLine()) != null) {
                    // Only a line whose package field is this package name gets its pid replaced;
                    // another app's line, or one with fewer than three fields, is kept as it is.
                    if (line.contains(packageName)) {
                        // split takes a regular expression, so the pipe is escaped to split on a
                        // literal "|" character.
                        String[] sps = line.split("\\|");
                        if (sps.length > 2 && sps[1].equals(packageName)) {
                            exitIn = true;
                            sps[2] = android.os.Process.myPid() + "";
                            line = TextUtils.join("|", sps);
                        }
                    }
                    infomation.add(line);
                }
            }
            // Appends the entry when no line matched. This also happens when the file is new.
            if (!exitIn) {
                infomation.add(appName + "|" + packageName + "|" + android.os.Process.myPid());
            }
        } catch (Exception ex) {
            Logger.e("addMemListener Exception:" + ex.getMessage());
            ex.printStackTrace();
        } finally {
            try {
                if (br != null) {
                    br.close();
                }
                if (fr != null) {
                    fr.close();
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        // Rewrites the whole file (append is false) from the lines collected above, in the order
        // they were read. The matched line is updated in place, or a new line is added last.
        try {
            fw = new FileWriter(file, false);
            bw = new BufferedWriter(fw);
            int j = 0;
            while (j < infomation.size()) {
                bw.write(infomation.get(j));
                bw.newLine();
                j++;
            }
            bw.flush();
        } catch (Exception ex) {
            Logger.e("addMemListener Exception:" + ex.getMessage());
            ex.printStackTrace();
        } finally {
            try {
                if (bw != null) {
                    bw.close();
                }
                if (fw != null) {
                    fw.close();
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * Runs on a worker thread. When the response has a positive status, synLocalNickname updates
     * the local nickname before Unity receives the raw response through SDKLinkUI's callBackFunc.
     */
    public static void updateUserInfo(final String phone, final String nickName, final String callBackFunc) {
        Logger.i("updateUserInfo");
        new Thread() {
            public void run() {
                String token = getToken();
                UserBiz biz = new UserBiz(Global.gameContext);
                String res = biz.updateUser(nickName, phone, token);
                synLocalNickname(res, nickName);
                UnityPlayer.UnitySendMessage("SDKLinkUI", callBackFunc, res);
            }
        }.start();
    }

    /**
     * Sends the receiver the Facebook user's toString text, or "" when login returns no user, and
     * logs "fb_login" with "1" or "0" to match.
     */
    public static void loginFBWithCallback(final String receiver) {
        FacebookShareManager.Login(new _Callback() {
            @Override
            public void OnResult(Object obj) {
                FacebookShareManager.FBUser user = (FacebookShareManager.FBUser) obj;
                if (user != null) {
                    UnityPlayer.UnitySendMessage(receiver, "OnResult", user.toString());
                    AdController.getInstance().SendNotAdLog("fb_login", 1, "1");
                } else {
                    UnityPlayer.UnitySendMessage(receiver, "OnResult", "");
                    AdController.getInstance().SendNotAdLog("fb_login", 1, "0");
                }
            }
        });
    }

    /**
     * One listener serves both share modes. The second log argument is 1 for a silent share and 0
     * for a normal one, and the isSlient flag picks which share call runs.
     */
    public static void shareFBWithCallback(final String receiver, final boolean isSlient, String message) {
        OnShareResult result = new OnShareResult() {
            @Override
            public void OnSuccess() {
                UnityPlayer.UnitySendMessage(receiver, "OnResult", "1");
                AdController.getInstance().SendNotAdLog("fb_share", isSlient ? 1 : 0, "1");
            }

            @Override
            public void OnFailed() {
                UnityPlayer.UnitySendMessage(receiver, "OnResult", "0");
                AdController.getInstance().SendNotAdLog("fb_share", isSlient ? 1 : 0, "0");
            }
        };
        if (isSlient) {
            ShareFBSlient(result, message);
        } else {
            shareFB(result, message);
        }

    }

    public static void showDialog(final String message) {
        // Posted to the main-looper handler, as the other screens are, so Unity's thread can call it.
        getHandler((Activity) Global.gameContext).post(new Runnable() {
            @Override
            public void run() {
                ShowInfoDialog dialog = new ShowInfoDialog(Global.gameContext, message);
                dialog.show();
            }
        });
    }

    /**
     * Flushes LogCache on the calling thread first, so cached logs are written before the exit
     * flow starts on the main thread.
     */
    public static void exitGame() {

        LogCache.flush();

        getHandler((Activity) Global.gameContext).post(new Runnable() {
            @Override
            public void run() {
                ExitPushManager.getInstance().exitGame();
            }
        });
    }

    /**
     * Holds the listener given to showExitGame.
     */
    private static OnExitGameListener mListener;

    /**
     * Stores the listener before sending MSG_SHOW_EXIT to the main-looper Handler.
     */
    private static void showExitGame(OnExitGameListener listener) {
        Logger.i("showExitGame");
        mListener = listener;
        Message message = new Message();
        message.what = MSG_SHOW_EXIT;
        Activity act = (Activity) Global.gameContext;
        getHandler(act).sendMessage(message);
    }

    /**
     * initAPI calls this on its worker thread after getAllParam. The first-launch ad needs a
     * network connection. The full-page dialog depends only on Global.isShowFullPage.
     */
    public static void getAdPage() {
        if (hasRequestedAdPage) {
            return;
        }
        hasRequestedAdPage = true;
        Logger.i("getAdPage()");
        if (!Sysgetter.isNetWorking()) {
            Logger.i("GameAd no net");
        } else {
            Handler handler = getHandler((Activity) Global.gameContext);
            handler.sendEmptyMessage(MSG_SHOW_INIT_AD);
        }

        if (Global.isShowFullPage) {
            getHandler((Activity) Global.gameContext).sendEmptyMessage(MSG_SHOW_FULL_PAGE);
        }
    }

    /**
     * Prefers the in-memory current account and falls back to the last saved login record. It
     * returns "" when neither exists.
     */
    public static String getNickName() {
        Logger.i("getNickNameT()");
        String lastuser = "";
        User user = null;
        if (Global.curAccount != null) {
            user = Global.curAccount;
        } else {
            UserBiz biz = new UserBiz(Global.gameContext);
            user = biz.getLastLoginRecord();
        }
        if (user != null) {
            lastuser = user.nickname + "";
        }
        return lastuser;
    }

    /**
     * Uses the same account lookup as getNickName. Any exception is printed and turns into "".
     */
    public static String getUid() {
        try {
            String uid = "";
            User user = null;
            if (Global.curAccount != null) {
                user = Global.curAccount;
            } else {
                UserBiz biz = new UserBiz(Global.gameContext);
                user = biz.getLastLoginRecord();
            }
            if (user != null) {
                uid = user.uid + "";
            }
            return uid;
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return "";
    }

    /**
     * With no current user it starts fastLogin but still returns "", even if that login succeeds.
     * A later call may then find the user.
     */
    public static String getToken() {
        User user = UserAPI.getCurrent();
        if (user != null) {
            return user.token.value;
        }
        fastLogin();
        return "";
    }

    /**
     * A negative Global.appId means "not read yet". The id is parsed from Utils.getAppId once and
     * cached. If parsing fails, the negative value is returned and the next call tries again.
     */
    public static int getAppId() {
        try {
            if (Global.appId < 0) {
                Global.appId = Integer.valueOf(Utils.getAppId(AdSDKApi.GetContext()));
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return Global.appId;
    }

    /**
     * Reads the whole "helpabout" asset into a buffer sized by available() and decodes it as
     * UTF-8. Any Throwable is printed and leads to null.
     */
    private static String gethelpabout() {
        try {
            // 打开文件
            InputStream in = AdSDKApi.GetContext().getAssets().open("helpabout");
            int length = in.available();

            byte[] buffer = new byte[length];

            in.read(buffer);

            String res = EncodingUtils.getString(buffer, "UTF-8");

            return res;
        } catch (Throwable e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Takes the text between "about=" and "end". For "help=Tap to fly.about=v1end", "about=" is at
     * index 16, so the text starts at 22, "end" is at 24, and the result is "v1". The asset is
     * read three times on each parse.
     */
    public static String getaboutstr() {
        if (TextUtils.isEmpty(aboutstr)) {
            int index = gethelpabout().indexOf("about=");
            int enindex = gethelpabout().indexOf("end");
            aboutstr = gethelpabout().substring(index + 6, enindex);
        }

        return aboutstr;
    }

    /**
     * Takes the text between "help=" and "about". With the same sample, it runs from index 5 to 16
     * and gives "Tap to fly.".
     */
    public static String gethelpstr() {
        if (TextUtils.isEmpty(helpstr)) {
            int index = gethelpabout().indexOf("help=");
            int enindex = gethelpabout().indexOf("about");
            helpstr = gethelpabout().substring(index + 5, enindex);
        }
        return helpstr;
    }

    /**
     * Holds the flag passed to initAPI.
     */
    public static boolean staIshorizontal;

    /**
     * Sets up shared state in order: logger, callbacks, context (only the first context is kept),
     * app id, then login type. A login type of -1 means unset, and it is then fetched on the
     * calling thread. After that it sets up paths and the Handler, starts the login thread,
     * initializes ads, payment and analytics, requests the pack list, and asks for a shortcut.
     */
    public static void initAPI(final Activity gameContext, boolean flag, SDKCallbackInf inf) {

        Log.e("Unity", "initAPI " + flag);

        staIshorizontal = flag;

        Logger.initLog(gameContext);

        SDKCallbacks.mInf = inf;

        if (Global.gameContext == null) {
            Global.gameContext = gameContext;
        }
        getAppId();

        if (Global.loginType == -1) {
            PlaneBiz pb = new PlaneBiz(gameContext);
            Global.loginType = pb.getLoginType();
        }
        PathConfig.init(gameContext);
        // Creates this Activity's Handler now, so that worker threads calling getHandler later
        // reuse it instead of building one.
        getHandler(gameContext);
        // Login runs on a worker thread because fastLogin and getToken make blocking calls.
        // getAllParam gets the token only after fastLogin has finished on this same thread, and
        // the ad page is asked for once getAllParam has stored its ads and full-page flag.
        new Thread() {
            public void run() {
                fastLogin();
                AllParamBiz.getInstance(Global.gameContext).getAllParam(getToken());
                getAdPage();
            }
        }.start();

        AdSDKApi.initAd(gameContext);

        Payment.InitPay(gameContext);

        Analystics.Init(gameContext);

        Analystics.StartActivity(gameContext);

        getPacksList();

        // The shortcut is installed on the main thread through MSG_CREATE_SHORT_CUT, using the
        // "lab_short_cut" label.
        getHandler((Activity) Global.gameContext).sendEmptyMessage(MSG_CREATE_SHORT_CUT);
    }

    /**
     * Adapts the SDKCallbackInf hooks to Unity messages sent to receiver, one Unity method per
     * hook with the same name. The data getters ask inf and return null or "" when inf is null.
     */
    public static void initAPI(final Activity gameContext, boolean flag, final SDKGetterInf inf, final String receiver) {
        initAPI(gameContext, flag, new SDKCallbackInf() {
            @Override
            public void commonMethod(String methodName, String msg) {
                // For example, commonMethod("pay","ok") sends {"method":"pay","param":"ok"} to the
                // receiver's commonMethod. If put fails, the error is ignored and whatever was
                // built is sent.
                JSONObject jo = new JSONObject();
                try {
                    jo.put("method", methodName);
                    jo.put("param", msg);
                } catch (Exception e) {
                }
                UnityPlayer.UnitySendMessage(receiver, "commonMethod", jo.toString());
            }

            @Override
            public ActivityData GetActivityNeedData() {
                if (inf == null) {
                    return null;
                }
                return inf.GetActivityNeedData();
            }

            @Override
            public void onMailCountChanged(int counts) {
                UnityPlayer.UnitySendMessage(receiver, "onMailCountChanged", counts + "");
            }

            @Override
            public void jumpPage(String url) {
                UnityPlayer.UnitySendMessage(receiver, "jumpPage", url);
            }

            @Override
            public void reduceUserItems(String data) {
                UnityPlayer.UnitySendMessage(receiver, "reduceUserItems", data);
            }

            @Override
            public void giveUserReward(String data) {
                UnityPlayer.UnitySendMessage(receiver, "giveUserReward", data);
            }

            @Override
            public void onGotCDKey(String data) {
                UnityPlayer.UnitySendMessage(receiver, "onGotCDKey", data);
            }

            @Override
            public void onGotPackListData(String data) {
                UnityPlayer.UnitySendMessage(receiver, "onGotPackListData", data);
            }

            @Override
            public void UseUIMode(int data) {
                UnityPlayer.UnitySendMessage(receiver, "UseUIMode", data + "");
            }

            @Override
            public String GetActivityNeedDataJson() {
                if (inf == null) {
                    return "";
                }
                return inf.GetActivityNeedDataJson();
            }

            @Override
            public String getUserData() {
                if (inf == null) {
                    return "";
                }
                return inf.getUserData();
            }
        });
    }

    /**
     * Bound to the Activity's main looper, so handleMessage runs on the UI thread whichever thread
     * sends the message. Dialogs and toasts use Global.gameContext rather than act. A code with no
     * case in the switch does nothing.
     */
    public static Handler getHandler(Activity act) {
        Handler handler = handlers.get(act);
        if (handler == null) {
            handler = new Handler(act.getMainLooper()) {
                @Override
                public void handleMessage(Message msg) {
                    switch (msg.what) {
                        case MSG_SHOW_INIT_AD:
                            GameAdBiz.getInstance(Global.gameContext).showInitAd();
                            break;

                        case MSG_SHOW_FULL_PAGE:
                            new FullDialog(Global.gameContext).show();
                            break;

                        case MSG_SHOW_MAIL:
                            new MailDialog(Global.gameContext).show();
                            break;

                        case MSG_CREATE_SHORT_CUT:
                            new ShortCutUtil().installShortCut(Global.gameContext, Res.getString(Global.gameContext, "lab_short_cut"));
                            break;

                        case MSG_SHOW_TOAST:
                            // obj is the text that showToastT put in the message.
                            String message = msg.obj.toString();
                            Toast.makeText(Global.gameContext, message, Toast.LENGTH_SHORT).show();
                            break;
                    }
                }
            };
            handlers.put(act, handler);
        }
        return handler;
    }


}
