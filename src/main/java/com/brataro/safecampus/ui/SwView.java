/*
 * Lays its children side by side at one common height and moves between the two screens by
 * scrolling its own content, never by moving the children. onInterceptTouchEvent decides at the
 * down event whether the gesture is blocked and at the first clear horizontal move whether it
 * becomes a drag; onTouchEvent then scrolls, snaps through showScreen, or turns an undragged tap
 * into a list click. showScreen keeps screen and the scroll in step, and every layout applies them
 * again.
 */
package com.brataro.safecampus.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.AdapterView;

/**
 * 侧滑菜单行: the first child (or, when the only child is a layout, that layout's first child)
 * fills the row; what follows it (the row's buttons) sits to its right and is revealed by swiping
 * the row left. Swiping works once a ScreenListener is set.
 * Screen 0 shows the content, screen 1 the buttons; the listener hears the row's tag as text.
 * startTouch answers true when a touch should only close another row's buttons; canTouch is
 * called when such a touch ends. A tap on a closed row stays a click of its list's row.
 */
public class SwView extends ViewGroup {

	public interface ScreenListener {
		boolean startTouch(String tag);

		void changeScreen(int type, String tag);

		void canTouch(boolean can);
	}

	private ScreenListener listener;
	private int screen;
	private float downX, downY, lastX;
	/**
	 * dragging is set by startDrag and cleared when a gesture ends; blocked holds the listener's
	 * answer for the current gesture.
	 */
	private boolean dragging, blocked;
	private final int touchSlop;

	public SwView(Context context, AttributeSet attrs) {
		super(context, attrs);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public void setScreenListener(ScreenListener listener) {
		this.listener = listener;
	}

	public void showScreen(int type) {
		// Any value other than 1 closes the row; the listener is told even when the screen does
		// not change.
		screen = type == 1 ? 1 : 0;
		scrollTo(screen == 1 ? menuWidth() : 0, 0);
		if (listener != null) {
			listener.changeScreen(screen, String.valueOf(getTag()));
		}
	}

	private int menuWidth() {
		int width = 0;
		for (int i = 0; i < getChildCount(); i++) {
			if (getChildAt(i).getVisibility() != GONE) {
				width += getChildAt(i).getMeasuredWidth();
			}
		}
		// Example: a 720 px row whose children are 720, 150 and 150 px wide gives 300, the scroll
		// that shows both buttons; a row with no buttons gives 0.
		return Math.max(0, width - getMeasuredWidth());
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		View content = getChildCount() == 1 && getChildAt(0) instanceof ViewGroup
				? ((ViewGroup) getChildAt(0)).getChildAt(0) : getChildAt(0);
		if (content != null) {
			// Setting the content's width to the row width on every pass keeps it filling the row
			// after a resize.
			content.getLayoutParams().width = width;
		}
		int height = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (child.getVisibility() != GONE) {
				// The first pass measures each child at its own width, not limited by the row, and
				// finds the tallest; the second pass fixes every child to that height so the
				// buttons match the content.
				child.measure(getChildMeasureSpec(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), 0, child.getLayoutParams().width),
						getChildMeasureSpec(heightMeasureSpec, 0, child.getLayoutParams().height));
				height = Math.max(height, child.getMeasuredHeight());
			}
		}
		height = resolveSize(height, heightMeasureSpec);
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (child.getVisibility() != GONE) {
				child.measure(MeasureSpec.makeMeasureSpec(child.getMeasuredWidth(), MeasureSpec.EXACTLY),
						MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
			}
		}
		setMeasuredDimension(width, height);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int x = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (child.getVisibility() != GONE) {
				child.layout(x, 0, x + child.getMeasuredWidth(), child.getMeasuredHeight());
				x += child.getMeasuredWidth();
			}
		}
		// Applying the saved screen during a drag would pull the row away from the finger, so it
		// is applied only when no drag is running.
		if (!dragging) {
			scrollTo(screen == 1 ? menuWidth() : 0, 0);
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (listener == null) {
			return false;
		}
		if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
			downX = lastX = ev.getX();
			downY = ev.getY();
			dragging = false;
			// Returning true at the down event takes the whole gesture from the children, so a
			// touch that should only close another row never reaches this row's buttons.
			blocked = listener.startTouch(String.valueOf(getTag()));
		} else if (ev.getActionMasked() == MotionEvent.ACTION_MOVE && !blocked) {
			startDrag(ev);
		}
		return blocked || dragging;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (listener == null) {
			return super.onTouchEvent(ev);
		}
		// Every branch returns true, so the row keeps getting the rest of the gesture.
		int action = ev.getActionMasked();
		if (blocked) {
			if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
				blocked = false;
				listener.canTouch(true);
			}
			return true;
		}
		if (action == MotionEvent.ACTION_MOVE && startDrag(ev)) {
			// Example: scroll 100, lastX 400 and the finger now at 350 give 150, which is then
			// clamped to 0..menuWidth.
			int x = getScrollX() + (int) (lastX - ev.getX());
			scrollTo(Math.max(0, Math.min(menuWidth(), x)), 0);
			lastX = ev.getX();
		} else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
			if (dragging) {
				// A release past half the menu opens it: with a 300 px menu a scroll of 160 opens
				// and 150 closes.
				showScreen(getScrollX() > menuWidth() / 2 ? 1 : 0);
			} else if (action == MotionEvent.ACTION_UP) {
				if (screen == 1) {
					showScreen(0);
				} else {
					clickRow();
				}
			}
			dragging = false;
		}
		return true;
	}

	private boolean startDrag(MotionEvent ev) {
		float dx = ev.getX() - downX;
		// The move must pass the touch slop and be more horizontal than vertical, so a vertical
		// swipe stays with the list; once dragging starts, the parent is told not to intercept.
		if (!dragging && Math.abs(dx) > touchSlop && Math.abs(dx) > Math.abs(ev.getY() - downY)) {
			dragging = true;
			if (getParent() != null) {
				getParent().requestDisallowInterceptTouchEvent(true);
			}
		}
		return dragging;
	}

	private void clickRow() {
		View row = this;
		ViewParent parent = getParent();
		// Climbs to the AdapterView, keeping the view just below it, which is the row whose
		// position is looked up.
		while (parent instanceof View && !(parent instanceof AdapterView)) {
			row = (View) parent;
			parent = parent.getParent();
		}
		if (parent instanceof AdapterView) {
			AdapterView<?> list = (AdapterView<?>) parent;
			int position = list.getPositionForView(row);
			if (position != AdapterView.INVALID_POSITION) {
				list.performItemClick(row, position, list.getItemIdAtPosition(position));
			}
		}
	}
}
