/*
 * Draws its items itself, with no child views: onDraw paints the band and the items around
 * currentItem, shifted by dragOffset, while touch events move dragOffset and call step, which
 * turns whole item heights into setCurrentItem calls. setCurrentItem changes the selection and
 * tells listeners; setAdapter only clamps it, without telling them.
 */
package com.brataro.safecampus.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.brataro.safecampus.adapter.WheelAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 滚轮: shows the items of a WheelAdapter in a vertical wheel, the current one in the middle.
 * A vertical drag of one item height steps the current item.
 */
public class WheelView extends View {

	private WheelAdapter adapter;
	private int currentItem;
	private int visibleItems = 5;
	private boolean cyclic;
	/**
	 * Called in the order they were added, and only when the index really changes.
	 */
	private final List<OnWheelChangedListener> changingListeners = new ArrayList<OnWheelChangedListener>();
	private final int itemHeight;
	private final Paint itemPaint, currentPaint, bandPaint;
	/**
	 * dragOffset is the part of a drag, in pixels, not yet turned into item steps; a positive
	 * value draws the items lower.
	 */
	private float lastY, dragOffset;

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		float density = getResources().getDisplayMetrics().density;
		// 36 dp per item, for example 108 px at density 3; used for drawing, measuring and turning
		// drags into steps.
		itemHeight = (int) (36 * density);
		itemPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		itemPaint.setTextAlign(Paint.Align.CENTER);
		itemPaint.setTextSize(16 * density);
		itemPaint.setColor(0xFF999999);
		currentPaint = new Paint(itemPaint);
		currentPaint.setTextSize(20 * density);
		currentPaint.setColor(0xFF333333);
		bandPaint = new Paint();
		bandPaint.setColor(0x22000000);
	}

	public void setAdapter(WheelAdapter adapter) {
		this.adapter = adapter;
		int count = adapter == null ? 0 : adapter.getItemsCount();
		// The index is clamped to the new adapter's last item without notifying listeners; an
		// empty or null adapter makes it 0.
		if (currentItem >= count) {
			currentItem = Math.max(0, count - 1);
		}
		requestLayout();
		invalidate();
	}

	public void setCyclic(boolean cyclic) {
		this.cyclic = cyclic;
		invalidate();
	}

	public void setVisibleItems(int count) {
		visibleItems = count;
		requestLayout();
		invalidate();
	}

	public void addChangingListener(OnWheelChangedListener listener) {
		changingListeners.add(listener);
	}

	public int getCurrentItem() {
		return currentItem;
	}

	/**
	 * Out-of-range indexes wrap round on a cyclic wheel and are ignored on another one.
	 */
	public void setCurrentItem(int index) {
		int count = adapter == null ? 0 : adapter.getItemsCount();
		if (count == 0) {
			return;
		}
		if (index < 0 || index >= count) {
			if (!cyclic) {
				return;
			}
			// Example with 12 items: -1 becomes 11 and 13 becomes 1; adding count brings Java's
			// negative remainder back into range.
			index = (index % count + count) % count;
		}
		if (index != currentItem) {
			int old = currentItem;
			currentItem = index;
			invalidate();
			for (OnWheelChangedListener listener : changingListeners) {
				listener.onChanged(this, old, index);
			}
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int length = adapter == null ? 0 : adapter.getMaximumLength();
		// Wide enough for the longest item in digit widths, at least two, plus one item height on
		// each side; the height fits visibleItems rows, for example 5 x 36 dp.
		int width = (int) (Math.max(length, 2) * currentPaint.measureText("0")) + 2 * itemHeight;
		int height = itemHeight * visibleItems + getPaddingTop() + getPaddingBottom();
		setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float center = getHeight() / 2f;
		canvas.drawRect(0, center - itemHeight / 2f, getWidth(), center + itemHeight / 2f, bandPaint);
		int count = adapter == null ? 0 : adapter.getItemsCount();
		if (count == 0) {
			return;
		}
		// One extra item on each side fills the edges while the wheel is dragged; 5 visible items
		// draw offsets -3 to 3.
		int half = visibleItems / 2 + 1;
		for (int i = -half; i <= half; i++) {
			int index = currentItem + i;
			if (cyclic) {
				index = (index % count + count) % count;
			} else if (index < 0 || index >= count) {
				continue;
			}
			String text = adapter.getItem(index);
			if (text == null) {
				continue;
			}
			Paint paint = i == 0 ? currentPaint : itemPaint;
			// Subtracting half of ascent plus descent puts the middle of the text, not its
			// baseline, on the row's centre.
			float y = center + i * itemHeight + dragOffset - (paint.ascent() + paint.descent()) / 2;
			canvas.drawText(text, getWidth() / 2f, y, paint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			lastY = event.getY();
			dragOffset = 0;
			if (getParent() != null) {
				// Keeps a scrolling parent from taking the vertical drag.
				getParent().requestDisallowInterceptTouchEvent(true);
			}
			return true;
		case MotionEvent.ACTION_MOVE:
			dragOffset += event.getY() - lastY;
			lastY = event.getY();
			// Moves only by whole items while the finger moves; the release rounds instead, so a
			// remainder past half an item steps once more.
			step((int) (dragOffset / itemHeight));
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			dragOffset += event.getY() - lastY;
			step(Math.round(dragOffset / itemHeight));
			dragOffset = 0;
			break;
		}
		invalidate();
		return true;
	}

	// A finger moving down brings the earlier items into the middle.
	private void step(int steps) {
		int count = adapter == null ? 0 : adapter.getItemsCount();
		if (steps == 0 || count == 0) {
			return;
		}
		// The stepped distance leaves the offset and the remainder still shifts the drawing:
		// itemHeight 100 and offset 250 give 2 steps, an offset of 50 and index currentItem-2; at
		// a non-cyclic end the offset is dropped.
		dragOffset -= steps * itemHeight;
		int index = currentItem - steps;
		if (!cyclic && (index < 0 || index >= count)) {
			index = Math.max(0, Math.min(count - 1, index));
			dragOffset = 0;
		}
		setCurrentItem(index);
	}
}
