/*
 * Wraps android.util.Log behind static on/off flags, and adds a debug toast and a timestamped
 * text-file dump. Each logging method writes only when the master flag LOG or its own level flag
 * is true. It falls back to TAG when the given tag is null or empty. The flags are plain static
 * booleans that start false, so nothing is logged or toasted until some code sets them.
 * writeErrorLog ignores the flags and always tries to write.
 */
package kr.co.branetor.world.utils;

import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 *
 * Log Utils
 *
 */
public class LogUtils {

	public static final String TAG = "KBSWorldApp";

	public static final boolean SAVE_FILE = false;
	/**
	 * Master switch: when true, every level method logs whatever its own flag says.
	 */
	public static boolean LOG;
	public static boolean LOG_D;
	public static boolean LOG_E;
	public static boolean LOG_I;
	public static boolean LOG_V;
	public static boolean LOG_W;
	public static boolean LOG_WTF;
	/**
	 * Gates showToast only; LOG does not turn toasts on.
	 */
	public static boolean LOG_TOAST;

	public static void d(String tag, String msg) {
		if (LOG || LOG_D)
			Log.d(TextUtils.isEmpty(tag) ? TAG : tag, msg);
	}

	public static void d(String tag, String msg, Throwable tr) {
		if (LOG || LOG_D)
			Log.d(TextUtils.isEmpty(tag) ? TAG : tag, msg, tr);
	}
	
	public static void e(String tag, String msg) {
		if (LOG || LOG_E)
			Log.e(TextUtils.isEmpty(tag) ? TAG : tag, msg);
	}
	
	public static void e(String tag, String msg, Throwable tr) {
		if (LOG || LOG_E)
			Log.e(TextUtils.isEmpty(tag) ? TAG : tag, msg, tr);
	}
		
	public static void i(String tag, String msg) {
		if (LOG || LOG_I)
			Log.i(TextUtils.isEmpty(tag) ? TAG : tag, msg);
	}
	
	public static void i(String tag, String msg, Throwable tr) {
		if (LOG || LOG_I)
			Log.i(TextUtils.isEmpty(tag) ? TAG : tag, msg, tr);
	}

	public static void v(String tag, String msg) {
		if (LOG || LOG_V)
			Log.v(TextUtils.isEmpty(tag) ? TAG : tag, msg);
	}

	public static void v(String tag, String msg, Throwable tr) {
		if (LOG || LOG_V)
			Log.v(TextUtils.isEmpty(tag) ? TAG : tag, msg, tr);
	}
		
	public static void w(String tag, Throwable tr) {
		if (LOG || LOG_W)
			Log.w(TextUtils.isEmpty(tag) ? TAG : tag, tr);
	}
	
	public static void w(String tag, String msg, Throwable tr) {
		if (LOG || LOG_W)
			Log.w(TextUtils.isEmpty(tag) ? TAG : tag, msg, tr);
	}
	
	public static void w(String tag, String msg) {
		if (LOG || LOG_W)
			Log.w(TextUtils.isEmpty(tag) ? TAG : tag, msg);
	}

	public static void showToast(Context context, String content) {
		if(LOG_TOAST) {
			// content must not be null, since equals is called on it; an empty string shows
			// nothing.
			if (!content.equals("")) {
				Toast toast = Toast.makeText(context, content, Toast.LENGTH_SHORT);
				toast.setDuration(100);
				// Puts the toast in the top-right corner of the screen with no offset.
				toast.setGravity(Gravity.TOP | Gravity.RIGHT, 0, 0);
				toast.show();
			}
		}
	}

	public static void writeErrorLog(Context mContext, StringBuffer strBuffer, String fileName){

		FileOutputStream fos = null;
		String dirPath = null;

		// From API 26 on, logs go under the app's own external files directory; earlier versions
		// use a folder named after the package at the external storage root.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
			dirPath = mContext.getExternalFilesDir(null) + "/log/";
		}else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			dirPath = mContext.getExternalFilesDir(null) + "/log/";
		} else {
			dirPath = Environment.getExternalStorageDirectory() + "/" + mContext.getPackageName() + "/log/";
		}

		File dirPathFile = new File(dirPath);
		if (!dirPathFile.exists()) {
			dirPathFile.mkdirs();
		}

		long now = System.currentTimeMillis();
		Date mDate = new Date(now);
		// The stamp has no year and one-second resolution: fileName "crash_" at 14:07:09 on 5
		// March gives crash_0305_140709.txt in the log folder.
		SimpleDateFormat simpleDate = new SimpleDateFormat("MMdd_HHmmss", Locale.KOREA);
		String strLogDate = simpleDate.format(mDate);

		try{
			String filePath = dirPath + fileName + strLogDate + ".txt";
			File writeFile = new File(filePath);
			if (!writeFile.exists()) System.out.print("new file");
			else
				System.out.print("exist file " + fileName);

			// Opened in append mode, so two calls with the same fileName in the same second add to
			// one file.
			fos = new FileOutputStream(writeFile, true);

			String temp = strBuffer + "";
			// Converts the text with the platform default charset.
			byte[] inputString = temp.getBytes();
			fos.write(inputString);
		}catch (Exception e){
			// Any failure is logged and swallowed, and the caller gets no signal.
			Log.e(TAG, "" + e);
			e.printStackTrace();
		}finally{
			try{
				if (fos != null) fos.close();
			}catch (IOException e){
				Log.e(TAG, "" + e);
				e.printStackTrace();
			}
		}
	}
}
