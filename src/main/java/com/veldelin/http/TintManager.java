/*
 * getDrawable reads both control colours from the context's theme on every call, builds a
 * two-state list, and sets it on a mutated drawable; TypedArrayWrapper sends resource-id drawables
 * here.
 */
package com.veldelin.http;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;

/**
 * Loads drawables tinted with the theme's control colours: colorControlActivated when checked,
 * colorControlNormal otherwise.
 */
public class TintManager {
    public static final boolean ENABLED = true;

    // Sorted by attribute id, as obtainStyledAttributes expects.
    private static final int[] CONTROL_COLOR_ATTRS = {
            android.R.attr.colorControlNormal, android.R.attr.colorControlActivated
    };

    private final Context context;

    public TintManager(Context context) {
        this.context = context;
    }

    /** Returns null for resource id 0, as CheckedTextView takes 0 to mean no drawable. */
    public Drawable getDrawable(int resId) {
        if (resId == 0) {
            return null;
        }
        TypedArray a = context.obtainStyledAttributes(CONTROL_COLOR_ATTRS);
        // State lists match from the top, so the checked state comes first and the empty set
        // catches the rest; index 1 is colorControlActivated, index 0 is colorControlNormal, and
        // an unset attribute gives colour 0.
        ColorStateList tint = new ColorStateList(
                new int[][]{{android.R.attr.state_checked}, {}},
                new int[]{a.getColor(1, 0), a.getColor(0, 0)});
        a.recycle();
        // mutate gives this drawable its own state, so the tint does not spread to other drawables
        // loaded from the same resource.
        Drawable drawable = context.getDrawable(resId).mutate();
        drawable.setTintList(tint);
        return drawable;
    }
}
