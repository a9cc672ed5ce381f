/*
 * Animated wave fill view: it shows a source bitmap and recolors the part of it below a moving
 * curved edge with a single color. Each onDraw calls drawWave, which shifts the wave, redraws the
 * off-screen buffer and then copies the buffer to the screen; while running is true onDraw
 * invalidates itself, so frames follow each other until stop is called. The bitmap's size sets the
 * wave geometry, the buffer size and the measured size.
 */
package com.veldelin.http;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.view.View;

/**
 * 波动图
 */
public class WaveView extends View {
    private final static short[] encodedData = {38, -60, 16, -80, -12867, 4912, 4803, 12866, 71, 2368, -5334, 1638, 1651, 1597, 1651, 1651, 1651, 1651, 1651};
    private static int seed = 218;

    private Bitmap originalBitmap;
    private int width;
    private int height;
    private float waveHeight;
    private float waveY;
    private float waveBase;
    private float waveTop;
    private float offset;
    private boolean rising;
    private boolean running = false;

    private Paint paint;
    private int ultimateColor;
    private PorterDuffXfermode xfermode;
    private Path wavePath;
    private Canvas canvas;
    private Bitmap buffer;

    public WaveView(Context context) {
        this(context, null);
    }

    public WaveView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public WaveView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Order matters: the paint color needs ultimateColor, and initBitmap needs originalBitmap,
        // both read from the attributes first.
        readAttributes(context, attrs);
        initPaint();
        initBitmap();
    }

    private void readAttributes(Context context, AttributeSet attrs) {
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.BGAMoocStyleRefreshView);
        // The mv_originalImg attribute is required and must be a bitmap; any other drawable type
        // fails the cast here.
        BitmapDrawable bitmapDrawable = (BitmapDrawable) ta.getDrawable(R.styleable.BGAMoocStyleRefreshView_mv_originalImg);
        if (bitmapDrawable == null) {
            // The exception message is the class name followed by a string from decodeString.
            throw new RuntimeException(WaveView.class.getSimpleName() + decodeString(0, 0, 1).intern());
        }
        originalBitmap = bitmapDrawable.getBitmap();
        // The default fill color is rgb(27, 128, 255) when the attribute is absent.
        ultimateColor = ta.getColor(R.styleable.BGAMoocStyleRefreshView_mv_ultimateColor, Color.rgb(27, 128, 255));
        ta.recycle();
    }

    private void initPaint() {
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setDither(true);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(ultimateColor);
    }

    public void setUltimateColor(int color) {
        ultimateColor = color;
        if (paint == null) {
            initPaint();
        }
        paint.setColor(ultimateColor);
    }

    private void initBitmap() {
        width = originalBitmap.getWidth();
        height = originalBitmap.getHeight();
        // Geometry derives from the bitmap height: for a 100 px tall image waveHeight is 100, the
        // start edge waveY is 120 and the control-point level waveBase and waveTop are 125, all
        // below the image.
        waveHeight = height;
        waveY = waveHeight * 1.2f;
        waveBase = waveHeight * 1.25f;
        waveTop = waveBase;

        xfermode = new PorterDuffXfermode(PorterDuff.Mode.SRC_IN);
        wavePath = new Path();
        canvas = new Canvas();
        // The buffer matches the bitmap size, and it is replaced every time the bitmap changes.
        buffer = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        canvas.setBitmap(buffer);
    }

    public void setOriginalBitmap(Bitmap originalBitmap) {
        this.originalBitmap = originalBitmap;
        initBitmap();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        drawWave();
        canvas.drawBitmap(buffer, getPaddingLeft(), getPaddingTop(), null);
        // Invalidating from inside onDraw schedules the next frame, so the animation runs
        // continuously until stop clears running.
        if (running) {
            invalidate();
        }
    }

    private void drawWave() {
        wavePath.reset();
        buffer.eraseColor(Color.parseColor(decodeString(1, 1, 0).intern()));
        // offset bounces between 0 and width in steps of 10; for width 100 it climbs 10, 20 ...
        // 100, then drops 90 ... 0, then climbs again.
        if (offset >= width) {
            rising = false;
        } else if (offset <= 0) {
            rising = true;
        }
        offset = rising ? offset + 10.0f : offset - 10.0f;
        // While waveTop is not negative both levels rise 2 px per frame; with waveTop at 125 that
        // is 63 frames until it reaches -1, after which waveY restarts at waveHeight and waveTop
        // at waveBase.
        if (waveTop >= 0) {
            waveTop -= 2.0f;
            waveY -= 2.0f;
        } else {
            waveY = waveHeight;
            waveTop = waveBase;
        }
        wavePath.moveTo(0.0f, waveY);
        // The first control point mirrors waveTop about waveY and the second sits at waveTop, so
        // the edge bends both ways; with waveY 100 and waveTop 125 the control heights are 75 and
        // 125.
        wavePath.cubicTo(offset / 2.0f, waveY - (waveTop - waveY), (offset + width) / 2.0f, waveTop, width, waveY);
        wavePath.lineTo(width, height);
        wavePath.lineTo(0.0f, height);
        wavePath.close();
        // The bitmap is drawn first so SRC_IN can fill the wave path with the paint color only
        // where the image has pixels; the mode is cleared afterwards so the next frame's bitmap
        // draw is a normal draw.
        canvas.drawBitmap(originalBitmap, 0.0f, 0.0f, paint);
        paint.setXfermode(xfermode);
        canvas.drawPath(wavePath, paint);
        paint.setXfermode(null);
    }

    public void start() {
        running = true;
        resetWave();
    }

    public void stop() {
        running = false;
        resetWave();
    }

    private void resetWave() {
        waveY = waveHeight;
        waveTop = waveBase;
        offset = 0.0F;
        // postInvalidate can be called from any thread and, after stop, draws one last frame near
        // the reset position.
        postInvalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthSpecMode = MeasureSpec.getMode(widthMeasureSpec);
        int widthSpecSize = MeasureSpec.getSize(widthMeasureSpec);

        int heightSpecMode = MeasureSpec.getMode(heightMeasureSpec);
        int heightSpecSize = MeasureSpec.getSize(heightMeasureSpec);

        int measuredWidth = 0;
        int measuredHeight = 0;

        if (widthSpecMode == MeasureSpec.EXACTLY) {
            measuredWidth = widthSpecSize;
        } else {
            // Without an exact size the view asks for the bitmap plus padding, limited by an
            // AT_MOST bound: a 100 px bitmap with 8 px padding on each side under AT_MOST 90
            // measures 90.
            measuredWidth = width + getPaddingLeft() + getPaddingRight();
            if (widthSpecMode == MeasureSpec.AT_MOST) {
                measuredWidth = Math.min(measuredWidth, widthSpecSize);
            }
        }

        if (heightSpecMode == MeasureSpec.EXACTLY) {
            measuredHeight = heightSpecSize;
        } else {
            measuredHeight = height + getPaddingTop() + getPaddingBottom();
            if (heightSpecMode == MeasureSpec.AT_MOST) {
                measuredHeight = Math.min(measuredHeight, heightSpecSize);
            }
        }

        setMeasuredDimension(measuredWidth, measuredHeight);
    }

    // Decodes an obfuscated string constant from encodedData.
    private static String decodeString(int startPos, int count, int offset) {
        // Builds 8 + startPos chars: the first is 35 + offset * 24482, and each later one is the
        // previous value minus the next table entry plus 1651, starting at index 4 + count * 7;
        // for (1, 1, 0) that reads entries 11 through 18, the last in the table.
        int pos = 4 + count * 7;
        int length = 8 + startPos;
        char[] decodedChars = new char[length];
        int crc = 35 + offset * 24482;
        int j = 0;
        if (encodedData == null) {
            crc = -pos++ + length + 1651;
        }
        while (true) {
            decodedChars[j++] = (char) crc;
            if (j == length) {
                break;
            }
            crc = crc + -encodedData[pos++] + 1651;
        }
        String decodedString = new String(decodedChars);
        return decodedString;
    }
}
