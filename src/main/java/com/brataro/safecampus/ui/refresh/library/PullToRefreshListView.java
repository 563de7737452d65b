/*
 * Wraps a ListView in the pull-to-refresh container. The constructor hands a new list to the base
 * class, and the setters pass straight through to that list. The two readiness checks tell the
 * base class when a drag at either end may start a pull. Both checks say yes for an empty list or
 * one not yet laid out.
 */
package com.brataro.safecampus.ui.refresh.library;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * A ListView (id android.R.id.list) that refreshes when pulled down at its top or up at its end.
 */
public class PullToRefreshListView extends PullToRefreshBase<ListView> {

	public PullToRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs, new ListView(context));
		refreshableView.setId(android.R.id.list);
	}

	public void setAdapter(ListAdapter adapter) {
		refreshableView.setAdapter(adapter);
	}

	public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
		refreshableView.setOnItemClickListener(listener);
	}

	public void setSelector(Drawable selector) {
		refreshableView.setSelector(selector);
	}

	@Override
	protected boolean isReadyForPullStart() {
		ListView list = refreshableView;
		if (list.getCount() == 0 || list.getChildCount() == 0) {
			return true;
		}
		// Ready only when item 0 is shown with its top at or below the top padding, so the list
		// can't scroll any further up.
		return list.getFirstVisiblePosition() == 0 && list.getChildAt(0).getTop() >= list.getPaddingTop();
	}

	@Override
	protected boolean isReadyForPullEnd() {
		ListView list = refreshableView;
		if (list.getCount() == 0 || list.getChildCount() == 0) {
			return true;
		}
		View last = list.getChildAt(list.getChildCount() - 1);
		// Ready only when the last item is shown and its bottom fits inside the height less the
		// bottom padding; with height 800, padding 0 and a bottom of 810 this is false.
		return list.getLastVisiblePosition() == list.getCount() - 1
				&& last.getBottom() <= list.getHeight() - list.getPaddingBottom();
	}
}
