/*
 * Shared helpers for the settings tests: ways into the settings tab, the personal settings screen
 * and a child's profile. They also play the parts of the system and the crop app when a screen
 * finishes or asks for a crop. The last two helpers read the one PNG the app saved locally and
 * fetch what the server now serves, so tests can compare the two byte for byte.
 */
package com.brataro.safecampus.activity.set;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Environment;
import android.widget.ListView;

import com.brataro.safecampus.AppTestBase;
import com.brataro.safecampus.R;
import com.brataro.safecampus.activity.indicator.IndicatorActivity;
import com.brataro.safecampus.globe.HttpUrl;
import com.brataro.safecampus.tool.LocalUserService;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;

/** Ways into the settings screens, and the parts the system and the camera app play for them. */
public abstract class SetTestBase extends AppTestBase {

	/** Taps the settings tab and waits for the parent's row and the children's rows. */
	protected static ListView openSettings(IndicatorActivity main, String name) {
		click(main, R.id.ly_btn_5);
		ListView list = main.findViewById(R.id.lv_info).findViewById(android.R.id.list);
		// Exactly three rows are expected: the parent first, then the two children. The name check
		// makes sure the parent row is filled in and not just laid out.
		waitUntil("the settings rows", () -> list.getChildCount() == 3 && text(list.getChildAt(0), R.id.tv_name).equals(name));
		return list;
	}

	static PersonalSetActivity openPersonalSet(IndicatorActivity main) {
		click(main, R.id.ly_btn_5);
		click(main, R.id.ll_set);
		return waitForNext(main, PersonalSetActivity.class);
	}

	static PersonalDataActivity openChild(IndicatorActivity main, int index) {
		// Rows are the parent at 0 followed by the children, so child index 0 is row 1. The tap
		// goes to the row's head image.
		openSettings(main, "张伟").getChildAt(index + 1).findViewById(R.id.iv_head).performClick();
		return waitForNext(main, PersonalDataActivity.class);
	}

	/** Plays the system's part when a screen opened for a result has finished. */
	static void returnResult(Activity caller, Activity finished) {
		// The result is handed to the caller only after the finished screen calls finish. The
		// caller gets the finished screen's own start intent, result code and result intent, and
		// idle() lets its result handling run.
		waitUntil("the screen to close", finished::isFinishing);
		shadowOf(caller).receiveResult(finished.getIntent(), shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
		idle();
	}

	/** Plays the crop app: answers the activity's latest request with the cropped bitmap. */
	static void crop(Activity activity, Bitmap bitmap) {
		// Takes the most recent intent started for a result, so it must be called right after the
		// screen asks for the crop. Otherwise it would answer the wrong request.
		Intent request = shadowOf(activity).getNextStartedActivityForResult().intent;
		shadowOf(activity).receiveResult(request, Activity.RESULT_OK, new Intent().putExtra("data", bitmap));
	}

	/** The one photo the app saved before uploading it. */
	static byte[] savedPhoto() throws Exception {
		// Looks only at .png files in the "safecampus" folder of external storage and fails unless
		// exactly one is there.
		File[] saved = new File(Environment.getExternalStorageDirectory(), "safecampus").listFiles((d, n) -> n.endsWith(".png"));
		assertEquals(1, saved.length);
		return Files.readAllBytes(saved[0].toPath());
	}

	static byte[] served(String path) throws Exception {
		// The token is joined with "&", so path must already hold a "?" query. For example,
		// "parentHead?parentId=1" becomes HOST + "/adtservice/p/parentHead?parentId=1&token=" +
		// the stored token.
		try (InputStream in = new URL(HttpUrl.HOST + "/adtservice/p/" + path + "&token=" + LocalUserService.getToken()).openStream()) {
			return in.readAllBytes();
		}
	}
}
