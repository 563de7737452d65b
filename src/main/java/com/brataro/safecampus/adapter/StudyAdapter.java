/*
 * Renders one card per exam: the course name in a custom font, exam title, date, formatted score,
 * average, teacher comment, and up to five score bands with head counts. The score is normalised
 * as text first, and its font size is picked by character count. The band whose range contains the
 * score then sets the colours of the score, average, background and divider through colorset and
 * bgset. Absent scores get fixed grey styling and no band rows.
 */
package com.brataro.safecampus.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brataro.safecampus.R;
import com.brataro.safecampus.model.Exam;
import com.brataro.safecampus.tool.SystemOrder;

import java.util.ArrayList;
import java.util.List;

public class StudyAdapter extends BaseAdapter {
	
	Context context; 
	List<Exam> list;
	/**
	 * Loaded once from assets in the constructor and reused for every row's name and score.
	 */
	Typeface tf;

	public StudyAdapter(Context context) {
		this.context = context;
		list = new ArrayList<Exam>();
		String fontPath = "fonts/font_style.ttf";
		tf = Typeface.createFromAsset(context.getAssets(), fontPath);

	}
	
	public void addList(List<Exam> li){
		list.addAll(li);
	}
	
	public void addData(Exam e){
		list.add(e);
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
			convertView = LayoutInflater.from(context).inflate(R.layout.item_study, null);
			viewHolder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
			viewHolder.tv_title = (TextView) convertView.findViewById(R.id.tv_title);
			viewHolder.tv_date = (TextView) convertView.findViewById(R.id.tv_date);
			viewHolder.tv_score = (TextView) convertView.findViewById(R.id.tv_score);
			viewHolder.tv_average = (TextView) convertView.findViewById(R.id.tv_average);
			viewHolder.tv_content = (TextView) convertView.findViewById(R.id.tv_content);
			viewHolder.tv_score_01 = (TextView) convertView.findViewById(R.id.tv_score_01);
			viewHolder.tv_score_02 = (TextView) convertView.findViewById(R.id.tv_score_02);
			viewHolder.tv_score_03 = (TextView) convertView.findViewById(R.id.tv_score_03);
			viewHolder.tv_score_04 = (TextView) convertView.findViewById(R.id.tv_score_04);
			viewHolder.tv_score_05 = (TextView) convertView.findViewById(R.id.tv_score_05);
			viewHolder.rl_result = (RelativeLayout) convertView.findViewById(R.id.rl_result);
			viewHolder.ll_line = (LinearLayout) convertView.findViewById(R.id.ll_line);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		
		Exam exam = (Exam) getItem(position);
		
		viewHolder.tv_name.setText(exam.getCourse().getCourseName());
		viewHolder.tv_name.setTypeface(tf);
		// Sizes shrink as names get longer: 1–2 characters use sp_40, 3 use sp_30, 4 use sp_23.
		// Empty or 5+ character names fall through default into case 5 and use sp_20.
		switch (exam.getCourse().getCourseName().length()) {
		case 1:
			viewHolder.tv_name.setTextSize(SystemOrder.getXmlDef(context, R.dimen.sp_40));
			break;
		case 2:
			viewHolder.tv_name.setTextSize(SystemOrder.getXmlDef(context, R.dimen.sp_40));
			break;
		case 3:
			viewHolder.tv_name.setTextSize(SystemOrder.getXmlDef(context, R.dimen.sp_30));
			break;
		case 4:
			viewHolder.tv_name.setTextSize(SystemOrder.getXmlDef(context, R.dimen.sp_23));
			break;
		default:
		case 5:
			viewHolder.tv_name.setTextSize(SystemOrder.getXmlDef(context, R.dimen.sp_20));
			break;
		}
		viewHolder.tv_title.setText(exam.getExamname());
		viewHolder.tv_date.setText("时间：" + exam.getExamdate());
		if(exam!=null){
			// "缺考" stands for a missing score. A score whose only decimal is "0" drops it ("85.0"
			// becomes "85"). Other decimals, including "85.00", are kept as given.
			String score = "缺考";
			if(exam.getScore()!=null){
				if(exam.getScore().contains(".")){
					if(exam.getScore().substring(exam.getScore().indexOf(".") + 1, exam.getScore().length()).equals("0")){
						score = exam.getScore().substring(0, exam.getScore().indexOf("."));
					}else{
						score = exam.getScore();
					}
				}else{
					score = exam.getScore();
				}
			}
			viewHolder.tv_score.setText(score);
			viewHolder.tv_score.setTypeface(tf);
			// "85" gets sp_48 and "85.5" gets sp_32. Lengths over 5 leave whatever size the
			// recycled view already had. "缺考" has length 2 but is resized to sp_30 below.
			switch (score.length()) {
			case 1:
				viewHolder.tv_score.setTextSize(SystemOrder.getXmlDef(context, R.dimen.sp_48));
				break;
			case 2:
				viewHolder.tv_score.setTextSize(SystemOrder.getXmlDef(context, R.dimen.sp_48));
				break;
			case 3:
				viewHolder.tv_score.setTextSize(SystemOrder.getXmlDef(context, R.dimen.sp_40));
				break;
			case 4:
				viewHolder.tv_score.setTextSize(SystemOrder.getXmlDef(context, R.dimen.sp_32));
				break;
			case 5:
				viewHolder.tv_score.setTextSize(SystemOrder.getXmlDef(context, R.dimen.sp_25));
				break;
			}
			// All band rows are hidden first so a recycled card does not keep bands from a longer
			// list.
			viewHolder.tv_score_01.setVisibility(View.GONE);
			viewHolder.tv_score_02.setVisibility(View.GONE);
			viewHolder.tv_score_03.setVisibility(View.GONE);
			viewHolder.tv_score_04.setVisibility(View.GONE);
			viewHolder.tv_score_05.setVisibility(View.GONE);
			if(!score.equals("缺考")){
				// A non-numeric score string throws NumberFormatException here. Zero is raised to
				// 1 because band bounds exclude min: with a band of min 0 and max 59, score 0
				// becomes 1 and matches.
				float scoref = Float.parseFloat(score);
				if(scoref==0){
					scoref=1;
				}
				// Level "a" colouring is the default when no band matches.
				viewHolder.tv_score.setTextColor(colorset("a"));
				viewHolder.tv_average.setTextColor(colorset("a"));
				viewHolder.rl_result.setBackgroundDrawable(context.getResources().getDrawable(bgset("a")));
				viewHolder.ll_line.setBackgroundColor(colorset("a"));
				for (int j = 0; j < exam.getSectionlist().size(); j++) {
					int color = context.getResources().getColor(R.color.text_gray_3);
					// A band matches when min < score <= max. For score 72, a band "60"–"79"
					// matches, and its level decides the card's colours and this row's colour.
					if(Float.parseFloat(exam.getSectionlist().get(j).min) < scoref && Float.parseFloat(exam.getSectionlist().get(j).max) >= scoref){
						viewHolder.tv_score.setTextColor(colorset(exam.getSectionlist().get(j).level));
						viewHolder.tv_average.setTextColor(colorset(exam.getSectionlist().get(j).level));
						viewHolder.rl_result.setBackgroundDrawable(context.getResources().getDrawable(bgset(exam.getSectionlist().get(j).level)));
						viewHolder.ll_line.setBackgroundColor(colorset(exam.getSectionlist().get(j).level));
						color = (colorset(exam.getSectionlist().get(j).level));
						}
					// Only the first five bands get a row, shown as "max-min：count人" in the band's
					// colour if matched, or text_gray_3 otherwise.
					if(j==0){
						viewHolder.tv_score_01.setVisibility(View.VISIBLE);
						viewHolder.tv_score_01.setText(exam.getSectionlist().get(j).max+"-"
								+exam.getSectionlist().get(j).min+
								"："+exam.getSectionlist().get(j).count+"人");
						viewHolder.tv_score_01.setTextColor(color);
					}else if(j==1){
						viewHolder.tv_score_02.setVisibility(View.VISIBLE);
						viewHolder.tv_score_02.setText(exam.getSectionlist().get(j).max
								+"-"+exam.getSectionlist().get(j).min+
							"："+exam.getSectionlist().get(j).count+"人");
						viewHolder.tv_score_02.setTextColor(color);
					}else if(j==2){
						viewHolder.tv_score_03.setVisibility(View.VISIBLE);
						viewHolder.tv_score_03.setText(exam.getSectionlist().get(j).max+
								"-"+exam.getSectionlist().get(j).min+
								"："+exam.getSectionlist().get(j).count+"人");
						viewHolder.tv_score_03.setTextColor(color);
					}else if(j==3){
						viewHolder.tv_score_04.setVisibility(View.VISIBLE);
						viewHolder.tv_score_04.setText(exam.getSectionlist().get(j).max+
								"-"+exam.getSectionlist().get(j).min+
								"："+exam.getSectionlist().get(j).count+"人");
						viewHolder.tv_score_04.setTextColor(color);
					}else if(j==4){
						viewHolder.tv_score_05.setVisibility(View.VISIBLE);
						viewHolder.tv_score_05.setText(exam.getSectionlist().get(j).max+
								"-"+exam.getSectionlist().get(j).min+
								"："+exam.getSectionlist().get(j).count+"人");
						viewHolder.tv_score_05.setTextColor(color);
					}
				}
			}else{
				viewHolder.tv_score.setTextColor(context.getResources().getColor(R.color.bg_score_05));
				viewHolder.tv_score.setTextSize(SystemOrder.getXmlDef(context, R.dimen.sp_30));
				viewHolder.tv_average.setTextColor(context.getResources().getColor(R.color.bg_score_05));
				viewHolder.rl_result.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.bg_result_05));
				viewHolder.ll_line.setBackgroundColor(context.getResources().getColor(R.color.bg_score_05));
			}
			viewHolder.tv_average.setText("平均分:" + exam.getAverage());
			viewHolder.tv_content.setText("教师简评："+(exam.getComment()==null?"":exam.getComment()));
		}
		return convertView;
	}
	
	class ViewHolder {
		TextView tv_name;
		TextView tv_title;
		TextView tv_date;
		TextView tv_score;
		TextView tv_average;
		TextView tv_content;
		TextView tv_score_01;
		TextView tv_score_02;
		TextView tv_score_03;
		TextView tv_score_04;
		TextView tv_score_05;
		RelativeLayout rl_result;
		LinearLayout ll_line;
	}
	
	protected int colorset(String level){
		// Levels "a" to "e" map to the bg_score colours. Any other level yields 0.
		return level.equals("a")?context.getResources().getColor(R.color.bg_score_01):
			level.equals("b")?context.getResources().getColor(R.color.bg_score_02):
			level.equals("c")?context.getResources().getColor(R.color.bg_score_03):
			level.equals("d")?context.getResources().getColor(R.color.bg_score_04):
			level.equals("e")?context.getResources().getColor(R.color.bg_score_05):0;
	}
	
	protected int bgset(String level){
		// Same a–e mapping to the result backgrounds. Unknown levels return 0, which is not a
		// drawable id.
		return level.equals("a")?R.drawable.bg_result_01:
			level.equals("b")?R.drawable.bg_result_02:
			level.equals("c")?R.drawable.bg_result_03:
			level.equals("d")?R.drawable.bg_result_04:
			level.equals("e")?R.drawable.bg_result_05:0;
	}

}
