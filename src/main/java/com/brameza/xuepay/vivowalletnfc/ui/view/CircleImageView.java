/*
 * Draws its image clipped to a circle or, in round mode, to a rounded rectangle, by painting with
 * a BitmapShader instead of drawing the drawable directly. The mode and corner radius come from
 * XML attributes or from setType and setBorderRadius. In circle mode, onMeasure forces a square
 * view and sets the radius that onDraw and updateShader rely on. In round mode, onSizeChanged
 * builds the rectangle that onDraw fills. The shader and its scale are rebuilt from the current
 * drawable on every draw.
 */
package com.brameza.xuepay.vivowalletnfc.ui.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.support.annotation.Nullable;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;
import android.util.TypedValue;

import com.brameza.xuepay.vivowalletnfc.R;

public class CircleImageView extends AppCompatImageView {
    private static final int TYPE_CIRCLE = 0;
    private static final int TYPE_ROUND = 1;

    private static int sharedValueOne = 0;
    private static int sharedValueTwo = 0;
    private RectF rect;
    private int radius;
    private Matrix matrix = new Matrix();
    private Paint paint = new Paint();
    private int size;
    private int borderRadius;
    private int type;
    private BitmapShader shader;

    public CircleImageView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);

        paint.setAntiAlias(true);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CircleImageView);
        // The XML value is read as pixels and defaults to 10 dp converted to pixels, whereas
        // setBorderRadius takes dp.
        borderRadius = a.getDimensionPixelOffset(R.styleable.CircleImageView_borderRadius, (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, getResources().getDisplayMetrics()));
        // 0 means circle and 1 means round, matching TYPE_CIRCLE and TYPE_ROUND. Other values are
        // not checked here, and onDraw treats any value other than round as a circle.
        type = a.getInt(R.styleable.CircleImageView_type, 0);
        a.recycle();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (type == TYPE_CIRCLE) {
            // A 300 by 200 measurement becomes 200 by 200 with radius 100, so the circle drawn at
            // (radius, radius) is centred.
            size = Math.min(getMeasuredWidth(), getMeasuredHeight());
            radius = size / 2;
            setMeasuredDimension(size, size);
        }
    }

    private void updateShader() {
        Drawable drawable = getDrawable();
        if (drawable == null) {
            return;
        }
        Bitmap b = toBitmap(drawable);
        // CLAMP repeats the edge pixels wherever the scaled bitmap is smaller than the area being
        // drawn.
        shader = new BitmapShader(b, BitmapShader.TileMode.CLAMP, BitmapShader.TileMode.CLAMP);
        float scale = 1.0f;
        if (type == TYPE_CIRCLE) {
            int bSize = Math.min(b.getWidth(), b.getHeight());
            // The shorter bitmap side is scaled to the diameter. A 400 by 300 bitmap in a
            // 200-pixel view gets 200/300, about 0.67, and becomes about 267 by 200. No
            // translation is applied, so the image is anchored at the top-left rather than
            // centred.
            scale = size * 1.0f / bSize;
        } else if (type == TYPE_ROUND) {
            // Takes the larger of the two ratios so the bitmap covers the whole view in both
            // directions, again without centring.
            scale = Math.max(getWidth() * 1.0f / b.getWidth(), getHeight() * 1.0f / b.getHeight());
        }
        matrix.setScale(scale, scale);
        shader.setLocalMatrix(matrix);
        paint.setShader(shader);
    }

    private Bitmap toBitmap(Drawable d) {
        if (d instanceof BitmapDrawable) {
            return ((BitmapDrawable) d).getBitmap();
        }
        // Other drawables are rasterized at their intrinsic size into a new ARGB bitmap every
        // time, since onDraw calls this on each frame.
        int w = d.getIntrinsicWidth(), h = d.getIntrinsicHeight();
        Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(b);
        d.setBounds(0, 0, w, h);
        d.draw(canvas);
        return b;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // With no drawable nothing is drawn, not even a fill.
        if (getDrawable() == null) {
            return;
        }
        updateShader();
        if (type == TYPE_ROUND) {
            canvas.drawRoundRect(rect, borderRadius, borderRadius, paint);
        } else {
            canvas.drawCircle(radius, radius, radius, paint);
        }

    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (type == TYPE_ROUND) {
            rect = new RectF(0, 0, getWidth(), getHeight());
        }
    }

    public void setBorderRadius(int borderRadius) {
        // The argument is in dp. Comparing after conversion avoids a redraw when the pixel value
        // has not changed.
        int pxVal = dpToPx(borderRadius);
        if (this.borderRadius != pxVal) {
            this.borderRadius = pxVal;
            invalidate();
        }
    }

    public void setType(int type) {
        if (this.type != type) {
            this.type = type;
            // Unknown types fall back to circle. requestLayout makes onMeasure run again, so the
            // square sizing is applied or dropped.
            if (this.type != TYPE_ROUND && this.type != TYPE_CIRCLE) {
                this.type = TYPE_CIRCLE;
            }
            requestLayout();
        }
    }

    public int dpToPx(int dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics());
    }

}
