/*
 * Handles taps on push notifications from the Umeng message SDK: every callback logs its name and
 * keeps the SDK's default behaviour, and the launch-app and custom-action callbacks also read the
 * message's extra map. From that map they take numeric type and subclass codes, optional latitude
 * and longitude, and several descriptive fields, then call gotoActivity, which opens
 * IndicatorActivity in a new task on a page chosen by those codes. The context field is shared
 * state: it is assigned just before gotoActivity runs, and both gotoActivity and isAppRunning read
 * it. Navigation happens only when the app's package is found and its main process is listed as
 * running.
 */
package com.brataro.safecampus.tool;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import cn.trinea.android.common.util.StringUtils;

import com.amap.api.maps2d.model.LatLng;
import com.brataro.safecampus.SafeCampusApp;
import com.brataro.safecampus.activity.indicator.IndicatorActivity;
import com.brataro.safecampus.model.Extras;
import com.umeng.common.message.Log;
import com.umeng.message.UmengNotificationClickHandler;
import com.umeng.message.entity.UMessage;

import java.util.List;
import java.util.Map;

public class CustomNotificationHandler extends UmengNotificationClickHandler {
    private static final String TAG = CustomNotificationHandler.class.getName();
    /**
     * Assigned by launchApp and dealWithCustomAction right before gotoActivity, and read by
     * gotoActivity and isAppRunning, so it must be set before either of those is called directly.
     */
    private Context context;

    /**
     * Only adds a log line; the dismissal itself is left to the SDK default.
     */
    @Override
    public void dismissNotification(Context context, UMessage uMessage) {
        Log.d(TAG, "dismissNotification");
        super.dismissNotification(context, uMessage);
    }

    /**
     * Lets the SDK launch the app first, then uses the message extras to jump to a specific page.
     */
    @Override
    public void launchApp(Context context, UMessage uMessage) {
        Log.d(TAG, "launchApp");
        // The default launch runs before any navigation, so the app is started even when the
        // extras are missing or incomplete.
        super.launchApp(context, uMessage);

        Map<String, String> extras = uMessage.extra;
        // Messages without extras stop after the plain launch.
        if (extras == null || extras.isEmpty()) {
            return;
        }
        // Both codes arrive as strings. For example, type "5" with subclass "2" ends on page "3"
        // with index 1.
        String type = extras.get("type");
        String subclass = extras.get("subclass");

        // Any key missing from the map leaves the matching Extras field null.
        Extras extra = new Extras();
        extra.cellid = extras.get("cellid");
        extra.object = extras.get("object");
        extra.barriername = extras.get("barriername");
        extra.lac = extras.get("lac");
        extra.level = extras.get("level");
        extra.name = extras.get("name");
        extra.sourceid = extras.get("sourceid");
        extra.group = extras.get("group");
        extra.locationtime = extras.get("locationtime");

        LatLng latLng = null;
        // A position is built only when both coordinates are non-empty; a non-numeric value makes
        // Double.parseDouble throw NumberFormatException out of this callback.
        if (!StringUtils.isEmpty(extras.get("latitude")) && !StringUtils.isEmpty(extras.get("longitude"))) {
            latLng = new LatLng(Double.parseDouble(extras.get("latitude")), Double.parseDouble(extras.get("longitude")));
        }

        // Navigation needs both codes; Integer.parseInt throws on a non-numeric string.
        if (!StringUtils.isEmpty(type) && !StringUtils.isEmpty(subclass)) {
            // Must come before gotoActivity, because isAppRunning and every intent built there use
            // this field.
            this.context = context;
            this.gotoActivity(Integer.parseInt(type), Integer.parseInt(subclass), extra, latLng);
        }
    }

    @Override
    public void openActivity(Context context, UMessage uMessage) {
        Log.d(TAG, "openActivity");
        super.openActivity(context, uMessage);
    }

    @Override
    public void openUrl(Context context, UMessage uMessage) {
        Log.d(TAG, "openUrl");
        super.openUrl(context, uMessage);
    }

