/*
 * Downloads files through the system DownloadManager, with one polling thread per file. Each
 * thread reads its download's row in a loop and reports progress, success or failure to an
 * OnDownListener. That listener posts to a Handler, which calls the public OnDownLoadListener on
 * the Handler's thread, and a second Handler removes finished threads from the list 500 ms later.
 * Both Handlers are created without a Looper, so they bind to the thread that constructs the
 * instance. The context and DownloadManager are static and shared by all instances, so the most
 * recently constructed instance supplies them.
 */
package kr.co.branetor.world.http;

import android.annotation.SuppressLint;
import android.app.DownloadManager;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.webkit.MimeTypeMap;

import java.io.File;
import java.util.ArrayList;
import java.util.Locale;

import kr.co.branetor.world.KBSWorldApp;
import kr.co.branetor.world.utils.LogUtils;
import kr.co.branetor.world.utils.Utilities;

public class MultiDownloader {
	/**
	 * Static so that the static DownloadThread can reach it; every new instance replaces it.
	 */
	private static Context mContext;

	private static DownloadManager mManager;

	/**
	 * Holds threads that have started and are not yet removed; removeTransaction locks it, but
	 * start, cancel and close do not.
	 */
	private ArrayList<DownloadThread> mDownloadList = new ArrayList<DownloadThread>();
	OnDownLoadListener mOnDownLoadListener;

	private static final int SDK_INT = Build.VERSION.SDK_INT;
	/**
	 * Result codes carried under the "RESULT" key of the messages' Bundle.
	 */
	public static final int DOWNLOAD_SUCCESS = 1;
	public static final int DOWNLOAD_FAIL = 2;
	public static final int DOWNLOAD_PROGRESS = 3;

	public interface OnDownLoadListener {
		void onDownLoadProgress(String fileName, int progress);
		void onDownLoadFailed(String fileName);
		void onDownLoadComplited(String fileName);
	}

	public MultiDownloader(Context context) {
		mContext = context;
		init();
	}

	private void init() {
		mManager = (DownloadManager) mContext.getSystemService(Context.DOWNLOAD_SERVICE);
	}

	public void setInterface(OnDownLoadListener listener) {
		mOnDownLoadListener = listener;
	}

	@SuppressLint("NewApi")
	public void start(String url, String fileName) {
		LogUtils.i("ImageDownload", "ImageDownload Start !!!");
		// The DownloadThread constructor enqueues the download right away on the calling thread;
		// its run only polls for status.
		DownloadThread downThread = new DownloadThread(url, fileName);
		OnDownListener l = new OnDownListener(downThread);
		// The listener must be set before start, because run calls it without a null check.
		downThread.setInterface(l);
		downThread.start();
		mDownloadList.add(downThread);
	}

	private class OnDownListener implements OnUrlDownComplite {
		DownloadThread mDownThread = null;

		OnDownListener(DownloadThread download) {
			mDownThread = download;
		}

		@Override
		public void onDownComplite(String fileName, int downPercemt, int result) {
			Bundle b = new Bundle();
			b.putString("FileName", fileName);

			if (result == DOWNLOAD_PROGRESS) {
				b.putInt("progress", downPercemt);
				b.putInt("RESULT", DOWNLOAD_PROGRESS);

				Message msg = mHandler.obtainMessage(0);
				msg.setData(b);
				mHandler.sendMessage(msg);
			} else {
				b.putInt("RESULT", result);

				// Drops the final result once the thread is stopped or interrupted; cancel posts
				// its own failure, so a cancelled file is not reported twice.
				if (mDownThread != null && !mDownThread.isInterrupted() && !mDownThread.mStoped) {
					Message msg = mHandler.obtainMessage(0);
					msg.setData(b);
					mHandler.sendMessage(msg);	
				}
				
				// Removal is scheduled for every final result, including ones dropped above.
				Message msg = mDownThreadRemoveHandler.obtainMessage(0);
				msg.obj = mDownThread;
				mDownThreadRemoveHandler.sendMessageDelayed(msg, 500);
			}
		}
	}

	private static class DownloadThread extends Thread {
		boolean mDownloading = true;
		long mDownloadId = 0;
		String mFileName = "";
		OnDownListener mOnDownLoadListener = null;
		public boolean mStoped = false;

