/*
 * Binds homework items to rows that show the course title, the content, and either a done label or
 * a done button. Rows are recycled through a ViewHolder kept in the row's tag. The constructor's
 * shared listener is attached once per new row, and each bind puts the row's Homework in the
 * button's tag so the listener can tell which item was tapped.
 */
package com.brataro.safecampus.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.brataro.safecampus.R;
import com.brataro.safecampus.model.Homework;

import java.util.ArrayList;
import java.util.List;

public class HomeworkAdapter extends BaseAdapter {

	Context context;
	List<Homework> list;
	View.OnClickListener listener;

	public HomeworkAdapter(Context context, View.OnClickListener listener) {
		this.context = context;
		this.listener = listener;
		list = new ArrayList<Homework>();
	}

	/**
	 * Neither addList nor clear calls notifyDataSetChanged, so the list shows the change only
	 * after the caller does.
	 */
	public void addList(List<Homework> li) {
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
			convertView = LayoutInflater.from(context).inflate(R.layout.item_homework, null);
			viewHolder.tv_course = (TextView) convertView.findViewById(R.id.tv_course);
			viewHolder.tv_content = (TextView) convertView.findViewById(R.id.tv_content);
			viewHolder.tv_done = (TextView) convertView.findViewById(R.id.tv_done);
			viewHolder.btn_done = (Button) convertView.findViewById(R.id.btn_done);
			// Attached only when a row is created; the button's tag is refreshed on every bind
			// below.
			viewHolder.btn_done.setOnClickListener(listener);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		Homework homework = (Homework) getItem(position);
		// Only the first item of a course carries its title.
		if (homework.isShowTitle) {
			viewHolder.tv_course.setVisibility(View.VISIBLE);
			viewHolder.tv_course.setText(homework.getCourse().getCourseName());
		} else {
			viewHolder.tv_course.setVisibility(View.GONE);
		}
		viewHolder.tv_content.setText(homework.getContent());
		// Any value other than "1", including null, shows the button instead of the label.
		if ("1".equals(homework.getCompleted())) {
			viewHolder.tv_done.setVisibility(View.VISIBLE);
			viewHolder.btn_done.setVisibility(View.GONE);
		} else {
			viewHolder.tv_done.setVisibility(View.GONE);
			viewHolder.btn_done.setVisibility(View.VISIBLE);
		}
		// A recycled button otherwise would still carry the Homework of the row it showed before.
		viewHolder.btn_done.setTag(homework);
		return convertView;
	}

	class ViewHolder {
		TextView tv_course;
		TextView tv_content;
		TextView tv_done;
		Button btn_done;
	}
}
