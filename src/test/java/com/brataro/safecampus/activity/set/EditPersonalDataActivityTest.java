/*
 * Edits a child's address, ID, birthday, blood type and photo from the child's profile, then
 * checks that the refreshed profile shows every change. The photo comes from the camera path: the
 * camera result leads to a crop request, and the cropped bitmap both fills the portrait and is
 * uploaded. A second test checks that a short ID is refused and that a camera photo is refused
 * while no storage is mounted.
 */
package com.brataro.safecampus.activity.set;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;

import com.brataro.safecampus.R;
import com.brataro.safecampus.ui.PopupIconDialog;
import com.brataro.safecampus.ui.SelectBirthdayDialog;
import com.brataro.safecampus.ui.SelectBloodDialog;
import com.brataro.safecampus.ui.WheelView;

import org.junit.Test;
import org.robolectric.shadows.ShadowEnvironment;

public class EditPersonalDataActivityTest extends SetTestBase {

	/**
	 * Picks "take photo" in the portrait dialog and answers the camera request with RESULT_OK and
	 * no data intent. What follows depends on the storage state the caller has set.
	 */
	private static void takePhoto(Activity edit) {
		click(edit, R.id.iv_portrait);
		dialog(PopupIconDialog.class).findViewById(R.id.btn_take_photo).performClick();
		Intent camera = shadowOf(edit).getNextStartedActivityForResult().intent;
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		shadowOf(edit).receiveResult(camera, Activity.RESULT_OK, null);
	}

	@Test
	public void editsTheChildWithANewPhotoAndTheProfileShowsIt() throws Exception {
		PersonalDataActivity data = openChild(loginAs("13800000001", "123456"), 0);
		click(data, R.id.ll_edit);
		EditPersonalDataActivity edit = waitForNext(data, EditPersonalDataActivity.class);
		type(edit, R.id.et_add, "深圳市南山区海岸城2号");
		type(edit, R.id.et_card, "44030620150312001X");
		click(edit, R.id.tv_date);
		Dialog birthday = dialog(SelectBirthdayDialog.class);
		((WheelView) birthday.findViewById(R.id.year)).setCurrentItem(2014 - 1900);
		((WheelView) birthday.findViewById(R.id.month)).setCurrentItem(1);
		((WheelView) birthday.findViewById(R.id.day)).setCurrentItem(27);
		birthday.findViewById(R.id.btn_ok).performClick();
		assertText("2014-02-28", edit.getWindow().getDecorView(), R.id.tv_date);
		// A birthday dialog built directly, not through the date row, must still close when OK is
		// tapped.
		SelectBirthdayDialog plain = new SelectBirthdayDialog(edit);
		plain.show();
		plain.findViewById(R.id.btn_ok).performClick();
		assertFalse(plain.isShowing());
		click(edit, R.id.tv_blood);
		Dialog blood = dialog(SelectBloodDialog.class);
		// The AB row is tapped first; "AB" is written to the blood row only on btn_ok1.
		blood.findViewById(R.id.rl_AB).performClick();
		blood.findViewById(R.id.btn_ok1).performClick();
		assertText("AB", edit.getWindow().getDecorView(), R.id.tv_blood);

		// With storage marked mounted, the camera result is followed by a crop request instead of
		// the no-storage toast of the second test.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		takePhoto(edit);
		assertEquals("com.android.camera.action.CROP", shadowOf(edit).peekNextStartedActivityForResult().intent.getAction());
		Bitmap photo = Bitmap.createBitmap(800, 600, Bitmap.Config.ARGB_8888);
		crop(edit, photo);
		// The portrait must show this very bitmap instance, not a copy, and saving must not
		// recycle it afterwards.
		assertSame(photo, ((BitmapDrawable) ((ImageView) edit.findViewById(R.id.iv_portrait)).getDrawable()).getBitmap());
		click(edit, R.id.ll_edit);
		waitForToast("信息修改成功");
		assertFalse(photo.isRecycled());
		returnResult(data, edit);
		View v = data.getWindow().getDecorView();
		waitUntil("the refreshed profile", () -> text(v, R.id.tv_date).equals("2014-02-28"));
		assertText("AB", v, R.id.tv_blood);
		assertText("深圳市南山区海岸城2号", v, R.id.tv_add);
		assertText("44030620150312001X", v, R.id.tv_card);
		// The server's head photo for student 1001 must equal the one PNG saved locally.
		assertArrayEquals(savedPhoto(), served("studentHead?studentId=1001"));
	}

	@Test
	public void refusesABadIdAndAPhotoWithoutStorage() {
		PersonalDataActivity data = openChild(loginAs("13800000001", "123456"), 0);
		click(data, R.id.ll_edit);
		EditPersonalDataActivity edit = waitForNext(data, EditPersonalDataActivity.class);
		// A 10-character ID fails the format check before anything is sent.
		type(edit, R.id.et_card, "4403042015");
		click(edit, R.id.ll_edit);
		waitForToast("身份证格式错误");
		// This test never marks storage as mounted, and the camera result then ends in the
		// no-storage toast.
		takePhoto(edit);
		waitForToast("未找到存储卡，无法存储照片！");
	}
}
