/*
 * Tracks one gesture at a time in pulling, which checkPull sets once a move passes the touch slop
 * toward an end the subclass reports as ready; from then on the layout takes the gesture and
 * showState updates the header or footer label as the finger moves. A release past the pull
 * distance sets refreshing, fixes currentMode and calls the listener; any other end hides the
 * labels.
 */
package com.brataro.safecampus.ui.refresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 下拉刷新/上拉加载: a vertical layout of a header label, the refreshable view and a footer label.
 * Pulling down past PULL_DISTANCE_DP while the view is at its start, or up while it is at its
 * end, refreshes from that side if the mode allows it, until onRefreshComplete.
 */
public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

	public enum Mode {
		PULL_FROM_START, PULL_FROM_END, BOTH, DISABLED;

		/**
		 * An alias of PULL_FROM_START rather than a fifth mode, so comparisons match under either
		 * name.
		 */
		public static final Mode PULL_DOWN_TO_REFRESH = PULL_FROM_START;
	}

	public interface OnRefreshListener<V extends View> {
		void onRefresh(PullToRefreshBase<V> refreshView);
	}

	/**
	 * Changing the label during a refresh redraws the active side's text at once; otherwise it
	 * appears with the next state shown.
	 */
	public class LoadingLayoutProxy {
		public void setLastUpdatedLabel(CharSequence label) {
			lastUpdatedLabel = label;
			if (refreshing) {
				showState(currentMode, currentMode == Mode.PULL_FROM_START ? "正在刷新..." : "正在加载...");
			}
		}
	}

	/**
	 * Converted once to pixels in the constructor, for example 120 px at density 2.
	 */
	public static final int PULL_DISTANCE_DP = 60;

	protected final T refreshableView;
	private final TextView headerView, footerView;
	private final LoadingLayoutProxy loadingLayoutProxy = new LoadingLayoutProxy();
	private final int touchSlop, pullDistance;
	/**
	 * mode is what the user may pull; currentMode is the side of the last or running refresh;
	 * pulling is the side of the gesture in progress, null until it is decided.
	 */
	private Mode mode = Mode.PULL_FROM_START;
	private Mode currentMode = Mode.PULL_FROM_START;
	private Mode pulling;
	private boolean refreshing;
	private float startY;
	private CharSequence lastUpdatedLabel;
	private OnRefreshListener<T> onRefreshListener;

	protected PullToRefreshBase(Context context, AttributeSet attrs, T refreshableView) {
		super(context, attrs);
		setOrientation(VERTICAL);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		pullDistance = (int) (PULL_DISTANCE_DP * getResources().getDisplayMetrics().density);
		this.refreshableView = refreshableView;
		headerView = createLabel(context);
		footerView = createLabel(context);
		addView(headerView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		// Height 0 with weight 1 gives the refreshable view all the space the visible labels
		// leave.
		addView(refreshableView, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
		addView(footerView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
	}

	private TextView createLabel(Context context) {
		TextView label = new TextView(context);
		label.setGravity(Gravity.CENTER);
		int padding = (int) (8 * getResources().getDisplayMetrics().density);
		label.setPadding(0, padding, 0, padding);
		label.setVisibility(GONE);
		return label;
	}

	protected abstract boolean isReadyForPullStart();

	protected abstract boolean isReadyForPullEnd();

	public void setMode(Mode mode) {
		this.mode = mode;
		if (!refreshing) {
			// While idle, BOTH shows as PULL_FROM_START in currentMode; during a refresh
			// currentMode keeps the side that started it.
			currentMode = mode == Mode.BOTH ? Mode.PULL_FROM_START : mode;
		}
	}

	public Mode getMode() {
		return mode;
	}

	public Mode getCurrentMode() {
		return currentMode;
	}

	public void setOnRefreshListener(OnRefreshListener<T> listener) {
		onRefreshListener = listener;
	}

	public LoadingLayoutProxy getLoadingLayoutProxy() {
		return loadingLayoutProxy;
	}

	public void onRefreshComplete() {
		refreshing = false;
		headerView.setVisibility(GONE);
		footerView.setVisibility(GONE);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
			startY = ev.getY();
			pulling = null;
		} else if (ev.getActionMasked() == MotionEvent.ACTION_MOVE && pulling == null) {
			pulling = checkPull(ev.getY() - startY);
		}
		// Stays false until a pull direction is decided, so the child keeps taps and ordinary
		// scrolling.
		return pulling != null;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			startY = ev.getY();
			pulling = null;
			// Returning false when DISABLED stops the rest of the gesture from coming here.
			return mode != Mode.DISABLED;
		case MotionEvent.ACTION_MOVE:
			if (pulling == null) {
				pulling = checkPull(ev.getY() - startY);
			}
			if (pulling != null) {
				boolean start = pulling == Mode.PULL_FROM_START;
				// far compares the distance in the pull's own direction with pullDistance to
				// choose between the pull label and the release label.
				boolean far = (start ? 1 : -1) * (ev.getY() - startY) >= pullDistance;
				showState(pulling, start ? (far ? "松开刷新" : "下拉刷新") : (far ? "松开加载" : "上拉加载更多"));
			}
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (pulling != null) {
				Mode from = pulling;
				pulling = null;
				// Example with pullDistance 120: a start at y 100 and a release at 230 give 130
				// and refresh; a release at 200 gives 100 and only hides the label. A cancel never
				// refreshes.
				float distance = (from == Mode.PULL_FROM_START ? 1 : -1) * (ev.getY() - startY);
				if (ev.getActionMasked() == MotionEvent.ACTION_UP && distance >= pullDistance) {
					refreshing = true;
					currentMode = from;
					showState(from, from == Mode.PULL_FROM_START ? "正在刷新..." : "正在加载...");
					if (onRefreshListener != null) {
						onRefreshListener.onRefresh(this);
					}
				} else {
					// No refresh can be running here, because checkPull never sets pulling while
					// refreshing, so this only hides the pull label.
					onRefreshComplete();
				}
			}
			return true;
		}
		return true;
	}

	private Mode checkPull(float dy) {
		// A pull never starts during a refresh, and a move within the touch slop stays undecided,
		// so the next move checks again.
		if (refreshing || Math.abs(dy) <= touchSlop) {
			return null;
		}
		if (dy > 0 && (mode == Mode.PULL_FROM_START || mode == Mode.BOTH) && isReadyForPullStart()) {
			return Mode.PULL_FROM_START;
		}
		if (dy < 0 && (mode == Mode.PULL_FROM_END || mode == Mode.BOTH) && isReadyForPullEnd()) {
			return Mode.PULL_FROM_END;
		}
		return null;
	}

	private void showState(Mode from, String text) {
		TextView label = from == Mode.PULL_FROM_START ? headerView : footerView;
		// The last-updated text, when set, goes on a second line under the state text.
		label.setText(lastUpdatedLabel == null ? text : text + "\n" + lastUpdatedLabel);
		label.setVisibility(VISIBLE);
	}
}
