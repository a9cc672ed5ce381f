/*
 * Robolectric tests for custom views. WaveView is measured from its image drawable plus padding,
 * and each frame fills the image's shape upward from the bottom in the wave colour. FitFrameLayout
 * and FitLinearLayout pass system window insets to a listener and take them as padding.
 * TintCheckedTextView tints its check mark with the theme's normal or activated control colour
 * according to its checked state, whether the check mark comes from XML or from code.
 */
package com.veldelin.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Insets;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowInsets;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ViewsTest {
    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Builds a WaveView from a synthetic attribute set. The image is always the platform star
     * drawable, and the wave colour attribute is added only when one is passed in.
     */
    private WaveView inflateWave(String color) {
        Robolectric.AttributeSetBuilder attrs = Robolectric.buildAttributeSet()
                .addAttribute(R.attr.mv_originalImg, "@android:drawable/star_big_on");
        if (color != null) {
            attrs.addAttribute(R.attr.mv_ultimateColor, color);
        }
        return new WaveView(context, attrs.build());
    }

    /**
     * Draws the view once onto a new, fully transparent bitmap; each call renders one frame.
     */
    private static Bitmap draw(View view, int width, int height) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    @Test
    public void waveViewFillsTheImageShapeWithTheWaveColourFromTheBottom() {
        WaveView view = inflateWave("#ff00ff00");
        Drawable star = context.getDrawable(android.R.drawable.star_big_on);
        view.setPadding(3, 4, 5, 6);
        view.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        // An unspecified size gives the drawable's size plus padding: 3+5=8 wider and 4+6=10
        // taller.
        assertEquals(star.getIntrinsicWidth() + 8, view.getMeasuredWidth());
        assertEquals(star.getIntrinsicHeight() + 10, view.getMeasuredHeight());
        // An exact size from the parent is kept as it is, padding included.
        view.measure(View.MeasureSpec.makeMeasureSpec(40, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(60, View.MeasureSpec.EXACTLY));
        assertEquals(40, view.getMeasuredWidth());
        assertEquals(60, view.getMeasuredHeight());

        // A 20x40 all-red bitmap replaces the XML image; with padding 3,4,5,6 it fills a 28x50
        // canvas exactly.
        Bitmap image = Bitmap.createBitmap(20, 40, Bitmap.Config.ARGB_8888);
        image.eraseColor(Color.RED);
        view.setOriginalBitmap(image);
        view.start();
        Bitmap frame = null;
        for (int i = 0; i < 10; i++) {
            frame = draw(view, 28, 50);
        }
        // After ten frames the wave line is 20 px up: the bottom is wave colour, the top image.
        assertEquals(Color.GREEN, frame.getPixel(3 + 10, 4 + 39));
        // x 3+10 is column 10 of the image once the left padding is added; y 4+39 is its bottom
        // row and y 4 its top row.
        assertEquals(Color.RED, frame.getPixel(3 + 10, 4));
        // (1,1) lies in the padding, outside the image shape, so it stays transparent.
        assertEquals(Color.TRANSPARENT, frame.getPixel(1, 1));

        // The new colour shows on the next draw. After stop, the image's row 20 draws red, so the
        // fill no longer reaches that row.
        view.setUltimateColor(Color.BLUE);
        view.stop();
        frame = draw(view, 28, 50);
        assertEquals(Color.BLUE, frame.getPixel(3 + 10, 4 + 39));
        assertEquals(Color.RED, frame.getPixel(3 + 10, 4 + 20));
    }

    @Test
    public void waveViewWithoutAnImageThrows() {
        // Built without attributes, the view has no image, and the constructor throws a
        // RuntimeException.
        assertThrows(RuntimeException.class, () -> new WaveView(context));
    }

    @Test
    public void fitLayoutsReportTheInsetsThenApplyThem() {
        // Both layouts are driven through the shared FitSystemWindowsHost listener interface.
        ViewGroup[] layouts = {new FitFrameLayout(context), new FitLinearLayout(context)};
        for (ViewGroup layout : layouts) {
            Rect[] seen = new Rect[1];
            ((FitSystemWindowsHost) layout).setOnFitSystemWindowsListener(insets -> seen[0] = new Rect(insets));
            // With fitsSystemWindows on, the insets 1,2,3,4 are passed to the listener as a Rect
            // and also become left, top, right and bottom padding.
            layout.setFitsSystemWindows(true);
            layout.dispatchApplyWindowInsets(new WindowInsets.Builder()
                    .setSystemWindowInsets(Insets.of(1, 2, 3, 4)).build());
            assertEquals(new Rect(1, 2, 3, 4), seen[0]);
            assertEquals(1, layout.getPaddingLeft());
            assertEquals(4, layout.getPaddingBottom());
        }
    }

    /**
     * Renders the drawable at its own size and returns its centre pixel, which shows the tint
     * applied to the check mark.
     */
    private static int centrePixel(Drawable drawable) {
        Bitmap bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(),
                Bitmap.Config.ARGB_8888);
        drawable.setBounds(0, 0, bitmap.getWidth(), bitmap.getHeight());
        drawable.draw(new Canvas(bitmap));
        return bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
    }

    @Test
    public void tintCheckedTextViewTintsItsCheckMarkWithTheThemeControlColours() {
        // Reads the theme's normal and activated control colours. They must differ, or the checked
        // and unchecked comparisons below would prove nothing.
        TypedArray theme = context.obtainStyledAttributes(
                new int[]{android.R.attr.colorControlNormal, android.R.attr.colorControlActivated});
        int normal = theme.getColor(0, 0);
        int activated = theme.getColor(1, 0);
        theme.recycle();
        assertNotEquals(normal, activated);

        // A check mark set through an XML attribute must be tinted the same way as one set from
        // code.
        AttributeSet attrs = Robolectric.buildAttributeSet()
                .addAttribute(android.R.attr.checkMark, "@android:drawable/star_big_on").build();
        TintCheckedTextView fromXml = new TintCheckedTextView(context, attrs);
        TintCheckedTextView fromCode = new TintCheckedTextView(context);
        fromCode.setCheckMarkDrawable(android.R.drawable.star_big_on);
        for (TintCheckedTextView view : new TintCheckedTextView[]{fromXml, fromCode}) {
            view.setChecked(true);
            // Alpha is forced to ff on both sides, so only the RGB of the tinted centre pixel is
            // compared.
            assertEquals(activated | 0xff000000, centrePixel(view.getCheckMarkDrawable()) | 0xff000000);
            view.setChecked(false);
            assertEquals(normal | 0xff000000, centrePixel(view.getCheckMarkDrawable()) | 0xff000000);
        }
        // A resource id of 0 removes the check mark.
        fromCode.setCheckMarkDrawable(0);
        assertNull(fromCode.getCheckMarkDrawable());
    }
}
