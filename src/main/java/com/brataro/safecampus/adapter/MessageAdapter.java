/*
 * Binds notices to rows showing title, creation time and an unread mark taken from each Message's
 * isShowRed. Recycled rows keep their ViewHolder in the plain tag. Every bind also stores the
 * Message under R.id.tag_first, so a click handler can read it from the row.
 */
package com.brataro.safecampus.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.brataro.safecampus.R;
import com.brataro.safecampus.model.Message;

import java.util.ArrayList;
import java.util.List;

public class MessageAdapter extends BaseAdapter {

	Context context;
	List<Message> list;

	public MessageAdapter(Context context) {
		this.context = context;
		list = new ArrayList<Message>();
	}

	/**
	 * Appends without notifyDataSetChanged; the caller must refresh the list.
	 */
	public void addList(List<Message> li) {
		list.addAll(li);
	}

	public void clear() {
		list.clear();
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
			// Inflated without a parent, so the root layout's own layout params are not applied.
			convertView = LayoutInflater.from(context).inflate(R.layout.item_message, null);
			viewHolder.tv_title = (TextView) convertView.findViewById(R.id.tv_title);
			viewHolder.tv_date = (TextView) convertView.findViewById(R.id.tv_date);
			viewHolder.iv_red = (ImageView) convertView.findViewById(R.id.iv_red);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		Message message = (Message) getItem(position);
		viewHolder.tv_title.setText(message.getTitle());
		viewHolder.tv_date.setText(message.getCreateTime());
		viewHolder.iv_red.setVisibility(message.isShowRed ? View.VISIBLE : View.GONE);
		// A keyed tag, so it does not replace the ViewHolder kept in the plain tag.
		convertView.setTag(R.id.tag_first, message);
		return convertView;
	}

	class ViewHolder {
		TextView tv_title;
		TextView tv_date;
		ImageView iv_red;
	}
}