    /**
     * Same extraction and navigation as launchApp, but it runs after the SDK's custom-action
     * default instead of its app launch.
     */
    @Override
    public void dealWithCustomAction(Context context, UMessage uMessage) {
        Log.d(TAG, "dealWithCustomAction");
        super.dealWithCustomAction(context, uMessage);
        Map<String, String> extras = uMessage.extra;
        if (extras == null || extras.isEmpty()) {
            return;
        }
        String type = extras.get("type");
        String subclass = extras.get("subclass");

        Extras extra = new Extras();
        extra.cellid = extras.get("cellid");
        extra.object = extras.get("object");
        extra.barriername = extras.get("barriername");
        extra.lac = extras.get("lac");
        extra.level = extras.get("level");
        extra.name = extras.get("name");
        extra.sourceid = extras.get("sourceid");
        extra.group = extras.get("group");
        extra.locationtime = extras.get("locationtime");

        LatLng latLng = null;
        if (!StringUtils.isEmpty(extras.get("latitude")) && !StringUtils.isEmpty(extras.get("longitude"))) {
            latLng = new LatLng(Double.parseDouble(extras.get("latitude")), Double.parseDouble(extras.get("longitude")));
        }

        if (!StringUtils.isEmpty(type) && !StringUtils.isEmpty(subclass)) {
            this.context = context;
            this.gotoActivity(Integer.parseInt(type), Integer.parseInt(subclass), extra, latLng);
        }
    }

    /**
     * Only logs; the update handling stays with the SDK default.
     */
    @Override
    public void autoUpdate(Context context, UMessage uMessage) {
        Log.d(TAG, "autoUpdate");
        super.autoUpdate(context, uMessage);
    }

