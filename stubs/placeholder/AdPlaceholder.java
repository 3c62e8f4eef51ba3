/*
 * Part of the ad networks' stand-ins: what an ad puts on screen instead of the network's creative,
 * a text naming the network and the ad's id, shown full screen in a dialog with a close button
 * (AppLovin, IronSource, Mobvista, Unity Ads and Vungle through show; Google and Facebook build
 * their own clicks and banners on label and dialog). A video counts as watched to the end once it
 * has been on screen VIDEO_MILLIS.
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
                final long shownAt = SystemClock.uptimeMillis();
                dialog(context, label(context, text, Color.DKGRAY), new Runnable() {
                    @Override
                    public void run() {
                        System.out.println("[ad] " + text.replace('\n', ' ') + " closed");
                        listener.onClosed(SystemClock.uptimeMillis() - shownAt);
                    }
                });
                System.out.println("[ad] " + text.replace('\n', ' ') + " shown");
                listener.onShown();
            }
        });
    }

    /** The placeholder's text, centred, white on the background colour. */
    public static TextView label(Context context, String text, int background) {
        TextView view = new TextView(context);
        view.setText(text);
        view.setGravity(Gravity.CENTER);
        view.setBackgroundColor(background);
        view.setTextColor(Color.WHITE);
        return view;
    }

    /** Shows a full-screen dialog with the body above a close button that dismisses it and runs onClose. */
    public static void dialog(Context context, View body, final Runnable onClose) {
        final Dialog dialog = new Dialog(context, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.addView(body, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        Button close = new Button(context);
        close.setText("Close");
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                onClose.run();
            }
        });
        layout.addView(close);
        dialog.setContentView(layout);
        dialog.setCancelable(false);
        dialog.show();
    }
}
