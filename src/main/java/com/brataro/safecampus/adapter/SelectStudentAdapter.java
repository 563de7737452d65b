/*
 * Shows the user's children as rows of portrait and name, recycling rows through a ViewHolder in
 * the tag. Each bind builds the portrait URL from HttpUrl.HOST, the stored token and the child's
 * id, and hands it to ImageManager with default_head as placeholder. The row layout comes from the
 * layout field, which a subclass may replace before any row is created.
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
import com.brataro.safecampus.globe.HttpUrl;
import com.brataro.safecampus.model.Student;
import com.brataro.safecampus.tool.LocalUserService;
import com.brataro.safecampus.utils.ImageManager;

import java.util.ArrayList;
import java.util.List;

public class SelectStudentAdapter extends BaseAdapter {

	Context context;
	List<Student> list;
	/**
	 * Read only in getView, so a subclass constructor can change it after super().
	 */
	int layout = R.layout.item_select_student;

	public SelectStudentAdapter(Context context) {
		this.context = context;
		list = new ArrayList<Student>();
	}

	public void addList(List<Student> li) {
		list.addAll(li);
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
			convertView = LayoutInflater.from(context).inflate(layout, parent, false);
			viewHolder.iv_portrait = (ImageView) convertView.findViewById(R.id.iv_portrait);
			viewHolder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		Student student = (Student) getItem(position);
		// Rebuilt on every bind, so it always carries the token stored at that moment.
		String imgUrl = HttpUrl.HOST + "/adtservice/p/studentHead?token="
				+ LocalUserService.getToken() + "&studentId=" + student.getStudentId();
		ImageManager.getInstance().get(imgUrl, viewHolder.iv_portrait, R.drawable.default_head);
		viewHolder.tv_name.setText(student.getStudentName());
		return convertView;
	}

	class ViewHolder {
		ImageView iv_portrait;
		TextView tv_name;
	}
}
