/*
 * A CheckedTextView whose check-mark drawable can be loaded through a TintManager. When
 * TintManager.ENABLED is set, the constructor reads the checkMark attribute through
 * TypedArrayWrapper, applies it and keeps the wrapper's TintManager; later resource-id calls to
 * setCheckMarkDrawable then resolve drawables through that manager instead of the platform.
 */
package com.veldelin.http;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.CheckedTextView;

import androidx.annotation.DrawableRes;

public class TintCheckedTextView extends CheckedTextView {

    /**
     * Holds a single attribute, so index 0 of the obtained array is the check mark.
     */
    private static final int[] CHECK_MARK_ATTRS = {
            android.R.attr.checkMark
    };

    private TintManager tintManager;

    public TintCheckedTextView(Context context) {
        this(context, null);
    }

    public TintCheckedTextView(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.checkedTextViewStyle);
    }

    public TintCheckedTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // Until tintManager is assigned at the end of this block, including calls made from the
        // superclass constructor, resource-id check marks go straight to the platform.
        if (TintManager.ENABLED) {
            TypedArrayWrapper a = TypedArrayWrapper.obtain(getContext(), attrs, CHECK_MARK_ATTRS, defStyle, 0);
            setCheckMarkDrawable(a.getDrawable(0));
            a.recycle();
            tintManager = a.getTintManager();
        }
    }

    @Override
    public void setCheckMarkDrawable(@DrawableRes int resid) {
        // Resolves the id through the tint manager and passes the drawable to the Drawable
        // overload, so it doesn't loop back into this method.
        if (tintManager != null) {
            setCheckMarkDrawable(tintManager.getDrawable(resid));
        } else {
            super.setCheckMarkDrawable(resid);
        }
    }
}
