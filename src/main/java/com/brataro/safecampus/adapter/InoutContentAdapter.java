/*
 * Turns a list of Records into grid cells, two per record: the even cell shows the first image and
 * the odd cell the second. Each cell shows a thumbnail from the "/100" endpoint, loaded by
 * ImageLoader, with a time label and an in/out label. It also carries its position and the full
 * array of "/original" URLs as tags for the parent's click handler. Cell size comes from a quarter
 * of the screen width, so InoutAdapter can compute the grid height from the record count.
 */
package com.brataro.safecampus.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brataro.safecampus.globe.HttpUrl;
import com.brataro.safecampus.R;
import com.brataro.safecampus.globe.StaticData;
import com.brataro.safecampus.model.Record;
import com.brataro.safecampus.model.Student;
import com.brataro.safecampus.tool.LocalUserService;
import com.brataro.safecampus.tool.SystemOrder;
import com.brataro.safecampus.utils.StringUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class InoutContentAdapter extends BaseAdapter {

	private List<Record> list;
	private Context context;
	private Student student;
    /**
     * A quarter of the screen width is the cell width; InoutAdapter relies on the same value when
     * sizing the grid.
     */
    private int length;
    
    /**
     * Indexed by cell position: record i's first and second images sit at 2i and 2i+1, so the
     * array has twice as many entries as records.
     */
    String [] urls;
    
    public InoutContentAdapter(Context context) {
    	this.context=context;
    	list=new ArrayList<>();
        length = StaticData.SCREEN_WIDTH / 4;
    }

    protected void setImgUrls(){
    	// Rebuilt from scratch each time, so its length always matches getCount as of this call.
    	urls = new String[list.size()*2];  
    	
    	for (int i = 0; i < list.size(); i++) {
    		String url1=HttpUrl.STUDENT_RECORD_PIC + "/original?"
     				+ "token"+"="+ LocalUserService.getToken() + "&pic=" +list.get(i).getRecordImage1();
    		String url2=HttpUrl.STUDENT_RECORD_PIC + "/original?"
     				+ "token"+"="+ LocalUserService.getToken() + "&pic=" +list.get(i).getRecordImage2();
    		// Example: record 3 fills indices 6 and 7, the same positions its two cells occupy in
    		// the grid.
    		urls[i*2]=url1; 
    		urls[i*2+1]=url2; 
		}
    }
    
	public void addList(List<Record> list){
		this.list.addAll(list);
		// Only addList refreshes the URL array; addData and clear leave it describing the earlier
		// list.
		setImgUrls();
	}
	
	public void addData(Record record){
		this.list.add(record);
	}
	
	public void clear(){
		this.list.clear();
	}
	
	@Override
	public int getCount() {
		
		// Two cells per record, one for each image.
		return list.size()*2;
	}

	@Override
	public Object getItem(int position) {
		
		// Integer division maps both cells of a record to it; for example, positions 4 and 5 both
		// give record 2.
		return list.get(position/2);
	}

	@Override
	public long getItemId(int position) {
		
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Record record= (Record) getItem(position);
		ViewHolder viewHolder;
		if(null == convertView){
			viewHolder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.item_inout_content, null);
			viewHolder.iv_content = (ImageView)convertView.findViewById(R.id.iv_content);
            viewHolder.rl_content = (LinearLayout) convertView.findViewById(R.id.rl_content);
			// Cells are length wide and length + 20dp high, and the image is a square 8dp smaller
			// than the cell; these are set only on first inflation because recycled views keep
			// them.
			viewHolder.rl_content.setLayoutParams(new LinearLayout.LayoutParams(length,length+SystemOrder.dip2px(20)));
            viewHolder.iv_content.setLayoutParams(new LinearLayout.LayoutParams(length-SystemOrder.dip2px(8), length-SystemOrder.dip2px(8)));
			viewHolder.tv_content = (TextView)convertView.findViewById(R.id.tv_content);
			convertView.setTag(viewHolder);
		}else{
			viewHolder = (ViewHolder)convertView.getTag();
		}
		String imgUrl="";
		Date date=StringUtils.stringToDate(record.getRecordTime());
		// Even positions show the record's first image, odd positions its second.
		if(position%2==0){ 
			imgUrl=HttpUrl.STUDENT_RECORD_PIC + "/100?"
     				+ "token"+"="+ LocalUserService.getToken() + "&pic=" +record.getRecordImage1();
			// The label is the record time as hours:minutes, each passed through formatInt,
			// followed by an in/out label chosen by whether getRecordevent equals "1".
			viewHolder.tv_content.setText(new StringBuilder(String.valueOf(StringUtils.formatInt(date.getHours()))).append(":").
					append(StringUtils.formatInt(date.getMinutes())).append(" ").
					append(record.getRecordevent().equals("1")?"校外":"校內").toString());
			
           // Tags are rewritten on every bind because recycled views would otherwise keep the
           // previous cell's position.
           convertView.setTag(R.id.tag_first,position);
           convertView.setTag(R.id.tag_second, urls);
		}else if(position%2==1){ 
			imgUrl=HttpUrl.STUDENT_RECORD_PIC + "/100?"
     				+ "token"+"="+ LocalUserService.getToken() + "&pic=" +record.getRecordImage2();
			viewHolder.tv_content.setText(new StringBuilder(String.valueOf(StringUtils.formatInt(date.getHours()))).append(":").
					append(StringUtils.formatInt(date.getMinutes())).append(" ").
					append(record.getRecordevent().equals("1")?"校內":"校外").toString());
			   convertView.setTag(R.id.tag_first,position);
		       convertView.setTag(R.id.tag_second, urls);
		}
           ImageLoader.getInstance().displayImage(imgUrl, viewHolder.iv_content);
          
		return convertView;
	}

	class ViewHolder{
		ImageView iv_content;
		TextView tv_content;
        LinearLayout rl_content;
	}

}
