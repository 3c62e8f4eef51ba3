/*
 * Part of the ad networks' stand-ins (AppLovin, IronSource, Mobvista, Unity Ads, Vungle): what a
 * full-screen ad puts on screen instead of the network's creative, a dialog with a text naming the network and the ad's id, and a close button. A video
 * counts as watched to the end once it has been on screen VIDEO_MILLIS.
 */
package placeholder;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

public final class AdPlaceholder {

    /** How long a placeholder video must stay on screen to count as watched to the end. */
    public static final long VIDEO_MILLIS = 3000;

    public interface Listener {
        void onShown();

        void onClosed(long shownMillis);
    }

    /**
     * On the main looper: shows the dialog and tells onShown; its close button dismisses it and
     * tells onClosed how long it was on screen.
     */
    public static void show(final Context context, final String text, final Listener listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                final Dialog dialog = new Dialog(context, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
                final long shownAt = SystemClock.uptimeMillis();
                LinearLayout layout = new LinearLayout(context);
                layout.setOrientation(LinearLayout.VERTICAL);
                TextView label = new TextView(context);
                label.setText(text);
                label.setGravity(Gravity.CENTER);
                label.setBackgroundColor(Color.DKGRAY);
                label.setTextColor(Color.WHITE);
                layout.addView(label, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
                Button close = new Button(context);
                close.setText("Close");
                close.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                        System.out.println("[ad] " + text.replace('\n', ' ') + " closed");
                        listener.onClosed(SystemClock.uptimeMillis() - shownAt);
                    }
                });
                layout.addView(close);
                dialog.setContentView(layout);
                dialog.setCancelable(false);
                dialog.show();
                System.out.println("[ad] " + text.replace('\n', ' ') + " shown");
                listener.onShown();
            }
        });
    }
}