    /**
     * Maps type and subclass to the IndicatorActivity page passed as the string extra "toPage".
     * Type 1, type 3 and type 2 with subclass 1 to 9 go to "0"; type 4 with subclass 1 to 5 goes
     * to "1"; type 5 with subclass 1 to 6 goes to "3" with an int "index". Any other combination,
     * or an app that is not running, starts nothing.
     */
    public void gotoActivity(int type, int subclass, Extras extras, LatLng latLng) {
        if (isAppRunning()) {
            if (type == 1) {
                Intent intent = new Intent(context, IndicatorActivity.class);
                // Starting an activity from a non-Activity context requires
                // FLAG_ACTIVITY_NEW_TASK, and the callback's context is not guaranteed to be an
                // Activity.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra("toPage", "0");
                // Only type 1 forwards coordinates, as double extras "latitude" and "longitude";
                // without a parsed position they are left out.
                if (latLng != null) {
                    intent.putExtra("latitude", latLng.latitude);
                    intent.putExtra("longitude", latLng.longitude);
                }
                context.startActivity(intent);
            } else if (type == 2) {
                // Every listed subclass builds the same intent as type 1 without coordinates; a
                // subclass outside 1 to 9 falls to default and opens nothing.
                switch (subclass) {
                    case 1:
                        Intent intent = new Intent(context, IndicatorActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.putExtra("toPage", "0");
                        context.startActivity(intent);
                        break;
                    case 2:
                        intent = new Intent(context, IndicatorActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.putExtra("toPage", "0");
                        context.startActivity(intent);
                        break;
                    case 3:
                        intent = new Intent(context, IndicatorActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.putExtra("toPage", "0");
                        context.startActivity(intent);
                        break;
                    case 4:
                        intent = new Intent(context, IndicatorActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.putExtra("toPage", "0");
                        context.startActivity(intent);
                        break;
                    case 5:
                        intent = new Intent(context, IndicatorActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.putExtra("toPage", "0");
                        context.startActivity(intent);
                        break;
                    case 6:
                        intent = new Intent(context, IndicatorActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.putExtra("toPage", "0");
                        context.startActivity(intent);
                        break;
                    case 7:
                        intent = new Intent(context, IndicatorActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.putExtra("toPage", "0");
                        context.startActivity(intent);
                        break;
                    case 8:
                        intent = new Intent(context, IndicatorActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.putExtra("toPage", "0");
                        context.startActivity(intent);
                        break;
                    case 9:
                        intent = new Intent(context, IndicatorActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.putExtra("toPage", "0");
                        context.startActivity(intent);
                        break;
                    default:
                        break;
                }
            } else if (type == 3) {
                Intent intent = new Intent(context, IndicatorActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra("toPage", "0");
                context.startActivity(intent);
            } else if (type == 4) {
                // Type 4 opens page "1" for subclasses 1 to 5; any other subclass opens nothing.
                switch (subclass) {
                    case 1:
                        Intent intent = new Intent(context, IndicatorActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.putExtra("toPage", "1");
                        context.startActivity(intent);
                        break;
                    case 2:
                        intent = new Intent(context, IndicatorActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.putExtra("toPage", "1");
                        context.startActivity(intent);
                        break;
                    case 3:
                        intent = new Intent(context, IndicatorActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.putExtra("toPage", "1");
                        context.startActivity(intent);
                        break;
                    case 4:
                        intent = new Intent(context, IndicatorActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.putExtra("toPage", "1");
                        context.startActivity(intent);
                        break;
                    case 5:
                        intent = new Intent(context, IndicatorActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.putExtra("toPage", "1");
                        context.startActivity(intent);
                        break;
                    default:
                        break;
                }
            } else if (type == 5) {
                // Subclass 2 alone selects index 1; subclasses 1 and 3 to 6 select index 0.
                switch (subclass) {
                    case 1:
                        Intent intent = new Intent(context, IndicatorActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.putExtra("toPage", "3");
                        intent.putExtra("index", 0);
                        context.startActivity(intent);
                        break;
                    case 2:
                        intent = new Intent(context, IndicatorActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.putExtra("toPage", "3");
                        intent.putExtra("index", 1);
                        context.startActivity(intent);
                        break;
                    case 3:
                        intent = new Intent(context, IndicatorActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.putExtra("toPage", "3");
                        intent.putExtra("index", 0);
                        context.startActivity(intent);
                        break;
                    case 4:
                        intent = new Intent(context, IndicatorActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.putExtra("toPage", "3");
                        intent.putExtra("index", 0);
                        context.startActivity(intent);
                        break;
                    case 5:
                        intent = new Intent(context, IndicatorActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.putExtra("toPage", "3");
                        intent.putExtra("index", 0);
                        context.startActivity(intent);
                        break;
                    case 6:
                        intent = new Intent(context, IndicatorActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.putExtra("toPage", "3");
                        intent.putExtra("index", 0);
                        context.startActivity(intent);
                        break;
                    default:
                        break;
                }

            }
        }
    }

    /**
     * Returns true only when SafeCampusApp.packageName is non-empty, the package manager can
     * resolve that package, and isExited finds the main process.
     */
    public boolean isAppRunning() {
        if (!StringUtils.isEmpty(SafeCampusApp.packageName)) {
            try {
                // The returned info is discarded; the only thing that matters is whether the
                // lookup throws NameNotFoundException.
                SafeCampusApp.getInstance().getPackageManager().getApplicationInfo(SafeCampusApp.packageName, PackageManager.GET_UNINSTALLED_PACKAGES);
                // Reads the shared context field, so that field must already be set.
                return !isExited(context);
            } catch (PackageManager.NameNotFoundException e) {
                return false;
            }
        } else {
            return false;
        }
    }

    /**
     * Scans the processes reported by ActivityManager for one named exactly
     * "com.brataro.safecampus". A match returns false, meaning not exited; no match returns true.
     * A process whose name adds a suffix does not count.
     */
    public static boolean isExited(Context context) {
        ActivityManager am = (ActivityManager) context
                .getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> infos = am
                .getRunningAppProcesses();
        for (ActivityManager.RunningAppProcessInfo rapi : infos) {
            if (rapi.processName.equals("com.brataro.safecampus")) {
                return false;
            }
        }
        return true;
    }
}
