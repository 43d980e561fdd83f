/*
 * Touch handling moves a single offset value, and onLayout() shifts both children down by it, so
 * every change of offset is followed by requestLayout(). Interception takes over a gesture only
 * when four things hold: the layout is not refreshing, a header exists, the finger has moved down
 * past the touch slop, and the content cannot scroll up. From then on, onTouchEvent() tracks the
 * pull and decides on release whether to refresh.
 */
package brameza.commerce.views.widget.pulltorefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

/**
 * Pull-to-refresh layout: a refresh header (a child that is a SwipeRefreshHeaderLayout) sits
 * above the content child, hidden. Dragging down while the content is at its top pulls both down;
 * releasing after the whole header shows keeps it shown, tells the header and the listener
 * (onPullEnd); setRefreshing(false) hides it again. Pulls shorter than the header spring back.
 */
public class SwipeToLoadLayout extends ViewGroup {

    private SwipeRefreshHeaderLayout header;
    private View target;
    private PullEndListener refreshListener;
    private final int touchSlop;
    /**
     * Pixels the content is pushed down: 0 when hidden, the header's measured height while
     * refreshing, and half the finger travel during a pull.
     */
    private int offset;
    private boolean refreshing;
    private boolean dragging;
    private float downY;

    public SwipeToLoadLayout(Context context) {
        this(context, null);
    }

    public SwipeToLoadLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // If several children are headers, the last one wins. The first non-header child is the
        // content; any further children are neither measured nor laid out.
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child instanceof SwipeRefreshHeaderLayout) {
                header = (SwipeRefreshHeaderLayout) child;
            } else if (target == null) {
                target = child;
            }
        }
    }

    public void setOnRefreshListener(PullEndListener listener) {
        this.refreshListener = listener;
    }

    public void setRefreshing(boolean refreshing) {
        this.refreshing = refreshing;
        if (refreshing) {
            // An offset equal to the header height places the header exactly above the content,
            // fully in view.
            offset = headerHeight();
            if (header != null) {
                header.onRefresh();
            }
        } else {
            offset = 0;
            if (header != null) {
                header.onFinish();
                header.onReset();
            }
        }
        requestLayout();
    }

    private int headerHeight() {
        return header == null ? 0 : header.getMeasuredHeight();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        setMeasuredDimension(width, height);
        if (header != null) {
            // An UNSPECIFIED height lets the header take its natural height, which headerHeight()
            // then reports as the pull needed to refresh.
            measureChild(header, widthMeasureSpec, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        }
        if (target != null) {
            target.measure(MeasureSpec.makeMeasureSpec(width - getPaddingLeft() - getPaddingRight(), MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(height - getPaddingTop() - getPaddingBottom(), MeasureSpec.EXACTLY));
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int left = getPaddingLeft();
        int top = getPaddingTop();
        if (header != null) {
            // The header's bottom edge sits at the content's top. With a 120 px header and offset
            // 60, the header top is 60 px above the padding, so its lower half shows.
            header.layout(left, top + offset - header.getMeasuredHeight(), left + header.getMeasuredWidth(), top + offset);
        }
        if (target != null) {
            target.layout(left, top + offset, left + target.getMeasuredWidth(), top + offset + target.getMeasuredHeight());
        }
    }

    private boolean targetAtTop() {
        return target == null || !target.canScrollVertically(-1);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (refreshing || header == null) {
            return false;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                // Only a downward move counts, since ev.getY() - downY must be positive and larger
                // than the slop.
                if (!dragging && ev.getY() - downY > touchSlop && targetAtTop()) {
                    dragging = true;
                    header.onPullStart();
                }
                break;
            default:
                break;
        }
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (refreshing || header == null) {
            return false;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // When no child takes the down event, it arrives here directly; returning true
                // keeps the rest of the gesture.
                downY = ev.getY();
                return true;
            case MotionEvent.ACTION_MOVE:
                // Distance is measured from the down point, slop included, and halved, so the
                // finger moves twice as far as the content. An upward drag is clamped at 0.
                offset = (int) Math.max(0, (ev.getY() - downY) / 2);
                header.onPullProgress(offset, true, false);
                requestLayout();
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                dragging = false;
                header.onPullRelease();
                // With a 120 px header, a 300 px drag gives offset 150 and starts refreshing. A
                // 200 px drag gives offset 100 and springs back.
                if (offset >= headerHeight()) {
                    // The header is put into its refreshing state before the listener hears of it.
                    setRefreshing(true);
                    if (refreshListener != null) {
                        refreshListener.onPullEnd();
                    }
                } else {
                    offset = 0;
                    header.onReset();
                    requestLayout();
                }
                return true;
            default:
                return super.onTouchEvent(ev);
        }
    }
}
