/*
 * Asks the user to confirm a parent's full name before accepting a form of address for them. It
 * shows the parent's masked name, phone and avatar, then on confirm compares the typed full name
 * with the stored one. A match passes the typed form of address to the PriorityListener and
 * closes; a mismatch opens an alert and keeps this dialog open for another try.
 */
package com.brataro.safecampus.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.trinea.android.common.util.StringUtils;

import com.brataro.safecampus.globe.HttpUrl;
import com.brataro.safecampus.R;
import com.brataro.safecampus.model.User;
import com.brataro.safecampus.tool.LocalUserService;
import com.brataro.safecampus.utils.ImageManager;

public class AddParentDialog extends Dialog implements View.OnClickListener {
	Context context;
	private PriorityListener listener;
	private User parent;
	
	private EditText et_fullname,et_call;
	private TextView tv_name,tv_phone;
	
	private ImageView iv_head;
	
	/**
	 * The layout must be set before findView looks up views, and findView must run before
	 * viewSetting, which writes into those fields.
	 */
	public AddParentDialog(Context context, int theme,PriorityListener listener, User parent) {
		super(context,theme);
		setContentView(R.layout.dialog_add_parent);
		getWindow().setLayout(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
		this.context = context;
		setCanceledOnTouchOutside(false);
		this.listener = listener;
		this.parent=parent;
		findView();
		viewSetting();
	}

	private void findView() {
		((RelativeLayout) findViewById(R.id.rl_cancle)).setOnClickListener(this);
		((RelativeLayout) findViewById(R.id.rl_sure)).setOnClickListener(this);
		tv_name= (TextView) findViewById(R.id.tv_name);
		tv_phone= (TextView) findViewById(R.id.tv_phone);
		et_fullname = (EditText) findViewById(R.id.et_fullname);
		et_call = (EditText) findViewById(R.id.et_call);
		iv_head = (ImageView) findViewById(R.id.iv_head);
	}
	
	private void viewSetting(){
		// Only the first character of the parent name is shown, followed by "**"; for "张三" the
		// label reads 家长姓名：张**. The name must be at least one character long, since substring(0,1)
		// is taken.
		tv_name.setText("家长姓名："+parent.getParentName().substring(0,1)+"**");
		tv_phone.setText("手机号："+parent.getTelephone());
		
		// The avatar URL carries the stored token and the parent id as query parameters;
		// ImageManager fills iv_head and is given default_head as its default image.
		String imgUrl = HttpUrl.HOST + "/adtservice/p/parentHead?token="
				+ LocalUserService.getToken() + "&parentId="
				+ parent.getParentId();
		ImageManager.getInstance().get(imgUrl, iv_head,
				R.drawable.default_head);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.rl_cancle:
				dismiss();
				break;
				
			case R.id.rl_sure:
				if(StringUtils.isEmpty(et_fullname.getText().toString())){
					Toast.makeText(context, "请输入家长全名", Toast.LENGTH_SHORT).show();
					return;
				}
				if(StringUtils.isEmpty(et_call.getText().toString())){
					Toast.makeText(context, "请输孩子对家长的称呼", Toast.LENGTH_SHORT).show();
					return;
				}
				System.out.println(parent.getParentName());
				// The comparison is exact, with no trimming or case folding, so a trailing space
				// counts as a mismatch.
				if(et_fullname.getText().toString().equals(parent.getParentName())){
					listener.refreshPriorityUI(et_call.getText().toString());
					dismiss();
				}else{
					dialog();
				}
				
				break;
			default:
				break;
		}
	}
	
	/**
	 * Closing this alert returns to the still-open dialog with the typed text in place.
	 */
	private void dialog(){
		AlertDialog.Builder builder= new AlertDialog.Builder(context);
		builder.setTitle("信息不匹配");
		builder.setMessage("您输入的家长姓名不正确");
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.create().show();
	}

	/**
	 * Implemented by the caller to receive the confirmed form of address.
	 */
	public interface PriorityListener {
		public void refreshPriorityUI(String call);
	}
}
