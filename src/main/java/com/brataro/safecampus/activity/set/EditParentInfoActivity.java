/*
 * Lets a parent edit their name, address and ID number and optionally replace their portrait.
 * onCreate loads the stored parent, fills the fields and requests the current portrait through
 * ImageManager. Tapping the portrait opens PopupIconDialog; camera (1006) and gallery (1007)
 * results go to its static bitmapUtil for cropping, and the crop result (1008) is kept in
 * bitmap_photo and shown. Submitting validates the ID number, builds modifyParent and runs
 * ModifyParentTask; on success it finishes, or, when a cropped photo exists, chains
 * CompressUpdateIcon, which uploads it and then finishes.
 */
package com.brataro.safecampus.activity.set;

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
import android.widget.TextView;
import android.widget.Toast;

import com.brataro.safecampus.globe.HttpUrl;
import com.brataro.safecampus.R;
import com.brataro.safecampus.comm.UserService;
import com.brataro.safecampus.globe.StaticData;
import com.brataro.safecampus.model.User;
import com.brataro.safecampus.tool.ImageTools;
import com.brataro.safecampus.tool.LocalUserService;
import com.brataro.safecampus.ui.ImageCompressUtil;
import com.brataro.safecampus.ui.LoadingDialog;
import com.brataro.safecampus.ui.PopupIconDialog;
import com.brataro.safecampus.utils.BitmapUtil;
import com.brataro.safecampus.utils.ImageManager;
import com.brataro.safecampus.utils.Result;
import com.brataro.safecampus.utils.StringUtils;
import com.umeng.analytics.MobclickAgent;

import java.io.File;

public class EditParentInfoActivity extends Activity implements OnClickListener{
	
