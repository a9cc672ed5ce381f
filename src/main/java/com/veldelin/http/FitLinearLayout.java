/*
 * A LinearLayout that passes each system-window inset rectangle to an optional listener before the
 * normal inset handling runs.
 */
package com.veldelin.http;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class FitLinearLayout extends LinearLayout implements FitSystemWindowsHost {
    private Listener listener;

    public FitLinearLayout(Context context) {
        super(context);
    }

    public FitLinearLayout(Context context, AttributeSet attrs) {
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
        // The listener only observes the insets; the result still comes from LinearLayout, so the
        // listener cannot mark them consumed.
        return super.fitSystemWindows(insets);
    }
}
