/*
 * Edits a student's profile passed in the launching Intent: address, telephone, two contacts with
 * phones, ID number, birthday and blood type, plus an optional new portrait. Birthday and blood
 * type are chosen in bottom dialogs whose callbacks write into tv_date and tv_blood, which are
 * then read like the edit fields on submit. Photo capture, gallery pick and crop follow request
 * codes 1006, 1007 and 1008 through PopupIconDialog's bitmapUtil, leaving the cropped image in
 * bitmap_photo. Submitting runs ModifyStudentTask, and if a photo was cropped it chains
 * CompressUpdateIcon, which uploads the image with iconUpdate before finishing.
 */
package com.brataro.safecampus.activity.set;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.brataro.safecampus.globe.HttpUrl;
import com.brataro.safecampus.R;
import com.brataro.safecampus.comm.UserService;
import com.brataro.safecampus.globe.StaticData;
import com.brataro.safecampus.model.Student;
import com.brataro.safecampus.tool.ImageTools;
import com.brataro.safecampus.tool.LocalUserService;
import com.brataro.safecampus.ui.ImageCompressUtil;
import com.brataro.safecampus.ui.LoadingDialog;
import com.brataro.safecampus.ui.PopupIconDialog;
import com.brataro.safecampus.ui.SelectBirthdayDialog;
import com.brataro.safecampus.ui.SelectBloodDialog;
import com.brataro.safecampus.utils.BitmapUtil;
import com.brataro.safecampus.utils.ImageManager;
import com.brataro.safecampus.utils.Result;
import com.brataro.safecampus.utils.StringUtils;
import com.umeng.analytics.MobclickAgent;

import java.io.File;

@SuppressLint("NewApi") public class EditPersonalDataActivity extends Activity implements OnClickListener{
	