	private EditText et_add, et_card, et_name;
	private ImageView iv_portrait;
	/**
	 * user is the stored parent the form starts from; modifyParent is a fresh User built on each
	 * submit and read by ModifyParentTask on its worker thread.
	 */
	private User user, modifyParent;
	/**
	 * Stays null unless a crop completed, and that null decides whether a successful submit also
	 * uploads a picture.
	 */
	private Bitmap bitmap_photo;
	/**
	 * Set when a camera result arrives and deleted once the crop result comes back.
	 */
	private File tempFile;
	private LoadingDialog loadingDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_edit_parent_info);
		// setData dereferences user, so LocalUserService must already hold a parent at this point.
		user = LocalUserService.getParentInfo();
		initView();
		setData();
	}
	
	protected void initView() {
		((TextView) findViewById(R.id.tv_title)).setText(getResources().getString(R.string.title_edit_parent_info));
		et_add = (EditText) findViewById(R.id.et_add);
		et_card = (EditText) findViewById(R.id.et_card);
		et_name = (EditText) findViewById(R.id.et_name);
		
		iv_portrait = (ImageView) findViewById(R.id.iv_portrait);
		iv_portrait.setOnClickListener(this);
		
		findViewById(R.id.ll_edit).setOnClickListener(this);
	}
	
	protected void setData() {
		// The session token and parentId travel as query parameters, e.g. ...?token=T&parentId=P;
		// default_head shows until the image loads.
		String imgUrl = HttpUrl.HOST + "/adtservice/" + 
				"p/parentHead?token=" +LocalUserService.getToken() + 
				"&parentId="+ user.getParentId();
		ImageManager.getInstance().get(imgUrl, iv_portrait, R.drawable.default_head);
		
		et_add.setText(user.getParentAddress());
		et_card.setText(user.getIdnumber());
		et_name.setText(user.getParentName());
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
			// An empty ID number is accepted; only a non-empty one must pass StringUtils.isCardId,
			// otherwise a toast appears and nothing is sent.
			if (!TextUtils.isEmpty(et_card.getText().toString()) && !StringUtils.isCardId(et_card.getText().toString())) {
				Toast.makeText(getApplicationContext(), "身份证格式错误", Toast.LENGTH_SHORT).show();
				return;
			}
			modifyParent = new User();
			// Id and telephone are copied unchanged from the stored parent, so only the three form
			// fields can change.
			modifyParent.setParentId(user.getParentId());
			modifyParent.setTelephone(user.getTelephone());
			
			modifyParent.setParentName(et_name.getText().toString());
			modifyParent.setParentAddress(et_add.getText().toString());
			modifyParent.setIdnumber(et_card.getText().toString());
			
			new ModifyParentTask().execute();
			break;
		default:
			break;
		}
	}
	
	public void onTitleBack(View v) {
		// Finishing is posted 50 ms later on the main thread, then the slide-right transition
		// plays.
		new Handler().postDelayed(new Runnable(){   
		    public void run() {
				finish();
				overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
		    }
		 }, 50L);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first press (repeat count 0) schedules the delayed finish; super is skipped for
		// it, so closing comes from the posted runnable.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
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
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		// The camera is expected to have written the photo to BitmapUtil.PHOTO_FILE_NAME in
		// external storage; a cancelled capture or missing card stops here before cropping.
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
			// There is no resultCode check here; a null data, as on cancel, just skips cropping.
			if (data != null) {
				Uri uri = data.getData();
				PopupIconDialog.bitmapUtil.crop(uri);
			}
			break;
		case 1008:  // 剪切完成
			try {
				// A null data throws here and is caught, so bitmap_photo keeps its earlier value
				// and the view is not changed.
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
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("EditParentInfoActivity");
		MobclickAgent.onResume(this);
	}
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("EditParentInfoActivity");
		MobclickAgent.onPause(this);
	}
	
	//修改家长信息
	class ModifyParentTask extends AsyncTask<String, Void, Result<Void>>{
		@Override
		protected Result<Void> doInBackground(String... params) {
			return UserService.modifyParent(modifyParent);
		}
		@Override
		protected void onPostExecute(Result<Void> result) {
			super.onPostExecute(result);
			if (loadingDialog != null) loadingDialog.dismiss();
			if(result.isSuccess()) {
				// With no new photo the flow ends after 50 ms: it flags StaticData.isUpDateInfo,
				// sets result code 10 and finishes; otherwise the upload task finishes the screen
				// on its own success.
				if (bitmap_photo == null) {
					new Handler().postDelayed(new Runnable(){   
					    public void run() {
							Toast.makeText(getApplicationContext(), "信息修改成功", Toast.LENGTH_SHORT).show();
							StaticData.isUpDateInfo = true;
							Intent intent = new Intent();
							setResult(10, intent);
							finish();
							overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
					    }
					 }, 50L);
				} else {
					new CompressUpdateIcon(bitmap_photo).execute();
				}
			} else {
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
				String parentId = user.getParentId();
				// Compression is given 500 and 500 as its size arguments; the copy is recycled
				// right after, so only _bitmap is used from here on.
				Bitmap _bitmap = ImageCompressUtil.compressBySize(bitmap, 500, 500);
				bitmap.recycle();
				bitmap = _bitmap;
				String path = Environment.getExternalStorageDirectory() + "/safecampus/";
				File folder = new File(path);
				if (!folder.exists()) {
					folder.mkdirs();
				}
				// The file name is the current time in milliseconds, e.g.
				// /sdcard/safecampus/1700000000000.png, so each upload writes a new file.
				String filepath = path + System.currentTimeMillis() + ".png";
				ImageTools.saveBitmap(_bitmap, filepath);
				
				result = UserService.iconUpdateParent(parentId, filepath);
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
						// Unlike the no-photo path, this one clears ImageManager and sets no
						// result code before finishing.
						ImageManager.getInstance().clear();
						finish();
						overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
				    }
				 }, 50L);
			} else {
				// A null or empty message produces no toast.
				if (result.getMsg() != null && result.getMsg().length()>0) {
					Toast.makeText(getApplicationContext(), result.getMsg(), Toast.LENGTH_SHORT).show();
				}
			}
			if (loadingDialog != null && loadingDialog.isShowing())
				loadingDialog.dismiss();
		}
	}
}
