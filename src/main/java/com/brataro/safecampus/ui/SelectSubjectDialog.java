/*
 * Lets the user pick one course name from a scrolling wheel and reports it as a string to a
 * PriorityListener on confirm. findView copies each ClassCourse's course name into courseNames and
 * shows them in the WheelView. A change listener keeps the field name in step with the wheel. The
 * confirm button dismisses and hands name to the listener, and the back button only dismisses.
 */
package com.brataro.safecampus.ui;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brataro.safecampus.R;
import com.brataro.safecampus.adapter.ArrayWheelAdapter;
import com.brataro.safecampus.model.ClassCourse;

import java.util.List;

public class SelectSubjectDialog extends Dialog {

	private PriorityListener listener;
	String name;//课程名称
	String courseNames[] ;
	private String presetName;
	TextView btn_ok;
	TextView btn_back;
	
	List<ClassCourse> list;
	
	/**
	 * The presetName parameter is the course name to preselect. list must be
	 * non-empty, because findView() reads courseNames[0].
	 */
	public SelectSubjectDialog(Context context, int theme,PriorityListener listener,String presetName,List<ClassCourse> list) {
		super(context, theme);
		this.listener=listener;
		this.setContentView(R.layout.dialog_sel_subject);
		this.presetName=presetName;
		getWindow().setLayout(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		this.list=list;
		findView();
		setCanceledOnTouchOutside(true);
	}
	
	public SelectSubjectDialog(Context context) {
		super(context,R.style.groupdialog);
		this.setContentView(R.layout.dialog_sel_subject);
		getWindow().setLayout(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		findView();
		setCanceledOnTouchOutside(true);
	}

	private void findView(){
		courseNames = new String[list.size()];
		
		//课程名称列表
		for(int i=0;i<list.size();i++){
			courseNames[i]=list.get(i).getCourse().getCourseName();
		}
		// name starts as the first course, so confirming without moving the wheel, or with a
		// preset that matches nothing, still reports a value.
		name = courseNames[0];
		
		//添加小块滚轮
		final WheelView courseWheel = (WheelView) findViewById(R.id.timezone);
		courseWheel.setVisibleItems(5); 
		courseWheel.setAdapter(new ArrayWheelAdapter<String>(courseNames));
		courseWheel.setCurrentItem(0); // set initial value
		
		//初始化
		if (presetName != null && presetName.length() > 0) {
			for (int i = 0; i < courseNames.length; i++) {
				if (presetName.equals(courseNames[i])) {
					courseWheel.setCurrentItem(i);
					name = courseNames[i];
					break;
				}
			}
		}
		
		courseWheel.addChangingListener(new OnWheelChangedListener() {
			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				name = courseNames[courseWheel.getCurrentItem()];
			}
		});
		
		//打钩
		btn_ok = (TextView) this.findViewById(R.id.btn_ok);
		btn_ok.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				SelectSubjectDialog.this.dismiss();
				listener.refreshPriorityUI(name);
			}
		});
		
		//返回
		btn_back = (TextView) this.findViewById(R.id.btn_back);
		btn_back.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				SelectSubjectDialog.this.dismiss();
			}
		});
	}


	public interface PriorityListener {
		public void refreshPriorityUI(String priority);
	}
}
