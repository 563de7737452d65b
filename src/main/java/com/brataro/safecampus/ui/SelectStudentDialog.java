/*
 * Lists the students returned by LocalUserService.getStudentInfo in a dialog, reports the tapped
 * row's position to an OnSelectStudentListener, then closes. findView, called from the
 * constructor, fills the adapter and fixes the list height to fit all rows. The positions passed
 * to the listener therefore index the same list the adapter was given.
 */
package com.brataro.safecampus.ui;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.brataro.safecampus.R;
import com.brataro.safecampus.adapter.SelectStudentAdapter;
import com.brataro.safecampus.model.Student;
import com.brataro.safecampus.tool.LocalUserService;
import com.brataro.safecampus.tool.SystemOrder;

import java.util.List;

public class SelectStudentDialog extends Dialog {

	private Context context;
	private OnSelectStudentListener listener;
	private ListView listview;
	private int width;
	private SelectStudentAdapter adapter;
	
	public SelectStudentDialog(Context context,OnSelectStudentListener listener) {
		super(context,R.style.showdialog);
		this.setContentView(R.layout.dialog_select_student);
		this.context=context;
		setCanceledOnTouchOutside(true);//使能点击对话框外边，对话框消失
		this.listener = listener;
		findView();
		viewSetting();
	}
	
	private void findView() {
		//学生列表
		listview = (ListView) findViewById(R.id.lv_student);
		adapter = new SelectStudentAdapter(context);
		list=LocalUserService.getStudentInfo();
		adapter.addList(list);
		listview.setAdapter(adapter);
		listview.setSelector(new ColorDrawable(Color.TRANSPARENT));
		// The list is sized for every row at once: 150 wide and 50 per student, each run through
		// SystemOrder.dip2px, so three students give a height of three times dip2px(50).
		listview.setLayoutParams(new LinearLayout.LayoutParams(SystemOrder.dip2px(150.0F), SystemOrder.dip2px(50.0F)*list.size()));
		
		//选择单个item
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The listener is notified before dismiss, and position is the index into list.
				listener.refreshPriorityUI(position);
				SelectStudentDialog.this.dismiss();
			}
		});
	}
	
	private List<Student> list;
	
	private void viewSetting() {
		
	}

	public interface OnSelectStudentListener {
		public void refreshPriorityUI(int position);
	}
}
