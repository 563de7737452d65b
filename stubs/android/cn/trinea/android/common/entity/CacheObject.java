// Stand-in for trinea android-common's CacheObject: a cached value with the time it entered the cache.
package cn.trinea.android.common.entity;

public class CacheObject<V> {
	private final V data;
	private final long enterTime = System.currentTimeMillis();

	public CacheObject(V data) {
		this.data = data;
	}

	public V getData() {
		return data;
	}

	public long getEnterTime() {
		return enterTime;
	}
}
