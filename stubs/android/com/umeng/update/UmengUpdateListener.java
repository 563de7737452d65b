// Stand-in for the Umeng update SDK: the listener that hears an update check's result.
package com.umeng.update;

public interface UmengUpdateListener {
	void onUpdateReturned(int updateStatus, UpdateResponse updateInfo);
}
