/*
 * Shows alarm records as entry or exit rows, each with a direction label, the barrier name, a
 * direction icon and a two-line stamp of month-day over hour-minute. Rows are recycled through a
 * ViewHolder kept as the view's plain tag, and each row's Alarm is also stored under tag_first.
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
import com.brataro.safecampus.model.Alarm;
import com.brataro.safecampus.utils.StringUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class PointAdapter extends BaseAdapter {
	Context context;
	List<Alarm> list;
	public PointAdapter(Context context) {
		this.context = context;
		list = new ArrayList<Alarm>();
	}
	public void addList(List<Alarm> list) {
		this.list.addAll(list);
	}

	public void addData(Alarm alarm) {
		this.list.add(alarm);
	}

	public void clear() {
		this.list.clear();
	}

	@Override
	public int getCount() {
		return this.list.size();
	}

	@Override
	public Object getItem(int position) {
		return this.list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		// Only a fresh row inflates and looks up its views; a recycled row takes its holder back
		// from the tag.
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.item_point, null);
			viewHolder.iv_logo_inout = (ImageView)convertView.findViewById(R.id.iv_logo_inout);
			viewHolder.tv_inout = (TextView)convertView.findViewById(R.id.tv_inout);
			viewHolder.tv_des = (TextView)convertView.findViewById(R.id.tv_des);
			viewHolder.tv_date = (TextView)convertView.findViewById(R.id.tv_date);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		final Alarm alarm = (Alarm) getItem(position);
		// The barrier name from the alarm's extras becomes the description.
		String show=alarm.getExtras().barriername;
		// Subclasses 6/8 mean entering, 7/9 mean leaving.
		if (alarm.getSubclass().equals("6")||alarm.getSubclass().equals("8"))
		{
			// Both branches set the same three views; any other subclass sets none of them.
			viewHolder.tv_inout.setText("进");
			viewHolder.tv_des.setText(show);
			viewHolder.iv_logo_inout.setImageResource(R.drawable.icon_record_in1);
		}
		else if (alarm.getSubclass().equals("7")||alarm.getSubclass().equals("9"))
		{
			viewHolder.tv_inout.setText("出");
			viewHolder.tv_des.setText(show);
			viewHolder.iv_logo_inout.setImageResource(R.drawable.icon_record_out);
		}
		// getMonth is zero-based, so an alarm in March gives 2 and 3 is shown; each part goes
		// through formatInt, and the deprecated Date getters read the parsed time in the local
		// time zone.
		Date date = StringUtils.stringToDate(alarm.getAlarmtime());
		viewHolder.tv_date.setText((StringUtils.formatInt(date.getMonth()+1))+"-"+(StringUtils.formatInt(date.getDate()))+"\n"+(StringUtils.formatInt(date.getHours()))+":"+(StringUtils.formatInt(date.getMinutes())));
		// The row's Alarm is kept on the view under tag_first.
		convertView.setTag(R.id.tag_first,alarm);
		return convertView;
	}
	class ViewHolder {
		ImageView iv_logo_inout;
		TextView tv_inout;
		TextView tv_des;
		TextView tv_date;
	}
}