	private EditText et_add, et_tel, et_contact1, et_contact2, et_card, et_contact1_phone, et_contact2_phone;
	private TextView tv_date, tv_blood;
	/**
	 * student is the deserialized extra the form starts from; modifystudent is rebuilt on each
	 * submit and read by ModifyStudentTask off the UI thread.
	 */
	private Student student, modifystudent;
	private ImageView iv_portrait;
	private LinearLayout ll_edit;
	/**
	 * Null until a crop result arrives; its presence makes a successful submit go on to the
	 * portrait upload.
	 */
	private Bitmap bitmap_photo;
	/**
	 * Points at the camera output once request 1006 succeeds, and is deleted when the crop result
	 * arrives.
	 */
	private File tempFile;
	private LoadingDialog loadingDialog;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_edit_personal_data);
		// The caller must supply a Student under "student", since setData and every submit read
		// from it.
		student = (Student) getIntent().getSerializableExtra("student");
		initView();
		setData();
	}
	
	protected void initView() {
		// Created once here so both tasks can dismiss it when they complete.
		loadingDialog = LoadingDialog.createDialog(this);
		((TextView) findViewById(R.id.tv_title)).setText(getResources().getString(R.string.title_edit_personal_info));
		
		et_add = (EditText) findViewById(R.id.et_add);
		et_tel = (EditText) findViewById(R.id.et_tel);
		et_contact1 = (EditText) findViewById(R.id.et_contact1);
		et_contact2 = (EditText) findViewById(R.id.et_contact2);
		et_card = (EditText) findViewById(R.id.et_card);
		
		tv_date = (TextView) findViewById(R.id.tv_date);
		tv_date.setOnClickListener(this);
		tv_blood = (TextView) findViewById(R.id.tv_blood);
		tv_blood.setOnClickListener(this);
		
		iv_portrait = (ImageView) findViewById(R.id.iv_portrait);
		iv_portrait.setOnClickListener(this);
		
		ll_edit = (LinearLayout) findViewById(R.id.ll_edit);
		ll_edit.setOnClickListener(this);
		
		et_contact1_phone = (EditText) findViewById(R.id.et_contact1_phone);
		et_contact2_phone = (EditText) findViewById(R.id.et_contact2_phone);
	}
	
	protected void setData() {
		// The token and studentId are sent as query parameters, e.g. ...?token=T&studentId=S, with
		// default_head as the placeholder.
		String imgUrl = HttpUrl.HOST + "/adtservice/" + 
				"p/studentHead?token=" +LocalUserService.getToken() + 
				"&studentId="+ student.getStudentId();
		ImageManager.getInstance().get(imgUrl, iv_portrait, R.drawable.default_head);
		
		et_add.setText(student.getStudentAddress());
		et_tel.setText(student.getTelephone());
		et_contact1.setText(student.getContactName1());
		et_contact2.setText(student.getContactName2());
		et_contact1_phone.setText(student.getContactPhone1());
		et_contact2_phone.setText(student.getContactPhone2());
		et_contact2.setText(student.getContactName2());
		et_card.setText(student.getIdnumber());
		// Birthday and blood type are plain TextViews; after this their values change only through
		// the dialogs opened in onClick.
		tv_date.setText(student.getBirthday());
		tv_blood.setText(student.getBloodType());
	}
	
	public void onTitleBack(View v) {
		new Handler().postDelayed(new Runnable(){   
		    public void run() {
				finish();
				overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
		    }
		 }, 50L);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            // Only the first press (repeat count 0) posts the delayed finish; super is skipped for
            // it, so the screen closes from the runnable 50 ms later.
            new Handler().postDelayed(new Runnable(){
                public void run() {
                	finish();
        			overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
                }
             }, 50L);
            return false;
        } else {
            return super.onKeyDown(keyCode, event);
        }
	}
	
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.iv_portrait:
			final PopupIconDialog iconDialog = new PopupIconDialog(this);
			iconDialog.getWindow().setGravity(Gravity.BOTTOM);
			iconDialog.show();
			break;
		case R.id.ll_edit:
			// A blank ID number passes; a non-empty one that fails StringUtils.isCardId shows a
			// toast and stops the submit.
			if (!TextUtils.isEmpty(et_card.getText().toString()) && !StringUtils.isCardId(et_card.getText().toString())) {
				Toast.makeText(getApplicationContext(), "身份证格式错误", Toast.LENGTH_SHORT).show();
				return;
			}
			modifystudent = new Student();
			
			// Only studentId comes from the original; every other field is taken from the form, so
			// a blank field is sent as an empty string.
			modifystudent.setStudentId(student.getStudentId());
			modifystudent.setStudentAddress(et_add.getText().toString());
			modifystudent.setTelephone(et_tel.getText().toString());
			modifystudent.setContactName1(et_contact1.getText().toString());
			modifystudent.setContactPhone1(et_contact1_phone.getText().toString());
			modifystudent.setContactName2(et_contact2.getText().toString());
			modifystudent.setContactPhone2(et_contact2_phone.getText().toString());
			
			modifystudent.setIdnumber(et_card.getText().toString());
			modifystudent.setBirthday(tv_date.getText().toString());
			modifystudent.setBloodType(tv_blood.getText().toString());
			
			new ModifyStudentTask().execute();
			break;
		case R.id.tv_date:
			SelectBirthdayDialog birthDialog = new SelectBirthdayDialog(this,R.style.groupdialog,  
					new SelectBirthdayDialog.PriorityListener() {
				@Override
				public void refreshPriorityUI(String string) {
					// Only the text before the first space is kept, e.g. a callback value of
					// "2010-05-03 00:00" becomes "2010-05-03"; a value without spaces is kept
					// whole.
					String[] brithday = string.split(" ");
					tv_date.setText(brithday[0]);
				}
			}, (StringUtils.isEmpty(tv_date.getText().toString()) ? "2010-01-01" : tv_date.getText().toString()));
			birthDialog.getWindow().setGravity(Gravity.BOTTOM);
			birthDialog.show();
			break;
		case R.id.tv_blood:
			SelectBloodDialog actionDialog = new SelectBloodDialog(this,R.style.groupdialog,  
					new SelectBloodDialog.PriorityListener() {
				@Override
				public void refreshPriorityUI(String string) {
					tv_blood.setText(string);
				}
			}, (StringUtils.isEmpty(tv_blood.getText().toString()) ? "A" : tv_blood.getText().toString()));
			actionDialog.getWindow().setGravity(Gravity.BOTTOM);
			actionDialog.show();
			break;
		default:
			break;
		}
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		// The photo is expected at BitmapUtil.PHOTO_FILE_NAME in external storage; a cancelled
		// capture or missing card ends here without cropping.
		case 1006:// 拍照上传的结果
			if (resultCode != RESULT_OK) {
				break;
			}
			if (!BitmapUtil.hasSdcard()) {
				Toast.makeText(this, "未找到存储卡，无法存储照片！", Toast.LENGTH_SHORT).show();
				break;
			}
			tempFile = new File(Environment.getExternalStorageDirectory(), BitmapUtil.PHOTO_FILE_NAME);
			PopupIconDialog.bitmapUtil.crop(Uri.fromFile(tempFile));
			break;
		case 1007: // 相册
			// resultCode is not checked for the gallery; a missing data Intent, as on cancel,
			// simply skips the crop.
			if (data != null) {
				Uri uri = data.getData();
				PopupIconDialog.bitmapUtil.crop(uri);
			}
			break;
		case 1008:  // 剪切完成
			try {
				// A null data throws here and is caught, leaving bitmap_photo and the portrait
				// view as they were, and tempFile is not deleted.
				bitmap_photo = data.getParcelableExtra("data");// 将返回的值转化为bitmap
				if (tempFile != null) {//清除临时文件
					tempFile.delete();
				}
				setPhotoView();
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		}
	}
	
	protected void setPhotoView() {
		iv_portrait.setImageBitmap(bitmap_photo);
	}
	
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}
	@Override
	public void onResume() {
		super.onResume();
		// The page start and end calls pair with onPause so MobclickAgent records this screen
		// under its class name.
		MobclickAgent.onPageStart("EditPersonalDataActivity");
		MobclickAgent.onResume(this);
	}
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("EditPersonalDataActivity");
		MobclickAgent.onPause(this);
	}
	
	//修改学生信息
	class ModifyStudentTask extends AsyncTask<String, Void, Result<Void>>{
		@Override
		protected Result<Void> doInBackground(String... params) {
			// Runs on the worker thread and reads the modifystudent that onClick finished building
			// before execute.
			return UserService.modifyStudent(modifystudent);
		}
		@Override
		protected void onPostExecute(Result<Void> result) {
			super.onPostExecute(result);
			if (loadingDialog != null) loadingDialog.dismiss();
			if(result.isSuccess()) {
				// Without a cropped photo the flow ends here: after 50 ms it flags
				// StaticData.isUpDateInfo and finishes, setting no result code.
				if (bitmap_photo == null) {
					new Handler().postDelayed(new Runnable(){   
					    public void run() {
							Toast.makeText(getApplicationContext(), "信息修改成功", Toast.LENGTH_SHORT).show();
							StaticData.isUpDateInfo = true;
							finish();
							overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
					    }
					 }, 50L);
				} else {
					new CompressUpdateIcon(bitmap_photo).execute();
				}
			} else {
				// On failure the screen stays open so the form can be corrected and submitted
				// again.
				Toast.makeText(getApplicationContext(), result.getMsg(), Toast.LENGTH_SHORT).show();
			}
		}
	}
	
	//压缩上传头像
	class CompressUpdateIcon extends AsyncTask<Void, Void, Result<Void>>{
		private Bitmap bitmap;
		
		public CompressUpdateIcon(Bitmap bitmap) {
			// A copy, which doInBackground recycles; the portrait view still shows the given one.
			this.bitmap = bitmap.copy(bitmap.getConfig(), false);
		}

		@Override
		protected Result<Void> doInBackground(Void... params) {
			Result<Void> result;
			try {
				String studentId = student.getStudentId();
				// Compression gets 500 and 500 as its size arguments; the copy is recycled
				// immediately, so only _bitmap is saved and uploaded.
				Bitmap _bitmap = ImageCompressUtil.compressBySize(bitmap, 500, 500);
				bitmap.recycle();
				bitmap = _bitmap;
				String path = Environment.getExternalStorageDirectory() + "/safecampus/";
				File folder = new File(path);
				if (!folder.exists()) {
					folder.mkdirs();
				}
				// A millisecond timestamp names each file, e.g.
				// /sdcard/safecampus/1700000000000.png, so repeated uploads never overwrite each
				// other.
				String filepath = path + System.currentTimeMillis() + ".png";
				ImageTools.saveBitmap(_bitmap, filepath);
				
				// The saved file path, not the bitmap, is handed to UserService.iconUpdate
				// together with the student id.
				result = UserService.iconUpdate(studentId, filepath);
			} catch (Exception e) {
				result = new Result<Void>();
				result.setSuccess(false);
				result.setMsg("压缩图片失败");
			}
			
			return result;
		}
		@Override
		protected void onPostExecute(Result<Void> result) {
			super.onPostExecute(result);
			if(result.isSuccess()) {
				new Handler().postDelayed(new Runnable(){   
				    public void run() {
						Toast.makeText(getApplicationContext(), "信息修改成功", Toast.LENGTH_SHORT).show();
						StaticData.isUpDateInfo = true;
						// The ImageManager is cleared before finishing, which the no-photo path
						// skips.
						ImageManager.getInstance().clear();
						finish();
						overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
				    }
				 }, 50L);
			} else {
				// Null or empty messages are not toasted, so such a failure passes silently.
				if (result.getMsg() != null && result.getMsg().length()>0) {
					Toast.makeText(getApplicationContext(), result.getMsg(), Toast.LENGTH_SHORT).show();
				}
			}
			// Dismissed after either outcome, and only while still showing.
			if (loadingDialog != null && loadingDialog.isShowing())
				loadingDialog.dismiss();
		}
	}
}
