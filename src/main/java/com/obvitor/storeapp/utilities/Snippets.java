package com.obvitor.storeapp.utilities;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.PorterDuff;
import android.support.v4.view.ViewCompat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * Static helpers shared by every screen: the app's SharedPreferences store, the network check,
 * the fade and slide animations, dp conversion, the app font and icon tinting.
 */
public class Snippets {

    /**
     * Distance in dp that showSlideUp moves a view while it fades.
     */
    private static final float SLIDE_DISTANCE_DP = 60;
    private static final int SLIDE_DURATION_MS = 400;

    /**
     * Returns Constants.FALSE when nothing is stored under the key, which is what callers test for.
     */
    public static String getSP(String key) {
        SharedPreferences sp = AppController.applicationContext.getSharedPreferences(Constants.SP_FILE_NAME_BASE, Context.MODE_PRIVATE);
        return sp.getString(key, Constants.FALSE);
    }

    /**
     * A null value removes the key, so a later getSP gives Constants.FALSE again.
     */
    public static void setSP(String key, String value) {
        SharedPreferences sp = AppController.applicationContext.getSharedPreferences(Constants.SP_FILE_NAME_BASE, Context.MODE_PRIVATE);
        sp.edit().putString(key, value).apply();
    }

    /**
     * AppController.isNetworkAvailable: only whether the active network is connected.
     */
    public static boolean isOnline(Context context) {
        return AppController.isNetworkAvailable();
    }

    /**
     * Fades a view in (VISIBLE, alpha to 1) or out (alpha to 0, then GONE). Callers test
     * getVisibility() and getAlpha() == 1 afterwards, so the end action always sets the final
     * state, and a new call cancels the previous animation of the view together with its end
     * action. A view that is not attached to a window gets the final state at once.
     */
    public static void showFade(final View v, boolean show, int durationMs) {
        if (v == null) {
            return;
        }
        v.animate().cancel();
        if (show) {
            if (v.getVisibility() != View.VISIBLE) {
                v.setAlpha(0);
                v.setVisibility(View.VISIBLE);
            }
            if (durationMs <= 0 || !ViewCompat.isAttachedToWindow(v)) {
                v.setAlpha(1);
                return;
            }
            v.animate().alpha(1).setDuration(durationMs).withEndAction(new Runnable() {
                @Override
                public void run() {
                    v.setAlpha(1);
                    v.setVisibility(View.VISIBLE);
                }
            });
        } else {
            if (v.getVisibility() != View.VISIBLE || durationMs <= 0 || !ViewCompat.isAttachedToWindow(v)) {
                hideNow(v);
                return;
            }
            v.animate().alpha(0).setDuration(durationMs).withEndAction(new Runnable() {
                @Override
                public void run() {
                    hideNow(v);
                }
            });
        }
    }

    /**
     * Slides a view up from below while fading it in, or down while fading it out. The end state
     * follows the same rule as showFade: VISIBLE with alpha 1, or GONE.
     */
    public static void showSlideUp(final View v, boolean show, Context context) {
        if (v == null) {
            return;
        }
        v.animate().cancel();
        float distance = dpToPixels(context, SLIDE_DISTANCE_DP);
        if (show) {
            if (v.getVisibility() != View.VISIBLE) {
                v.setAlpha(0);
                v.setTranslationY(distance);
                v.setVisibility(View.VISIBLE);
            }
            if (!ViewCompat.isAttachedToWindow(v)) {
                v.setAlpha(1);
                v.setTranslationY(0);
                return;
            }
            v.animate().alpha(1).translationY(0).setDuration(SLIDE_DURATION_MS).withEndAction(new Runnable() {
                @Override
                public void run() {
                    v.setAlpha(1);
                    v.setTranslationY(0);
                    v.setVisibility(View.VISIBLE);
                }
            });
        } else {
            if (v.getVisibility() != View.VISIBLE || !ViewCompat.isAttachedToWindow(v)) {
                hideNow(v);
                return;
            }
            v.animate().alpha(0).translationY(distance).setDuration(SLIDE_DURATION_MS).withEndAction(new Runnable() {
                @Override
                public void run() {
                    hideNow(v);
                }
            });
        }
    }

    /**
     * GONE at alpha 0, as the layouts hide the steps that callers tell apart by their alpha; the
     * translation is reset.
     */
    private static void hideNow(View v) {
        v.setVisibility(View.GONE);
        v.setTranslationY(0);
        v.setAlpha(0);
    }

    public static int dpToPixels(Context context, float dp) {
        float density = context.getResources().getDisplayMetrics().density;
        return Math.round(dp * density);
    }

    /**
     * Applies AppController.Fontiran to every TextView under root (Buttons and EditTexts
     * included).
     */
    public static void setFontForActivity(View root) {
        if (root == null) {
            return;
        }
        if (root instanceof TextView) {
            ((TextView) root).setTypeface(AppController.Fontiran);
        } else if (root instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) root;
            for (int i = 0; i < group.getChildCount(); i++) {
                setFontForActivity(group.getChildAt(i));
            }
        }
    }

    /**
     * Tints the image of v with color.
     */
    public static void setColorFilter(int color, ImageView v) {
        if (v == null) {
            return;
        }
        v.setColorFilter(color, PorterDuff.Mode.SRC_IN);
    }
}
