package kr.co.branetor.world.data.json;

import android.widget.ImageButton;

import kr.co.branetor.world.ui.widget.CircularProgressBar;

/**
 * An episode as the app keeps it: from the episode list or from the downloads table, with its
 * download state and the views of the list row that shows it.
 */
public class PodCastItem {
	public String pod_url;
	public String category;
	/** Last path segment of pod_url; the name of the downloaded file. */
	public String fileName;
	public String title;
	public String broad_date;
	/** Thumbnail address. */
	public String images;
	/** 0 not downloaded, 1 downloading, 2 downloaded. */
	public int fileStatus;
	/** Download progress, 0 to 100. */
	public int progress;

	public transient ImageButton mDownloadBtn;
	public transient ImageButton mPlayBtn;
	public transient ImageButton mCancelBtn;
	public transient CircularProgressBar downloadProgressBar;
}
