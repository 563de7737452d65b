// Stand-in for the AMap search SDK's geocoding web service, which can't be reached here: a reverse
// geocoding answers on the main thread with rCode 0 and an address made from the query point.
package com.amap.api.services.geocoder;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.services.core.LatLonPoint;

import java.util.Locale;

public class GeocodeSearch {
	public static final String AMAP = "amap";

	private OnGeocodeSearchListener listener;

	public interface OnGeocodeSearchListener {
		void onRegeocodeSearched(RegeocodeResult result, int rCode);

		void onGeocodeSearched(GeocodeResult result, int rCode);
	}

	public GeocodeSearch(Context context) {
	}

	public void setOnGeocodeSearchListener(OnGeocodeSearchListener listener) {
		this.listener = listener;
	}

	public void getFromLocationAsyn(RegeocodeQuery query) {
		LatLonPoint p = query.getPoint();
		// AMap's service returns a looked-up address; here the text is only the coordinates, e.g.
		// (39.9, 116.4) gives 北纬39.90000 东经116.40000.
		final RegeocodeResult result = new RegeocodeResult(new RegeocodeAddress(
				String.format(Locale.US, "北纬%.5f 东经%.5f", p.getLatitude(), p.getLongitude())));
		final OnGeocodeSearchListener l = listener;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				l.onRegeocodeSearched(result, 0);
			}
		});
	}
}
