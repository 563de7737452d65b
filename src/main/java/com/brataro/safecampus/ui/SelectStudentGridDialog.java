/*
 * Shows the students from LocalUserService.getStudentInfo as a grid in a dialog and reports the
 * tapped cell's position to an OnSelectStudentListener before closing. The constructor calls
 * findView, which binds the adapter and wires two ways to close. Picking a cell notifies the
 * listener and closes, while tapping rl_screen only dismisses.
 */
package com.brataro.safecampus.ui;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.RelativeLayout;

import com.brataro.safecampus.R;
import com.brataro.safecampus.adapter.SelectStudentGridAdapter;
import com.brataro.safecampus.model.Student;
import com.brataro.safecampus.tool.LocalUserService;

import java.util.List;

public class SelectStudentGridDialog extends Dialog {

	private Context context;
	private OnSelectStudentListener listener;
	private GridView gridView;
	private SelectStudentGridAdapter adapter;
	private RelativeLayout rl_screen;
	
	public SelectStudentGridDialog(Context context,OnSelectStudentListener listener) {
		super(context,R.style.showdialog);
		this.setContentView(R.layout.dialog_select_studentgrid);
		this.context=context;
		setCanceledOnTouchOutside(true);//使能点击对话框外边，对话框消失
		this.listener = listener;
		findView();
		viewSetting();
	}
	
	private void findView() {
		//学生列表
		gridView = (GridView) findViewById(R.id.gv_students);
		adapter = new SelectStudentGridAdapter(context);
		rl_screen = (RelativeLayout) this.findViewById(R.id.rl_screen);
		list=LocalUserService.getStudentInfo();
		adapter.addList(list);
		gridView.setAdapter(adapter);
		// A transparent selector drawable keeps the grid from drawing its own pressed highlight on
		// cells.
		gridView.setSelector(new ColorDrawable(Color.TRANSPARENT));
		
		//选择单个item
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				listener.refreshPriorityUI(position);
				SelectStudentGridDialog.this.dismiss();
			}
		});
		// Closes without notifying the listener, so a caller gets no callback when this area is
		// tapped.
		rl_screen.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				SelectStudentGridDialog.this.dismiss();
			}
		});
	}
	
	private List<Student> list;
	
	private void viewSetting() {
		
	}

	/**
	 * position is the index of the tapped cell in the student list bound to the adapter.
	 */
	public interface OnSelectStudentListener {
		public void refreshPriorityUI(int position);
	}
}
