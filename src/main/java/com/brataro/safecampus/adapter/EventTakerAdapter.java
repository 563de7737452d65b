/*
 * Lists taker records under a fixed "add" row at position 0, with every data item shifted by one.
 * Each data row shows the taker name in the type field, hides the content field, and shows the
 * creation date as month-day plus a status label. The bound Taker goes into the view's tag_first
 * slot, or null on the add row, so click handling can distinguish the rows.
 */
package com.brataro.safecampus.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brataro.safecampus.R;
import com.brataro.safecampus.model.Taker;
import com.brataro.safecampus.utils.StringUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class EventTakerAdapter extends BaseAdapter{

	List<Taker> list;
	Context context;
	public EventTakerAdapter(Context context) {
		this.context=context;
		list=new ArrayList<>();
	}
	
	/**
	 * None of the mutators calls notifyDataSetChanged, so the caller has to call it after changing
	 * the list.
	 */
	public void addList(List<Taker> list){
		this.list.addAll(list);
	}
	
	public void addData(Taker taker){
		this.list.add(taker);
	}
	
	public void clear(){
		this.list.clear();
	}
	@Override
	public int getCount() {
		
		// The extra count is the add row, which has no backing Taker.
		return list.size()+1;
	}

	@Override
	public Object getItem(int position) {
		
		// Valid only for positions 1 and up; position 0 would read index -1 and throw
		// IndexOutOfBoundsException.
		return list.get(position-1);
	}

	@Override
	public long getItemId(int position) {
		
		return position+1;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		// The holder is created only on first inflation; recycled views reuse it, so every bind
		// must set both layouts' visibility again.
		if(null == convertView){
			viewHolder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.item_event_taker, null);
			viewHolder.rl_add = (RelativeLayout)convertView.findViewById(R.id.rl_add);
			viewHolder.rl_item=(RelativeLayout)convertView.findViewById(R.id.rl_item);
			viewHolder.tv_type = (TextView)convertView.findViewById(R.id.tv_type);
			viewHolder.tv_content = (TextView)convertView.findViewById(R.id.tv_content);
			viewHolder.tv_date = (TextView)convertView.findViewById(R.id.tv_date);
			viewHolder.tv_state = (TextView)convertView.findViewById(R.id.tv_state);
			convertView.setTag(viewHolder);
		}else{
			viewHolder = (ViewHolder)convertView.getTag();
		}
		
		if(position==0){
			viewHolder.rl_add.setVisibility(View.VISIBLE);
			viewHolder.rl_item.setVisibility(View.GONE);
			convertView.setTag(R.id.tag_first, null);
		}else{
			Taker taker=(Taker) getItem(position);
			viewHolder.rl_add.setVisibility(View.GONE);
			viewHolder.rl_item.setVisibility(View.VISIBLE);
			viewHolder.tv_type.setText(taker.getTakerName());
			viewHolder.tv_content.setVisibility(View.GONE);
			//判断时间是否带时分秒
			String time=taker.getCreateTime();
			// A creation time with no time part is padded to midnight, so stringToDate always gets
			// a full date-time.
			if(!time.contains(":")){
				time=time+" 00:00:00";
			}
			Date date=StringUtils.stringToDate(time);
			// The month is taken from the 0-based getMonth plus one, then month and day are each
			// formatted with StringUtils.formatInt and joined with "-".
			viewHolder.tv_date.setText(new StringBuilder(String.valueOf(StringUtils.formatInt(date.getMonth()+1))).append("-").append(StringUtils.formatInt(date.getDate())).toString());
			viewHolder.tv_state.setText(getState(taker.getStatus()));
			convertView.setTag(R.id.tag_first, taker);

		}
		return convertView;
	}


	/**
	 * Status codes "0", "1", "2", "-1" and "-2" map to labels; any other code gives an empty
	 * string, and a null status throws.
	 */
	protected String getState(String str){
    	if(str.equals("0")){
    		return "待处理";
    	}else if(str.equals("1")){
    		return "生效";
    	}else if(str.equals("2")){
    		return "过期";
    	}else if(str.equals("-1")){
    		return "未生效";
    	}else if(str.equals("-2")){
    		return "撤销";
    	}
    	
    	return "";
    }
	
	protected String getType(String str){
    	if(str.equals("1")){
    		return "病假";
    	}else if(str.equals("2")){
    		return "事假";
    	}else if(str.equals("3")){
    		return "其他";
    	}
    	
    	return "";
    }
	
	class ViewHolder{
		RelativeLayout rl_add,rl_item;
		TextView tv_type,tv_content,tv_date,tv_state;
	}
	
}
