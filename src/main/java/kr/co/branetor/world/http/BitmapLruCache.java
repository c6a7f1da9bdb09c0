/*
 * Keeps decoded bitmaps in memory for Volley's ImageLoader, keyed by URL, and evicts the least
 * recently used ones once their total byte size passes the limit.
 */
package kr.co.branetor.world.http;

import android.app.ActivityManager;
import android.content.Context;
import android.graphics.Bitmap;

import androidx.collection.LruCache;

import com.android.volley.toolbox.ImageLoader;

public class BitmapLruCache extends LruCache<String, Bitmap> implements ImageLoader.ImageCache {

	public static int getDefaultLruCacheSize(Context context) {
		final ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE); final int mb = am.getMemoryClass();
		// The limit is one sixteenth of the per-app memory class, converted to bytes; for a 64 MB
		// class, 64*1024*1024/16 = 4194304 bytes.
		return  mb * 1024 * 1024 / 16;
	}

	public BitmapLruCache(Context context) {
		this(getDefaultLruCacheSize(context));
	}

	public BitmapLruCache(int sizeInBytes) {
		super(sizeInBytes);
	}

	@Override
	protected int sizeOf(String key, Bitmap value) {
		// Counts pixel buffer bytes so the limit is measured in bytes; for example, a 100x50
		// ARGB_8888 bitmap has 400 row bytes and 20000 bytes in total.
		return value.getRowBytes() * value.getHeight();
	}

	@Override
	public Bitmap getBitmap(String url) {
		return get(url);
	}

	@Override
	public void putBitmap(String url, Bitmap bitmap) {
		put(url, bitmap);
	}
}