		@SuppressLint("NewApi")
		public DownloadThread(String url, String fileName) {
			Uri uri = Uri.parse(url);
			DownloadManager.Request request = new DownloadManager.Request(uri);

			if (SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
				// On API levels below ICS, files go to the Downloads directory, and a successful
				// download there is copied over in run.
				request.setDestinationInExternalFilesDir(mContext, Environment.DIRECTORY_PODCASTS, fileName);
			} else {
				request.setDestinationInExternalFilesDir(mContext, Environment.DIRECTORY_DOWNLOADS, fileName);
			}

			// Takes the text after the last dot and lower-cases it, so "clip.MP4" gives "mp4". A
			// name without a dot gives the whole name.
			String extension = fileName.substring(fileName.lastIndexOf(".") + 1, fileName.length()).toLowerCase(Locale.ENGLISH);
			String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
			request.setMimeType(type);

			if (SDK_INT > Build.VERSION_CODES.GINGERBREAD_MR1) {
				request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_HIDDEN);
			} else {
				request.setShowRunningNotification(false);
			}

			// Mobile networks are allowed only when the app's 3G/LTE setting is on; otherwise
			// downloads wait for Wi-Fi.
			if(KBSWorldApp.getUse3GLTEValue()) {
				request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI | DownloadManager.Request.NETWORK_MOBILE);
			}else{
				request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI);
			}

			mDownloadId = mManager.enqueue(request);
			mFileName = fileName;
		}

		@Override
		public void run() {
			// Only mStoped, a final status or a removed download ends this loop; interrupt() alone
			// does not.
			while (mDownloading) {
				if(mStoped) break;
				
				DownloadManager.Query query = new DownloadManager.Query();
				query.setFilterById(mDownloadId);
				
				Cursor c = mManager.query(query);
				// No row: the download was removed (cancel, or the system), so it failed.
				if (!c.moveToFirst()) {
					c.close();
					mDownloading = false;
					mOnDownLoadListener.onDownComplite(mFileName, 0, DOWNLOAD_FAIL);
					break;
				}

				int downloadedIndex = c.getColumnIndex(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR);
				int sizeIndex = c.getColumnIndex(DownloadManager.COLUMN_TOTAL_SIZE_BYTES);
				int downloaded = c.getInt(downloadedIndex);
				int size = c.getInt(sizeIndex);

				// Treats a total size of 0 as unknown, which also keeps the percent calculation
				// below from dividing by zero.
				if (size == 0) size = -1;

				int status = c.getInt(c.getColumnIndex(DownloadManager.COLUMN_STATUS));

				// a finished download with unknown total size counts as failed
				if (status == DownloadManager.STATUS_SUCCESSFUL && size == -1) {
					status = DownloadManager.STATUS_FAILED;
				}

				// Pending, running and paused statuses match no case, so only progress is reported
				// for them.
				switch (status) {
					case DownloadManager.STATUS_SUCCESSFUL:
						mDownloading = false;

						LogUtils.e("STATUS_SUCCESSFUL", "item.fileName _ " + mFileName);
						
						if (SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
							// On API levels below ICS, an empty file is deleted and a non-empty
							// one is copied into mDirPath; success is reported in both cases.
							String path = KBSWorldApp.mDownloadPath;
							File src = new File(path + "/" + mFileName);
							if(src.exists()) {
								LogUtils.e("STATUS_SUCCESSFUL", "item.fileName _ exist _ " + src.length());
								if(src.length() == 0) {
									src.delete();
								} else {
									Utilities.copyFile(src, new File(KBSWorldApp.mDirPath, mFileName));
								}
							}
						}

						mOnDownLoadListener.onDownComplite(mFileName, 0, DOWNLOAD_SUCCESS);

						break;
						
					case DownloadManager.STATUS_FAILED:

					case 1004:

						mDownloading = false;

						mOnDownLoadListener.onDownComplite(mFileName, 0, DOWNLOAD_FAIL);

						break;
				}

				// Also runs on the pass that reported success or failure. The long cast keeps
				// downloaded*100 from overflowing; 512000 of 2048000 bytes gives 25.
				if (downloaded != -1 && size != -1) {
					int percent = (int) (((long) downloaded * 100) / size);

					mOnDownLoadListener.onDownComplite(mFileName, percent, DOWNLOAD_PROGRESS); // 진행상태
				}

				c.close();
			}

		}

		public void setInterface(OnDownListener l) {
			mOnDownLoadListener = l;
		}
	}

	/**
	 * Gets the finished thread in msg.obj, 500 ms after its final report.
	 */
	private Handler mDownThreadRemoveHandler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			if(msg.obj != null) {
				try {
					DownloadThread downTrhead = (DownloadThread) msg.obj;
					if(downTrhead != null) {
						removeTransaction(downTrhead);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	};

	/**
	 * Takes the thread out of the list and waits up to 300 ms for it. The interrupt alone does not
	 * end its loop; only mStoped, a final status or a missing row does.
	 */
	private void removeTransaction(DownloadThread downTrhead) {
		try {
			synchronized (mDownloadList) {
				int idx = mDownloadList.indexOf(downTrhead);
				if (idx > -1) {
					mDownloadList.remove(idx);
					try {
						downTrhead.interrupt();
						downTrhead.join(300);
					} catch (InterruptedException e) {
						LogUtils.i("MultiDownloader", e.toString());
					} catch (Exception e) {
						LogUtils.i("MultiDownloader", e.toString());
					}
				}
			}
		} catch (Exception e) {
			LogUtils.i("Transaction", "Transaction Remove Fail :: " + e.toString());
		}
	}

	/**
	 * Calls the public listener on this Handler's thread. A message with no Bundle, or one that
	 * arrives while no listener is set, is dropped, and progress defaults to 0.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			Bundle b = msg.getData();
			if (b == null) {
				return;
			}

			String fileName = b.getString("FileName");
			int progress = b.getInt("progress", 0);
			int result = b.getInt("RESULT");

			LogUtils.i(getClass().getName(), "handleMessage !!!" + result + "progress " + progress);

			if (mOnDownLoadListener == null) {
				return;
			}

			synchronized (mOnDownLoadListener) {
				if (result == DOWNLOAD_SUCCESS) {
					mOnDownLoadListener.onDownLoadComplited(fileName);
				} else if (result == DOWNLOAD_FAIL) {
					mOnDownLoadListener.onDownLoadFailed(fileName);
				} else if(result == DOWNLOAD_PROGRESS) {
					mOnDownLoadListener.onDownLoadProgress(fileName, progress);
				}
			}
		}
	};

	/**
	 * Acts on every thread with a matching name. mStoped is set first so that the thread's loop
	 * exits and its own final report is suppressed. The download is then removed from
	 * DownloadManager after the failure message is posted.
	 */
	public void cancel(String fileName) {
		for (int i = 0; i < mDownloadList.size(); i++) {
			DownloadThread t = mDownloadList.get(i);
			if (t.mFileName.equals(fileName)) {
				t.mStoped = true;
				removeTransaction(t);
				Bundle b = new Bundle();
				b.putString("FileName", fileName);
				b.putInt("RESULT", DOWNLOAD_FAIL);

				Message msg = mHandler.obtainMessage(0);
				msg.setData(b);
				mHandler.sendMessage(msg);
				
				mManager.remove(t.mDownloadId);
			}
		}
	}

	/**
	 * Cancels pending removals, signals each thread to stop, and waits up to 100 ms for each. The
	 * system downloads stay enqueued.
	 */
	public void close() {
		mDownThreadRemoveHandler.removeMessages(0);
		for (int x = 0; x < mDownloadList.size(); x++) {
			try {
				DownloadThread t = mDownloadList.get(x);
				try {
					t.mStoped = true;
					t.interrupt();
					t.join(100);
				} catch (Exception e) {
					LogUtils.i(getClass().getName(), "Thread destroy fail." + e.toString());
				}
			} catch (Exception e) {
			}
		}
		mDownloadList.clear();
	}

	/**
	 * Internal callback from DownloadThread; result is one of the DOWNLOAD_ codes, and downPercemt
	 * is used only with DOWNLOAD_PROGRESS.
	 */
	private interface OnUrlDownComplite {
		void onDownComplite(final String fileName, final int downPercemt, final int result);
	}
}
