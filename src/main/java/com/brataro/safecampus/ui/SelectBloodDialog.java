/*
 * Shows a four-option blood-type picker (A, B, O, AB) as a dialog and reports the chosen type as a
 * string to a PriorityListener. The constructor stores the preset type in bloodStr and calls
 * viewSetting, which paints the row matching bloodStr with the highlight colour and the other rows
 * white. Tapping a row reports that type at once, stores it in bloodStr and repaints. The confirm
 * button dismisses and reports bloodStr again, while the back button only dismisses. findView must
 * run before viewSetting, because viewSetting uses the four row fields that findView assigns.
 */
package com.brataro.safecampus.ui;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brataro.safecampus.R;

public class SelectBloodDialog extends Dialog {

	private PriorityListener listener;
	String bloodStr;
	RelativeLayout rl_A,rl_B,rl_O,rl_AB;
	Context context;
	TextView tv_back,tv_ok;

	/**
	 * blood must be non-null, since viewSetting calls equals on it; any value other than B, O or
	 * AB is shown as A.
	 */
	public SelectBloodDialog(Context context, int theme,PriorityListener listener,String blood) {
		super(context, theme);
		this.setContentView(R.layout.dialog_select_blood);
		// Stretches the dialog window to the full width, with its height fitted to the content.
		getWindow().setLayout(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		this.context=context;
		setCanceledOnTouchOutside(true);
		this.listener=listener;
		this.bloodStr=blood;
		findView();
		viewSetting();
	}

	private void findView(){
		
		//显示A型血
		rl_A=(RelativeLayout) findViewById(R.id.rl_A);
		
		//显示B型血
		rl_B=(RelativeLayout) findViewById(R.id.rl_B);
		
		//显示O型血
		rl_O=(RelativeLayout) findViewById(R.id.rl_O);
		
		//显示AB型血
		rl_AB=(RelativeLayout) findViewById(R.id.rl_AB);
		
		//点击A血
		rl_A.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				listener.refreshPriorityUI("A");
				bloodStr="A";
				viewSetting();
			}
		});
		
		//点击B血
		rl_B.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				listener.refreshPriorityUI("B");
				bloodStr="B";
				viewSetting();
			}
		});
		
		//点击O血
		rl_O.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				listener.refreshPriorityUI("O");
				bloodStr="O";
				viewSetting();
			}
		});
		
		//点击AB血
		rl_AB.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				listener.refreshPriorityUI("AB");
				bloodStr="AB";
				viewSetting();
			}
		});
		
		//打钩
		tv_ok = (TextView) this.findViewById(R.id.btn_ok1);
		tv_ok.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dismiss();
				// Reports the current bloodStr once more on confirm; any value that is not AB, O
				// or B falls into the last branch, so the listener receives A and bloodStr becomes
				// A.
				if(bloodStr.equals("AB")){
					listener.refreshPriorityUI("AB");
					bloodStr="AB";
					viewSetting();
				}else if(bloodStr.equals("O")){
					listener.refreshPriorityUI("O");
					bloodStr="O";
					viewSetting();
				}else if(bloodStr.equals("B")){
					listener.refreshPriorityUI("B");
					bloodStr="B";
					viewSetting();
				}else{
					listener.refreshPriorityUI("A");
					bloodStr="A";
					viewSetting();
				}
			}
		});
		
		
		//返回
		tv_back = (TextView) this.findViewById(R.id.btn_back);
		tv_back.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dismiss();
			}
		});
	}

	private void viewSetting() {
		
		// Exactly one row is highlighted per call; for example bloodStr "B" paints rl_B and leaves
		// A, O and AB white, and an unrecognised value highlights rl_A.
		if (bloodStr.equals("O")) {
			
			rl_A.setBackgroundColor(Color.WHITE);
			rl_B.setBackgroundColor(Color.WHITE);
			rl_O.setBackgroundColor(0xff999999);
			rl_AB.setBackgroundColor(Color.WHITE);
			
        } else if (bloodStr.equals("AB")) {
        	
        	rl_A.setBackgroundColor(Color.WHITE);
			rl_B.setBackgroundColor(Color.WHITE);
			rl_O.setBackgroundColor(Color.WHITE);
			rl_AB.setBackgroundColor(0xff999999);
			
        } else if (bloodStr.equals("B")) {
        	rl_A.setBackgroundColor(Color.WHITE);
			rl_B.setBackgroundColor(0xff999999);
			rl_O.setBackgroundColor(Color.WHITE);
			rl_AB.setBackgroundColor(Color.WHITE);
		} else {
			rl_A.setBackgroundColor(0xff999999);
			rl_B.setBackgroundColor(Color.WHITE);
			rl_O.setBackgroundColor(Color.WHITE);
			rl_AB.setBackgroundColor(Color.WHITE);
			
        }

	}

	public interface PriorityListener {
		public void refreshPriorityUI(String priority);
	}
}
