package brameza.commerce.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;
import android.widget.TextView;

import brameza.commerce.R;

/**
 * Pull-down-to-refresh container: a hidden header row sits above its content (usually a
 * ScrollView). Dragging down while the content is at its top pulls the header in; releasing after
 * the whole header shows calls the listener, and the header hides again a moment later.
 */
public class RefreshableView extends LinearLayout {

	public interface RefreshListener {
		void onRefresh(RefreshableView view);
	}

	private static final int STATE_IDLE = 0;
	private static final int STATE_PULL = 1;
	private static final int STATE_RELEASE = 2;
	private static final int STATE_REFRESHING = 3;
	private static final long REFRESH_SHOW_MS = 1000;

	private final TextView header;
	private final int headerHeight;
	private final int touchSlop;
	private RefreshListener refreshListener;
	private int state = STATE_IDLE;
	private float downY;
	private boolean dragging;

	private final Runnable hideHeader = new Runnable() {
		@Override
		public void run() {
			state = STATE_IDLE;
			setHeaderMargin(-headerHeight);
		}
	};

	public RefreshableView(Context context) {
		this(context, null);
	}

	public RefreshableView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		headerHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 60,
				getResources().getDisplayMetrics());
		header = new TextView(context);
		header.setGravity(Gravity.CENTER);
		header.setText(R.string.refresh_pull);
		LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, headerHeight);
		params.topMargin = -headerHeight;
		addView(header, 0, params);
	}

	public void setRefreshListener(RefreshListener listener) {
		this.refreshListener = listener;
	}

	private void setHeaderMargin(int margin) {
		LayoutParams params = (LayoutParams) header.getLayoutParams();
		params.topMargin = margin;
		header.setLayoutParams(params);
	}

	private boolean contentAtTop() {
		View content = getChildCount() > 1 ? getChildAt(1) : null;
		return content == null || !content.canScrollVertically(-1);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (state == STATE_REFRESHING) {
			return false;
		}
		switch (ev.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				downY = ev.getY();
				dragging = false;
				break;
			case MotionEvent.ACTION_MOVE:
				if (ev.getY() - downY > touchSlop && contentAtTop()) {
					dragging = true;
				}
				break;
			default:
				break;
		}
		return dragging;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (state == STATE_REFRESHING) {
			return false;
		}
		switch (ev.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				downY = ev.getY();
				return true;
			case MotionEvent.ACTION_MOVE:
				int distance = (int) Math.max(0, (ev.getY() - downY) / 2);
				setHeaderMargin(Math.min(distance, headerHeight * 2) - headerHeight);
				if (distance >= headerHeight) {
					state = STATE_RELEASE;
					header.setText(R.string.refresh_release);
				} else {
					state = STATE_PULL;
					header.setText(R.string.refresh_pull);
				}
				return true;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				dragging = false;
				if (state == STATE_RELEASE) {
					state = STATE_REFRESHING;
					setHeaderMargin(0);
					header.setText(R.string.refresh_doing);
					if (refreshListener != null) {
						refreshListener.onRefresh(this);
					}
					postDelayed(hideHeader, REFRESH_SHOW_MS);
				} else {
					state = STATE_IDLE;
					setHeaderMargin(-headerHeight);
				}
				return true;
			default:
				return super.onTouchEvent(ev);
		}
	}
}
