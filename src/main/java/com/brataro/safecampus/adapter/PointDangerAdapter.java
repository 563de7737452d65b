/*
 * Shows a mixed alarm list: entry and exit records, SOS alarms and msgtype 3 messages shown with
 * iv_logo_battery, labels carrying the student's name. Each call picks one of two layouts from the
 * subclass, then fills it by subclass and msgtype. The date stamp is built as in the entry/exit
 * list, and each row keeps its Alarm under tag_first.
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

public class PointDangerAdapter extends BaseAdapter {
	Context context;
	List<Alarm> list;
	public PointDangerAdapter(Context context) {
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
		final Alarm alarm = (Alarm) getItem(position);
		// convertView is ignored and a layout is inflated on every call, so a view of one layout
		// is never bound as the other.
		ViewHolder viewHolder = new ViewHolder();
		// In/out records use the plain layout, everything else the danger layout.
		if (alarm.getSubclass().equals("6")||alarm.getSubclass().equals("8")||alarm.getSubclass().equals("7")||alarm.getSubclass().equals("9")) {
			convertView = LayoutInflater.from(context).inflate(R.layout.item_point, null);
			// Only four views are bound for this layout; iv_logo_sos and iv_logo_battery stay
			// null, and the 6–9 branches below never touch them.
			viewHolder.iv_logo_inout = (ImageView)convertView.findViewById(R.id.iv_logo_inout);
			viewHolder.tv_inout = (TextView)convertView.findViewById(R.id.tv_inout);
			viewHolder.tv_des = (TextView)convertView.findViewById(R.id.tv_des);
			viewHolder.tv_date = (TextView)convertView.findViewById(R.id.tv_date);
		}
		else
		{
			convertView = LayoutInflater.from(context).inflate(R.layout.item_point_danger, null);
			viewHolder.iv_logo_inout = (ImageView)convertView.findViewById(R.id.iv_logo_inout);
			viewHolder.iv_logo_sos = (ImageView)convertView.findViewById(R.id.iv_logo_sos);
			viewHolder.iv_logo_battery = (ImageView)convertView.findViewById(R.id.iv_logo_battery);
			viewHolder.tv_inout = (TextView)convertView.findViewById(R.id.tv_inout);
			viewHolder.tv_des = (TextView) convertView.findViewById(R.id.tv_des);
			viewHolder.tv_date = (TextView) convertView.findViewById(R.id.tv_date);
		}
		String show=alarm.getExtras().barriername;
		// Subclasses 6–9 are checked before msgtype, so they always take the plain layout and show
		// the student's name with the label.
		if (alarm.getSubclass().equals("6")||alarm.getSubclass().equals("8"))
		{
			viewHolder.tv_inout.setText(alarm.getStudent().getStudentName()+"进");
			viewHolder.tv_des.setText(show);
			viewHolder.iv_logo_inout.setImageResource(R.drawable.icon_record_in1);
		}
		else if (alarm.getSubclass().equals("7")||alarm.getSubclass().equals("9"))
		{
			viewHolder.tv_inout.setText(alarm.getStudent().getStudentName()+"出");
			viewHolder.tv_des.setText(show);
			viewHolder.iv_logo_inout.setImageResource(R.drawable.icon_record_out);
		}
		else if (!alarm.getMsgtype().equals("3"))
		{
			// Reached for any subclass other than 6–9 when msgtype is not 3; the label is shown
			// here and hidden again for msgtype 1.
			viewHolder.tv_inout.setVisibility(View.VISIBLE);
			// Subclass 1 or 2 with msgtype 2 is shown like an entry or exit, with iv_logo_sos
			// hidden.
			if (alarm.getSubclass().equals("1")&&alarm.getMsgtype().equals("2"))
			{
				viewHolder.tv_inout.setText(alarm.getStudent().getStudentName()+"进");
				viewHolder.tv_des.setText(show);
				viewHolder.iv_logo_inout.setImageResource(R.drawable.icon_record_in1);
				viewHolder.iv_logo_inout.setVisibility(View.VISIBLE);
				viewHolder.iv_logo_sos.setVisibility(View.GONE);
			}
			else if (alarm.getSubclass().equals("2")&&alarm.getMsgtype().equals("2"))
			{
				viewHolder.tv_inout.setText(alarm.getStudent().getStudentName()+"出");
				viewHolder.tv_des.setText(show);
				viewHolder.iv_logo_inout.setImageResource(R.drawable.icon_record_out);
				viewHolder.iv_logo_inout.setVisibility(View.VISIBLE);
				viewHolder.iv_logo_sos.setVisibility(View.GONE);
			}
			else if (alarm.getMsgtype().equals("1"))
			{
				// msgtype 1 with any other subclass: no label, and the description comes from
				// area.
				viewHolder.tv_inout.setVisibility(View.GONE);
				// When area is null the description keeps the layout's default text.
				if (alarm.area != null) {
					// Without coordinates the position is given by the cell tower.
					if (alarm.getLatitude() == 0 && alarm.getLongitude() == 0) {
						// Only both coordinates exactly 0 counts as missing; then lac and cellid
						// from the extras fill the message, while a non-zero value in either shows
						// area instead.
						viewHolder.tv_des.setText("危险！"+alarm.getStudent().getStudentName()+"在基站(" + alarm.getExtras().lac + "," + alarm.getExtras().cellid+ ")附近");
					}
					else {
						viewHolder.tv_des.setText(alarm.area);
					}
	
				}
				// Other msgtype values that match none of the inner branches leave the icons as
				// inflated.
				viewHolder.iv_logo_inout.setVisibility(View.GONE);
				viewHolder.iv_logo_sos.setVisibility(View.VISIBLE);
				viewHolder.iv_logo_battery.setVisibility(View.GONE);
			}
		}
		else {
			// Reached for msgtype 3 with a subclass other than 6–9.
			viewHolder.tv_inout.setVisibility(View.GONE);
			String content=alarm.getAlarmdesc();
			if (content.startsWith("平安校园"))
			{
				// Drops everything up to and including the first space; with no space, indexOf
				// returns -1, so substring starts at 0 and the whole text is kept.
				content=content.substring(content.indexOf(" ")+1, content.length());
			}
			viewHolder.tv_des.setText(content);
			viewHolder.iv_logo_sos.setVisibility(View.GONE);
			viewHolder.iv_logo_battery.setVisibility(View.VISIBLE);

		}
		// Same month-day and hour-minute stamp as in the entry/exit list.
		Date date = StringUtils.stringToDate(alarm.getAlarmtime());
		viewHolder.tv_date.setText((StringUtils.formatInt(date.getMonth()+1))+"-"+(StringUtils.formatInt(date.getDate()))+"\n"+(StringUtils.formatInt(date.getHours()))+":"+(StringUtils.formatInt(date.getMinutes())));
		convertView.setTag(R.id.tag_first,alarm);
		return convertView;
	}
	/**
	 * Only the fields present in the inflated layout are set; the rest remain null.
	 */
	public class ViewHolder
	{
		ImageView iv_logo_inout;
		ImageView iv_logo_sos;
		ImageView iv_logo_battery;
		TextView tv_inout;
		TextView tv_des;
		TextView tv_date;
	}
}
