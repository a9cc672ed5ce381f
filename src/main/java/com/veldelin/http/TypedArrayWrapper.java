/*
 * Pairs a TypedArray from obtainStyledAttributes with a TintManager for the same context; callers
 * read drawables through it and call recycle when done.
 */
package com.veldelin.http;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

/**
 * Styled attributes whose drawable resources are loaded through a TintManager.
 */
public class TypedArrayWrapper {
    private final TypedArray array;
    private final TintManager tintManager;

    private TypedArrayWrapper(TypedArray array, TintManager tintManager) {
        this.array = array;
        this.tintManager = tintManager;
    }

    public static TypedArrayWrapper obtain(Context context, AttributeSet set, int[] attrs, int defStyleAttr,
                                           int defStyleRes) {
        return new TypedArrayWrapper(context.obtainStyledAttributes(set, attrs, defStyleAttr, defStyleRes),
                new TintManager(context));
    }

    public Drawable getDrawable(int index) {
        int resId = array.getResourceId(index, 0);
        // A resource reference goes through TintManager and comes back tinted; when getResourceId
        // gives 0, as for an unset attribute, the array's own untinted drawable, or null, is
        // returned.
        return resId != 0 ? tintManager.getDrawable(resId) : array.getDrawable(index);
    }

    public void recycle() {
        array.recycle();
    }

    public TintManager getTintManager() {
        return tintManager;
    }
}
