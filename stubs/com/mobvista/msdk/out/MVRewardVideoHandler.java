/*
 * Stand-in for Mobvista's rewarded video handler. The ad network is not rebuilt: load succeeds
 * once the SDK is initialised and the unit id is not empty, else it fails; show puts a full-screen
 * placeholder naming the unit on screen and reports shown, then on its close button closed, as a
 * complete view (reward named by the reward id, amount one) once on screen
 * AdPlaceholder.VIDEO_MILLIS. Each load shows once. Callbacks come on the main looper.
 */
package com.mobvista.msdk.out;

import placeholder.AdPlaceholder;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

public class MVRewardVideoHandler {

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Context context;
    private final String unitId;
    private RewardVideoListener listener;
    private boolean loaded;

    public MVRewardVideoHandler(Context context, String unitId) {
        this.context = context;
        this.unitId = unitId;
    }

    public void setRewardVideoListener(RewardVideoListener listener) {
        this.listener = listener;
    }

    public void load() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (!MobVistaSDKFactory.inited) {
                    listener.onVideoLoadFail("sdk not initialised");
                } else if (TextUtils.isEmpty(unitId)) {
                    listener.onVideoLoadFail("empty unit id");
                } else {
                    loaded = true;
                    listener.onVideoLoadSuccess(unitId);
                }
            }
        });
    }

    public boolean isReady() {
        return loaded;
    }

    public void show(final String rewardId, String userId) {
        if (!loaded) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    listener.onShowFail("no video loaded");
                }
            });
            return;
        }
        loaded = false;
        AdPlaceholder.show(context, "Mobvista rewarded video\nunit " + unitId, new AdPlaceholder.Listener() {
            @Override
            public void onShown() {
                listener.onAdShow();
            }

            @Override
            public void onClosed(long shownMillis) {
                boolean completeView = shownMillis >= AdPlaceholder.VIDEO_MILLIS;
                listener.onAdClose(completeView, rewardId, completeView ? 1 : 0);
            }
        });
    }
}
