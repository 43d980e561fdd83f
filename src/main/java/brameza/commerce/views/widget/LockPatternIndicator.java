/*
 * Draws nine small dots in a 3x3 grid, numbered 0..8 row by row, and fills those whose number is
 * in the current list. Only membership counts, not order or repeats.
 */
package brameza.commerce.views.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * 手势密码小图：3x3 小圆点，点亮第一次绘制时选中的点，提示用户再画一遍。
 */
public class LockPatternIndicator extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final List<Integer> cells = new ArrayList<>();

    public LockPatternIndicator(Context context) {
        this(context, null);
    }

    public LockPatternIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setIndicator(List<Integer> pattern) {
        cells.clear();
        // The elements are copied, so later changes to the caller's list do not show until
        // setIndicator() is called again. A null list just clears the dots.
        if (pattern != null) cells.addAll(pattern);
        invalidate();
    }

    public void setDefaultIndicator() {
        cells.clear();
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float size = Math.min(getWidth(), getHeight()) / 3f;
        if (size <= 0) return;
        paint.setStrokeWidth(2);
        for (int i = 0; i < 9; i++) {
            // Cell 5 sits in column 5 % 3 = 2 and row 5 / 3 = 1, so its centre is (2.5 * size, 1.5
            // * size).
            float cx = size * (i % 3) + size / 2, cy = size * (i / 3) + size / 2;
            boolean on = cells.contains(i);
            paint.setStyle(on ? Paint.Style.FILL : Paint.Style.STROKE);
            paint.setColor(on ? Color.parseColor("#00558B") : Color.parseColor("#C0C0C0"));
            canvas.drawCircle(cx, cy, size / 4, paint);
        }
    }
}
