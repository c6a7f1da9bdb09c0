/*
 * Lists the user's saved scraps taken from mAppManager, with select-all and delete-selected
 * actions and an empty-state message. Tapping a row opens a contents popup that uses this fragment
 * as its click listener. The popup's play and video buttons then arrive in onClick as ids 1001 and
 * 1002. Audio is handed to mAppManager. Video starts the player activity only after a check of the
 * network setting value.
 */
package kr.co.branetor.world.ui.fragment;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;

import kr.co.branetor.world.R;
import kr.co.branetor.world.base.BaseFragment;
import kr.co.branetor.world.data.model.DataConst;
import kr.co.branetor.world.data.model.ScrapInfo;
import kr.co.branetor.world.ui.VideoPlayerActivity;
import kr.co.branetor.world.ui.layout.ActionBarLayout;
import kr.co.branetor.world.ui.listadapter.SavedContentsListAdapter;
import kr.co.branetor.world.ui.popup.PopupManager;

public class SavedContentsFragment extends BaseFragment implements DataConst, View.OnClickListener, AdapterView.OnItemClickListener{
	public static SavedContentsFragment newInstance() {
		return new SavedContentsFragment();
	}
	
	private TextView mNoData;
	/**
	 * Obtained once in onCreateView and shared with the adapter; checkVisibleLayout reads this
	 * list's size after a delete rather than querying again.
	 */
	private ArrayList<ScrapInfo> mScrapInfoList;
	private SavedContentsListAdapter mSavedContentsListAdapter;
	private ListView mSavedContentsListView;
	
	private ImageButton mDeleteBtn;
	private ImageButton mSelectAllBtn;
	
	public int getShownIndex() {
		return getArguments().getInt("index", 3);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mLayout = (RelativeLayout) inflater.inflate(R.layout.fragment_savedcontents, null);
		mContext = mLayout.getContext();
		
		// Puts the shared action bar in status 3, the same number as the default index.
		ActionBarLayout.setStatus(3);
		
		mNoData = (TextView) mLayout.findViewById(R.id.nodata);
		mScrapInfoList = mAppManager.getAllScrapInfo(mContext);
		mSavedContentsListAdapter = new SavedContentsListAdapter(mContext, mScrapInfoList);
		mSavedContentsListView = (ListView) mLayout.findViewById(R.id.savedContentsListView);
		mSavedContentsListView.setAdapter(mSavedContentsListAdapter);
		mSavedContentsListView.setOnItemClickListener(this);
		
		mSelectAllBtn = (ImageButton) mLayout.findViewById(R.id.selectAllBtn);
		mDeleteBtn = (ImageButton) mLayout.findViewById(R.id.deleteBtn);
		mSelectAllBtn.setOnClickListener(this);
		mDeleteBtn.setOnClickListener(this);
	
		checkVisibleLayout();

		return mLayout;
	}
	
	private void checkVisibleLayout() {
		// With no scraps, the message is shown and the list and both buttons are hidden. INVISIBLE
		// keeps their space in the layout.
		if (mScrapInfoList.size() == 0) {
			mNoData.setVisibility(View.VISIBLE);
			mSavedContentsListView.setVisibility(View.INVISIBLE);
			mSelectAllBtn.setVisibility(View.INVISIBLE);
			mDeleteBtn.setVisibility(View.INVISIBLE);
		} else {
			mNoData.setVisibility(View.INVISIBLE);
			mSavedContentsListView.setVisibility(View.VISIBLE);
			mSelectAllBtn.setVisibility(View.VISIBLE);
			mDeleteBtn.setVisibility(View.VISIBLE);
		}
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		ScrapInfo item = mSavedContentsListAdapter.getItem(position);
		// Passing this as the listener routes the popup's button clicks back into onClick.
		PopupManager.getInstance().showContents(mContext, item.mTitle, item.mURL, this);
	}
	
	@SuppressLint("NewApi")
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case 1001:
			// popup play button
			String URL = PopupManager.getInstance().getURL();
			String title = PopupManager.getInstance().getTitle();
			String speaker = PopupManager.getInstance().getProgramName();
			
			mAppManager.playListen(title, URL, speaker, "off");
			break;
		case 1002:
			// popup video button
			URL = PopupManager.getInstance().getURL();
			playHLSLVideo(URL);
			break;
			
		case R.id.deleteBtn:
		{
			// With nothing checked, only an alert is shown and no confirmation is asked.
			if (mSavedContentsListAdapter.getCheckList().size() == 0) {
				PopupManager.getInstance().showDefaultAlert(mContext, R.string.popup_no_selected);
			} else {
				PopupManager.getInstance().showDefaultQuestion(mContext, R.string.scrap_delete,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								// Runs only on confirmation: delete the checked scraps, refresh
								// the rows, update the empty-state views, then report success and
								// close the dialog.
								mAppManager.deleteScrapInfoList(mSavedContentsListAdapter.getCheckList());
								mSavedContentsListAdapter.notifyDataSetChanged();
								checkVisibleLayout();
								PopupManager.getInstance().showDefaultAlert(mContext, R.string.download_delete_success);
								dialog.dismiss();
							}
						});
			}
		}
			break;
			
		case R.id.selectAllBtn:
			// Select-all only changes the adapter's check state; nothing is deleted until the
			// delete button is confirmed.
			mSavedContentsListAdapter.checkAll();
			break;
		}
	}
	
	private void playHLSLVideo(final String url) {
		// Setting values 0 and 2 play at once. Value 1 plays only after the user agrees, and that
		// agreement is recorded. Value 3 asks, then sends event 31 on confirm. Any other value
		// shows the network error alert.
		int state = mAppManager.getNetworkSettingValue();
		if (state == 0 || state == 2) {
			// The HLS-playing flag is set before the player activity starts, in this branch and in
			// the 3G branch alike.
			mAppManager.setHLSVideoPlaying(true);
			Intent i = new Intent(mContext, VideoPlayerActivity.class);
			i.setData(Uri.parse(url));
			startActivity(i);
		} else if (state == 1) {	
			// 3g need popup
			PopupManager.getInstance().showDefaultQuestion(mContext, R.string.network_notification_use_3g, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					mAppManager.agreeUsing3G();
					mAppManager.setHLSVideoPlaying(true);
					Intent i = new Intent(mContext, VideoPlayerActivity.class);
					i.setData(Uri.parse(url));
					startActivity(i);
				}
			});
		} else if (state ==3) {
			PopupManager.getInstance().showDefaultQuestion(mContext,
					R.string.network_disable_3g, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					mAppManager.sendEvent(31);
				}
			});
		} else {
			PopupManager.getInstance().showDefaultAlert(mContext, R.string.error_network_is_not_working);
		}
	}
}
