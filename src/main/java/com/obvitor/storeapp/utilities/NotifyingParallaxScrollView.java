/*
 * Forwards each scroll change to at most one listener, after the ScrollView base class has handled
 * it; with no listener set, it behaves as a plain ScrollView.
 */
package com.obvitor.storeapp.utilities;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * A ScrollView that reports every scroll change to a listener, which ProductActivity uses to fade
 * its toolbar and move the header image.
 */
public class NotifyingParallaxScrollView extends ScrollView {

    public interface OnScrollChangedListener {
        void onScrollChanged(ScrollView who, int l, int t, int oldl, int oldt);
    }

    private OnScrollChangedListener mOnScrollChangedListener;

    public NotifyingParallaxScrollView(Context context) {
        super(context);
    }

    public NotifyingParallaxScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NotifyingParallaxScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        // Super runs first so the base class has applied the new offsets before the listener reads
        // them; t and oldt are the new and old vertical positions.
        super.onScrollChanged(l, t, oldl, oldt);
        if (mOnScrollChangedListener != null) {
            mOnScrollChangedListener.onScrollChanged(this, l, t, oldl, oldt);
        }
    }

    /**
     * Replaces any earlier listener; null stops the callbacks.
     */
    public void setOnScrollChangedListener(OnScrollChangedListener listener) {
        mOnScrollChangedListener = listener;
    }
}
