/*
 * Edits the logged-in parent's name, address, ID card number and photo from the personal settings
 * screen. The test checks that a bad ID and an empty name are refused. It then checks that the new
 * values show on the settings screen and that the server returns exactly the photo file the app
 * saved.
 */
package com.brataro.safecampus.activity.set;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;

import com.brataro.safecampus.R;
import com.brataro.safecampus.ui.PopupIconDialog;

import org.junit.Test;

public class EditParentInfoActivityTest extends SetTestBase {

	@Test
	public void editsTheParentWithAPhotoFromTheGallery() throws Exception {
		PersonalSetActivity set = openPersonalSet(loginAs("13800000001", "123456"));
		click(set, R.id.rl_info);
		EditParentInfoActivity edit = waitForNext(set, EditParentInfoActivity.class);
		View v = edit.getWindow().getDecorView();
		assertText("张伟", v, R.id.et_name);
		assertText("440304198001011234", v, R.id.et_card);
		// Seventeen characters are rejected. The same digits with a trailing "X", 18 characters,
		// pass the ID check, so the next refusal comes from the emptied name.
		type(edit, R.id.et_card, "44030419800101123");
		click(edit, R.id.ll_edit);
		waitForToast("身份证格式错误");
		type(edit, R.id.et_card, "44030419800101123X");
		type(edit, R.id.et_name, "");
		click(edit, R.id.ll_edit);
		waitForToast("姓名不能为空");

		type(edit, R.id.et_name, "张伟强");
		type(edit, R.id.et_add, "深圳市南山区科技园8号");
		click(edit, R.id.iv_portrait);
		dialog(PopupIconDialog.class).findViewById(R.id.btn_pick_photo).performClick();
		Intent gallery = shadowOf(edit).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_PICK, gallery.getAction());
		// Answering the gallery request with a content URI makes the screen start a second
		// request. That crop request carries the picked URI as its data.
		Uri picked = Uri.parse("content://media/external/images/media/7");
		shadowOf(edit).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(picked));
		assertEquals(picked, shadowOf(edit).peekNextStartedActivityForResult().intent.getData());
		// crop plays the crop app and returns this 300×300 bitmap as the "data" extra of the
		// result.
		Bitmap photo = Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888);
		crop(edit, photo);
		click(edit, R.id.ll_edit);
		waitForToast("信息修改成功");
		// The bitmap handed over by the crop step must not be recycled by saving.
		assertFalse(photo.isRecycled());
		// The edit screen was started for a result, so the settings screen shows the new name only
		// after that result is delivered.
		returnResult(set, edit);
		waitUntil("the new name", () -> text(set.getWindow().getDecorView(), R.id.tv_name).equals("张伟强"));
		assertText("深圳市南山区科技园8号", set.getWindow().getDecorView(), R.id.tv_add);
		// The head photo served for parent 1 must match, byte for byte, the single PNG the app
		// wrote before uploading.
		assertArrayEquals(savedPhoto(), served("parentHead?parentId=1"));
	}
}
