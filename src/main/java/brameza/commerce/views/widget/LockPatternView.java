/*
 * Nine-cell gesture pad: a touch that enters a cell's circle adds that cell once, in first-touch
 * order, and lines join the chosen cells. Touch handling writes selected, drawing and the finger
 * position, which onDraw() reads. showError() and clearPattern() let the caller mark or wipe the
 * last pattern after onPatternComplete().
 */
package brameza.commerce.views.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * 手势密码九宫格：手指划过的点按顺序连线，抬起时把点的序号（0..8，按行）交给监听者。
 */
public class LockPatternView extends View {

    /**
     * onPatternStart() comes on each finger down. onPatternComplete() comes on finger up, and only
     * if at least one cell was hit.
     */
    public interface OnPatternListener {
        void onPatternStart();

        void onPatternComplete(List<Integer> cells);
    }

    private static final int NORMAL_COLOR = Color.parseColor("#C0C0C0");
    private static final int SELECTED_COLOR = Color.parseColor("#00558B");
    private static final int ERROR_COLOR = Color.parseColor("#E53935");

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final List<Integer> selected = new ArrayList<>();
    private OnPatternListener listener;
    private boolean error;
    /**
     * True from finger down until up or cancel. Only while it is true do move events add cells and
     * the line to the finger get drawn.
     */
    private boolean drawing;
    private float touchX, touchY;

    public LockPatternView(Context context) {
        this(context, null);
    }

    public LockPatternView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnPatternListener(OnPatternListener listener) {
        this.listener = listener;
    }

    /** 把当前图案显示为错误（红色），直到下一次绘制或 clearPattern */
    public void showError() {
        error = true;
        invalidate();
    }

    public void clearPattern() {
        selected.clear();
        error = false;
        drawing = false;
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int w = MeasureSpec.getSize(widthMeasureSpec);
        int h = MeasureSpec.getSize(heightMeasureSpec);
        // Keeps the view square. A height with no limit takes the width, so 600 wide with an
        // unspecified height gives 600 x 600; 600 by 800 also gives 600 x 600. If one side is 0,
        // the other side is used.
        if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.UNSPECIFIED) {
            h = w;
        }
        int size = Math.min(w, h);
        if (size == 0) {
            size = Math.max(w, h);
        }
        setMeasuredDimension(size, size);
    }

    private float cellSize() {
        return Math.min(getWidth(), getHeight()) / 3f;
    }

    private float centerX(int cell) {
        return cellSize() * (cell % 3) + cellSize() / 2;
    }

    private float centerY(int cell) {
        return cellSize() * (cell / 3) + cellSize() / 2;
    }

    private int cellAt(float x, float y) {
        float size = cellSize();
        if (size <= 0) return -1;
        // The hit circle has the same radius as the drawn ring. With a 300 px view, size is 100
        // and cell 4 is centred at (150, 150) with radius 33.3. A touch at (170, 160) gives 400 +
        // 100 = 500 <= 1111, so it hits cell 4.
        float radius = size / 3;
        for (int i = 0; i < 9; i++) {
            float dx = x - centerX(i), dy = y - centerY(i);
            if (dx * dx + dy * dy <= radius * radius) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // A disabled view refuses the whole gesture, leaving it to the parent.
        if (!isEnabled()) return false;
        touchX = event.getX();
        touchY = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                selected.clear();
                error = false;
                drawing = true;
                if (listener != null) listener.onPatternStart();
                addCell(cellAt(touchX, touchY));
                break;
            case MotionEvent.ACTION_MOVE:
                if (drawing) addCell(cellAt(touchX, touchY));
                break;
            case MotionEvent.ACTION_UP:
                if (drawing) {
                    addCell(cellAt(touchX, touchY));
                    drawing = false;
                    if (listener != null && !selected.isEmpty()) {
                        // A copy is passed, so the listener's list survives a later clearPattern()
                        // or a new gesture.
                        listener.onPatternComplete(new ArrayList<>(selected));
                    }
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                clearPattern();
                break;
        }
        invalidate();
        // Returning true for the down event is what makes the later move and up events of the
        // gesture arrive here.
        return true;
    }

    private void addCell(int cell) {
        // -1 (a touch between circles) and cells already chosen are ignored, so each cell appears
        // at most once.
        if (cell >= 0 && !selected.contains(cell)) {
            selected.add(cell);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float size = cellSize();
        if (size <= 0) return;
        int activeColor = error ? ERROR_COLOR : SELECTED_COLOR;
        paint.setStrokeWidth(size / 20);
        // 连线
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(activeColor);
        for (int i = 1; i < selected.size(); i++) {
            canvas.drawLine(centerX(selected.get(i - 1)), centerY(selected.get(i - 1)),
                    centerX(selected.get(i)), centerY(selected.get(i)), paint);
        }
        // While the finger is down, a rubber-band line runs from the last chosen cell to the
        // finger.
        if (drawing && !selected.isEmpty()) {
            int last = selected.get(selected.size() - 1);
            canvas.drawLine(centerX(last), centerY(last), touchX, touchY, paint);
        }
        // 九个点
        for (int i = 0; i < 9; i++) {
            boolean on = selected.contains(i);
            paint.setStyle(Paint.Style.STROKE);
            paint.setColor(on ? activeColor : NORMAL_COLOR);
            canvas.drawCircle(centerX(i), centerY(i), size / 3, paint);
            if (on) {
                paint.setStyle(Paint.Style.FILL);
                canvas.drawCircle(centerX(i), centerY(i), size / 9, paint);
            }
        }
    }
}
