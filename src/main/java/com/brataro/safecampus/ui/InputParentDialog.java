/*
 * Shows a modal dialog with one field for a parent's phone number. The constructor inflates
 * dialog_input_parent and wires both buttons, and OK hands the field's text to the
 * PriorityListener passed in.
 */
package com.brataro.safecampus.ui;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.Toast;

import cn.trinea.android.common.util.StringUtils;

import com.brataro.safecampus.R;

public class InputParentDialog extends Dialog implements View.OnClickListener {

	Context context;
	private PriorityListener listener;
	private RelativeLayout rl_cancle,rl_sure;
    private EditText et_phone;
	/**
	 * The content view must be set before findView, because findViewById searches that layout.
	 */
	public InputParentDialog(Context context, int theme,PriorityListener listener) {
		super(context, theme);
		this.setContentView(R.layout.dialog_input_parent);
		this.getWindow().setLayout(LayoutParams.WRAP_CONTENT,
								   LayoutParams.WRAP_CONTENT);
		this.context = context;
		this.setCanceledOnTouchOutside(false);
		this.listener = listener;
		findView();
		viewSetting();
	}

	private void findView()
	{
		rl_cancle = (RelativeLayout)findViewById(R.id.rl_cancle);
		rl_cancle.setOnClickListener(this);
		rl_sure = (RelativeLayout)findViewById(R.id.rl_sure);
		rl_sure.setOnClickListener(this);
		et_phone = (EditText)findViewById(R.id.et_phone);
	}

	private void viewSetting()
	{
	}
	public interface PriorityListener {
		public void refreshPriorityUI(String priorityStr);
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rl_cancle:
          this.dismiss();
		  break;
		 case R.id.rl_sure:
			 // Empty input only triggers a toast, and non-empty text is passed on exactly as
			 // typed, with no format check. Either way the dialog then closes.
			 if(StringUtils.isEmpty(et_phone.getText().toString())){
				 Toast.makeText(context,"请输入手机号",Toast.LENGTH_SHORT).show();
			 }else{
				 listener.refreshPriorityUI(et_phone.getText().toString());
			 }
           this.dismiss();
			
			break;
		}

	}
}
