/*
 * Lists downloaded podcast items from the app manager and lets the user select and delete them.
 * Deletion takes two steps that share mCheckItems. The delete button copies the checked file names
 * into it and sends event 33. setPlayingInfo then refuses, or asks and deletes whatever
 * mCheckItems holds. Every visibility check also renames .bin files in the download folder to
 * .mp3.
 */
package kr.co.branetor.world.ui.fragment;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;

import kr.co.branetor.world.KBSWorldApp;
import kr.co.branetor.world.R;
import kr.co.branetor.world.base.BaseFragment;
import kr.co.branetor.world.data.json.PodCastItem;
import kr.co.branetor.world.data.model.DataConst;
import kr.co.branetor.world.ui.layout.ActionBarLayout;
import kr.co.branetor.world.ui.listadapter.DownloadListAdapter;
import kr.co.branetor.world.ui.popup.PopupManager;

public class DownloadFragment extends BaseFragment implements DataConst, View.OnClickListener {
	private TextView mNoData;
	private ListView mDownLoadListView;
	private ImageButton mSelectAllBtn;
	private ImageButton mDeleteBtn;
	private ArrayList<PodCastItem> mDownLoadInfoList;
	private DownloadListAdapter mDownLoadListAdapter;
	/**
	 * Reused for each delete request. It holds new items that carry only the file name of each
	 * checked entry.
	 */
	private ArrayList<PodCastItem> mCheckItems = new ArrayList<PodCastItem>();

	public static DownloadFragment newInstance() {
		return new DownloadFragment();
	}

	public int getShownIndex() {
		// The index falls back to 2 when no value is stored.
		return getArguments().getInt("index", 2);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mLayout = (RelativeLayout) inflater.inflate(R.layout.fragment_download, container, false);

		mContext = mLayout.getContext();
		ActionBarLayout.setStatus(2);

		mNoData = (TextView) mLayout.findViewById(R.id.nodata);
		mDownLoadInfoList = mAppManager.getAllPodcastInfo(mContext);
		mDownLoadListAdapter = new DownloadListAdapter(mContext, mDownLoadInfoList);

		mDownLoadListView = (ListView) mLayout.findViewById(R.id.downloadListView);
		mDownLoadListView.setAdapter(mDownLoadListAdapter);

		mSelectAllBtn = (ImageButton) mLayout.findViewById(R.id.selectAllBtn);
		mSelectAllBtn.setOnClickListener(this);
		mDeleteBtn = (ImageButton) mLayout.findViewById(R.id.deleteBtn);
		mDeleteBtn.setOnClickListener(this);

		checkVisibleLayout();
		return mLayout;
	}
	

	private void checkVisibleLayout() {
		
		// With no items, only the no-data text is shown, and the list and both buttons are hidden.
		if (mDownLoadInfoList.size() == 0) {
			mNoData.setVisibility(View.VISIBLE);
			mDownLoadListView.setVisibility(View.INVISIBLE);
			mSelectAllBtn.setVisibility(View.INVISIBLE);
			mDeleteBtn.setVisibility(View.INVISIBLE);
		} else {
			mNoData.setVisibility(View.INVISIBLE);
			mDownLoadListView.setVisibility(View.VISIBLE);
			mSelectAllBtn.setVisibility(View.VISIBLE);
			mDeleteBtn.setVisibility(View.VISIBLE);
		}
		
		checkFileExtension();
	}

	/**
	 * When true, deletion is refused with an alert. Otherwise the user confirms, mCheckItems is
	 * deleted and the list and layout are refreshed.
	 */
	public void setPlayingInfo(boolean isCurrentPlayMedia) {
		if (isCurrentPlayMedia) {
			PopupManager.getInstance().showDefaultAlert(mContext, R.string.download_cannot_delete);
		} else {
			PopupManager.getInstance().showDefaultQuestion(mContext, R.string.download_delete, new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					mAppManager.deletePodcastList(mCheckItems);
					
					mDownLoadListAdapter.notifyDataSetChanged();
					checkVisibleLayout();

					PopupManager.getInstance().showDefaultAlert(mContext, R.string.download_delete_success);
					dialog.dismiss();
				}

			});
		}
	}

	@Override
	@SuppressLint("NewApi")
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.selectAllBtn:
			mDownLoadListAdapter.checkAll();
			break;
		case R.id.deleteBtn:

			// Cleared first so a previous selection does not carry into this request.
			mCheckItems.clear();
			PodCastItem item;
			for (PodCastItem pInfo : mDownLoadListAdapter.getCheckList()) {
				item = new PodCastItem();
				item.fileName = pInfo.fileName;

				mCheckItems.add(item);
			}

			// An empty selection only shows an alert; event 33 is sent only when something is
			// selected.
			if (mCheckItems.size() == 0) {
				PopupManager.getInstance().showDefaultAlert(mContext, R.string.popup_no_selected);
			} else {
				mAppManager.sendEvent(33);
			}
			break;

		}
	}
	
	/**
	 * Renames each .bin file in the app's download folder by dropping the last four characters and
	 * adding .mp3. For example, track.bin becomes track and then track.mp3. It stops early when
	 * the folder is missing or is not a directory.
	 */
	private void checkFileExtension(){
		File folder = new File (KBSWorldApp.mDirPath); 
		FileBinExtensionFilter fileFilter = new FileBinExtensionFilter();
		 
		String FileName ="";
		
		// Exists
		if (!folder.exists()) {
			return;
		}

		// Check Directory
		if (!folder.isDirectory()) {
			return;
		}

		File[] file = folder.listFiles(fileFilter);
		
		if(file.length>0){
			for(int i = 0; i<file.length; i++){
				FileName = file[i].getName().substring(0, file[i].getName().length()-4);
				File f = new File(folder, FileName+".mp3");
				file[i].renameTo(f);
			}
		}
	}
	/**
	 * Matches only names ending in .bin or .BIN; mixed case such as .Bin is not accepted.
	 */
	class FileBinExtensionFilter  implements FilenameFilter{
		@Override
		public boolean accept(File dir, String filename) {
			if(filename.endsWith(".bin") || filename.endsWith(".BIN"))
				return true;
			else
				return false;
		}
	}
}
