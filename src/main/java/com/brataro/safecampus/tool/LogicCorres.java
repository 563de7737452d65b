/*
 * Static shortcut that writes a debug-level message through android.util.Log.
 */
package com.brataro.safecampus.tool;

import android.util.Log;

public class LogicCorres {
    public static void Log(String tag, String msg) {
        Log.d(tag, msg);
    }
}
