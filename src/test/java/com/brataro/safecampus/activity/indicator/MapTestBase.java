/*
 * Base for main-screen tests. It finds the visible tab fragment, reads the map's markers through
 * the fragment's private aMap, compares icons by their centre pixel, and replays marker taps and
 * returns to the screen. Private state is reached by reflection: the server's table rows, and the
 * fragment's aMap and refresh thread. StaticData.latLng is cleared before each test because it is
 * static and outlives any single activity.
 */
package com.brataro.safecampus.activity.indicator;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Instrumentation;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ListView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.CameraUpdateFactory;
import com.amap.api.maps2d.model.Marker;
import com.brataro.safecampus.AppTestBase;
import com.brataro.safecampus.R;
import com.brataro.safecampus.globe.StaticData;

import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Before;
import org.robolectric.util.ReflectionHelpers;

/** Reads the main screen's tabs and the map's markers, icons and info windows, and plays taps and returns to it. */
public abstract class MapTestBase extends AppTestBase {

	/** The local server's rows of a table, to set up data that the seed lacks; reset() restores them. */
	protected static List<JSONObject> rows(String table) {
		// Walks server.store.tables by reflection. The list it returns is the live one, so editing
		// a row changes what the server answers until reset.
		Map<String, List<JSONObject>> tables = ReflectionHelpers.getField(ReflectionHelpers.getField(server, "store"), "tables");
		return tables.get(table);
	}

	@Before
	public void clearMapTarget() {
		// A map target left by an earlier test would otherwise carry into this one through the
		// static field.
		StaticData.latLng = null;
	}

	/** The shown tab of this kind. */
	protected static <T extends Fragment> T shown(IndicatorActivity main, Class<T> screen) {
		// Keeps the last visible match. assertNotNull names the wanted class if none is shown.
		T shown = null;
		for (Fragment f : main.getSupportFragmentManager().getFragments())
			if (screen.isInstance(f) && f.isVisible())
				shown = screen.cast(f);
		assertNotNull(screen.getSimpleName(), shown);
		return shown;
	}

	protected static PositionFragment map(IndicatorActivity main) {
		return shown(main, PositionFragment.class);
	}

	protected static AMap aMap(PositionFragment f) {
		return ReflectionHelpers.getField(f, "aMap");
	}

	/** Zooms out (as a pinch would) so that every place of the seed is on the screen, and finds a marker there. */
	protected static Marker find(PositionFragment f, String title) {
		// Zooms to 12 before each search because getMapScreenMarkers returns only markers in view.
		// Titles are matched with contains, so a prefix such as "~" or "&" selects a kind of
		// marker.
		aMap(f).moveCamera(CameraUpdateFactory.zoomTo(12));
		for (Marker m : aMap(f).getMapScreenMarkers())
			if (m.getTitle().contains(title))
				return m;
		return null;
	}

	protected static Marker await(PositionFragment f, String title) {
		// find runs again after the wait because the lambda can only report whether a marker
		// exists.
		waitUntil("marker " + title, () -> find(f, title) != null);
		return find(f, title);
	}

	protected static boolean hasIcon(Marker m, int drawable) {
		Bitmap icon = m.getIcons().get(0).getBitmap();
		Bitmap res = BitmapFactory.decodeResource(
				InstrumentationRegistry.getInstrumentation().getTargetContext().getResources(), drawable);
		// Only the centre pixels of the marker icon and the decoded resource are compared, which
		// tells the icons apart even when their sizes differ.
		return icon.getPixel(icon.getWidth() / 2, icon.getHeight() / 2) == res.getPixel(res.getWidth() / 2, res.getHeight() / 2);
	}

	/** Whether a bottom bar icon shows its highlighted drawable (bar_*_sel). */
	protected static boolean highlighted(Activity a, int icon) {
		// Robolectric's shadow gives the resource id the background was created from. Its entry
		// name is then checked for the _sel suffix.
		int drawable = shadowOf(a.findViewById(icon).getBackground()).getCreatedFromResId();
		return a.getResources().getResourceEntryName(drawable).endsWith("_sel");
	}

	/** Gives the map's marker tap to the screen (a child's marker may overlap a geofence's) and returns the map view,
	 * which then holds the marker's info window. */
	protected static View tap(PositionFragment f, Marker m) {
		// Calls onMarkerClick directly rather than going through the map's dispatch. idle runs the
		// posted work so the info window is attached before the map view is returned.
		f.onMarkerClick(m);
		idle();
		return f.getView().findViewById(R.id.map);
	}

	/** Waits until the map's two-minute refresh, started again on each return, has run and its reply is shown. */
	protected static void awaitRefresh(PositionFragment f) {
		waitUntil("the refresh", () -> {
			// A refresh thread in TIMED_WAITING is taken as the point where a pass has run and the
			// loop is sleeping. finishTasks then lets the reply reach the screen.
			Thread refresh = ReflectionHelpers.getField(f, "thread");
			return refresh != null && refresh.getState() == Thread.State.TIMED_WAITING;
		});
		finishTasks();
	}

	/** The row the list shows at position, built as the list builds it. */
	protected static View row(ListView lv, int position) {
		// Passing null as the convert view makes the adapter build a fresh row, independent of
		// what the list has laid out.
		return lv.getAdapter().getView(position, null, lv);
	}

	protected static void tapRow(ListView lv, int position) {
		lv.performItemClick(row(lv, position), position, position);
		idle();
	}

	/** The user comes back to the main screen, with the intent that brings it up if there is one. */
	protected static void comeBack(Activity main, Intent intent) {
		Instrumentation in = InstrumentationRegistry.getInstrumentation();
		// Pausing, then delivering an optional new intent, then resuming follows the order Android
		// uses when an activity is brought back.
		in.callActivityOnPause(main);
		if (intent != null)
			in.callActivityOnNewIntent(main, intent);
		in.callActivityOnResume(main);
	}
}
