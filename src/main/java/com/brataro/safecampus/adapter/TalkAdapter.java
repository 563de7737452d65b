/*
 * Lists conversations with teachers. Each row shows the teacher's portrait, the name followed by
 * taught courses, the last message or a placeholder, an unread dot, and the date. The portrait is
 * fetched through ImageManager from a URL that carries the session token and teacher id.
 */
package com.brataro.safecampus.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.brataro.safecampus.globe.HttpUrl;
import com.brataro.safecampus.R;
import com.brataro.safecampus.model.Course;
import com.brataro.safecampus.model.Talk;
import com.brataro.safecampus.tool.LocalUserService;
import com.brataro.safecampus.utils.ImageManager;
import com.brataro.safecampus.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class TalkAdapter extends BaseAdapter {
	
	Context context; 
	List<Talk> list;

	public TalkAdapter(Context context) {
		this.context = context;
		list = new ArrayList<Talk>();
	}
	
	/**
	 * None of the list mutators calls notifyDataSetChanged; the caller must.
	 */
	public void addList(List<Talk> li){
		list.addAll(li);
	}
	
	public void addData(Talk t){
		list.add(t);
	}
	
	public void clear(){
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
	public View getView(int position, View convertView, ViewGroup arg2) {
		ViewHolder viewHolder;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.item_talk, null);
			viewHolder.iv_portrait = (ImageView) convertView.findViewById(R.id.iv_portrait);
			viewHolder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
			viewHolder.tv_des = (TextView) convertView.findViewById(R.id.tv_des);
			viewHolder.tv_date = (TextView) convertView.findViewById(R.id.tv_date);
			viewHolder.iv_red = (ImageView) convertView.findViewById(R.id.iv_red);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		
		Talk talk = (Talk)getItem(position);
		// The token is read at bind time, so rows rebound after re-login use the current token.
		String imgUrl = HttpUrl.HOST + "/adtservice/p/teacherHead?token="+
				LocalUserService.getToken()+"&teacherId="+talk.getTeacher().getTeacherId();
		// default_head is shown as the placeholder image for this row's portrait request.
		ImageManager.getInstance().get(imgUrl, viewHolder.iv_portrait, R.drawable.default_head);
		String titleStr = talk.getTeacher().getTeacherName();
		// Each course name is followed by a space inside the parentheses; courses "Math" and "Art"
		// give "T(Math Art )". An empty or null list adds nothing.
		if(talk.getTeacher().getCourseList()!=null&&talk.getTeacher().getCourseList().size()>0){
			titleStr += "(";
			for(Course c:talk.getTeacher().getCourseList()){
				titleStr += c.getCourseName()+" ";
			}
			titleStr += ")";
		}
		viewHolder.tv_name.setText(titleStr);
		if(talk.getTalkStr()!=null){
			viewHolder.tv_des.setText(talk.getTalkStr());
		}else{
			viewHolder.tv_des.setText("暂无沟通记录");
		}
		// Both branches set visibility because rows are recycled.
		if(talk.isUnread()){
			viewHolder.iv_red.setVisibility(View.VISIBLE);
		}else{
			viewHolder.iv_red.setVisibility(View.GONE);
		}
		if(!StringUtils.isEmpty(talk.getTime())){
			// Only the first ten characters of the time are formatted, so a shorter non-empty time
			// throws StringIndexOutOfBoundsException.
			viewHolder.tv_date.setText(StringUtils.getStandardDate(""+talk.getTime().substring(0,10)));
		}else{
			viewHolder.tv_date.setText("");
		}
		
		convertView.setTag(R.id.tag_first, talk);
		return convertView;
	}
	
	class ViewHolder{
		ImageView iv_portrait;
		TextView tv_name;
		TextView tv_des;
		TextView tv_date;
		ImageView iv_red;
		
	}

}
