/*
 * Binds Barrier entries to rows with a name, an address and a delete control. Recycled rows keep
 * their ViewHolder in the plain tag, and the delete listener is attached once per new row. Each
 * bind puts the row's Barrier in the delete view's tag and under R.id.tag_first on the row, so
 * both the delete listener and a row click handler can find the entry.
 */
package com.brataro.safecampus.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.brataro.safecampus.R;
import com.brataro.safecampus.model.Barrier;

import java.util.ArrayList;
import java.util.List;

public class PositionAdapter extends BaseAdapter {

	Context context;
	List<Barrier> list;
	View.OnClickListener delListener;

	public PositionAdapter(Context context, View.OnClickListener delListener) {
		this.context = context;
		this.delListener = delListener;
		list = new ArrayList<Barrier>();
	}

	/**
	 * addList and addData only change the list; notifyDataSetChanged is left to the caller.
	 */
	public void addList(List<Barrier> li) {
		list.addAll(li);
	}

	public void addData(Barrier barrier) {
		list.add(barrier);
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			// Inflated against the parent without attaching, so the list's layout params apply to
			// the row root.
			convertView = LayoutInflater.from(context).inflate(R.layout.item_position, parent, false);
			viewHolder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
			viewHolder.tv_address = (TextView) convertView.findViewById(R.id.tv_address);
			viewHolder.tv_delete = (TextView) convertView.findViewById(R.id.tv_delete);
			viewHolder.tv_delete.setOnClickListener(delListener);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		Barrier barrier = (Barrier) getItem(position);
		viewHolder.tv_name.setText(barrier.getBarrier_name());
		viewHolder.tv_address.setText(barrier.getBarrier_address());
		// Refreshed on every bind, since a recycled row's delete view still holds the previous
		// Barrier.
		viewHolder.tv_delete.setTag(barrier);
		// Keyed tag, leaving the ViewHolder in the plain tag intact.
		convertView.setTag(R.id.tag_first, barrier);
		return convertView;
	}

	class ViewHolder {
		TextView tv_name;
		TextView tv_address;
		TextView tv_delete;
	}
}
