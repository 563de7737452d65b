// Stand-in for trinea android-common's RemoveTypeEnterTimeFirst: when the cache is full, the entry
// that entered first goes first.
package cn.trinea.android.common.service.impl;

import cn.trinea.android.common.entity.CacheObject;

import java.util.Comparator;

public class RemoveTypeEnterTimeFirst implements Comparator<CacheObject<?>> {
	@Override
	public int compare(CacheObject<?> a, CacheObject<?> b) {
		return Long.compare(a.getEnterTime(), b.getEnterTime());
	}
}
