/*
 * A FrameLayout that passes each system-window inset rectangle to an optional listener before the
 * normal inset handling runs.
 */
package com.veldelin.http;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class FitFrameLayout extends FrameLayout implements FitSystemWindowsHost {
    private Listener listener;

    public FitFrameLayout(Context context) {
        super(context);
    }

    public FitFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setOnFitSystemWindowsListener(Listener listener) {
        this.listener = listener;
    }

    @Override
    protected boolean fitSystemWindows(Rect insets) {
        if (listener != null) {
            listener.onFitSystemWindows(insets);
        }
        // The listener only observes the insets; the result still comes from FrameLayout, so the
        // listener cannot mark them consumed.
        return super.fitSystemWindows(insets);
    }
}
