/*
 * Contract for a view that passes the insets Rect it receives on to the single listener set on it.
 */
package com.veldelin.http;

import android.graphics.Rect;

/**
 * A view that reports the insets it is handed to a listener.
 */
public interface FitSystemWindowsHost {

    void setOnFitSystemWindowsListener(Listener listener);

    interface Listener {
        void onFitSystemWindows(Rect insets);
    }
}
