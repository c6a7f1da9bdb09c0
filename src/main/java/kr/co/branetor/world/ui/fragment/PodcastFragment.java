/*
 * Runs a two-mode podcast screen: mode 1 shows categories and mode 2 shows the episodes of one
 * category. The mode is stored in mAppManager, and onCreateView restores it when the view is
 * rebuilt. Entering mode 1 fetches the category list. Tapping a category saves its image URL and
 * fetches the episodes from the category's own URL. On success the episode items are built, their
 * saved files are checked, and the screen switches to mode 2. The back button returns to mode 1,
 * and onResume re-checks downloaded files while mode 2 is shown.
 */
package kr.co.branetor.world.ui.fragment;

import android.os.Bundle;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import kr.co.branetor.world.KBSWorldApp;
import kr.co.branetor.world.R;
import kr.co.branetor.world.base.BaseFragment;
import kr.co.branetor.world.data.json.PodCastItem;
import kr.co.branetor.world.data.json.PodCastJson;
import kr.co.branetor.world.data.json.PodcastCategoryJson;
import kr.co.branetor.world.data.model.DataConst;
import kr.co.branetor.world.http.GsonRequest;
import kr.co.branetor.world.ui.layout.ActionBarLayout;
import kr.co.branetor.world.ui.listadapter.CategoryListAdapter;
import kr.co.branetor.world.ui.listadapter.PodcastListAdapter;
import kr.co.branetor.world.utils.Utilities;

public class PodcastFragment extends BaseFragment implements DataConst, View.OnClickListener, AdapterView.OnItemClickListener {
	private RelativeLayout mCategoryLayout;
	private RelativeLayout mProgramsLayout;
	
	/**
	 * Both lists are handed to their adapters once and are later refilled in place with clear and
	 * add, so the adapters see the new contents after notifyDataSetChanged.
	 */
	private ArrayList<PodcastCategoryJson.PodCastCategoryItem> mCategoryList = new ArrayList<PodcastCategoryJson.PodCastCategoryItem>();
	private ArrayList<PodCastItem> mPodcastList = new ArrayList<PodCastItem>();
	private CategoryListAdapter mCategoryListAdapter;
	private ListView mCategoryListView;
	private PodcastListAdapter mPodcastListAdapter;
	private ListView mPodcastListView;
	/**
	 * Image URL of the last tapped category, copied into every episode item built from the next
	 * episode response.
	 */
	private String mImageUrl;
	
	private ImageButton mBackBtn;
	private ImageButton mDownloadBtn;
	
	public static PodcastFragment newInstance() {
		return new PodcastFragment();
	}
	
	public int getShownIndex() {
		return getArguments().getInt("index", 1);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mLayout = (RelativeLayout) inflater.inflate(R.layout.fragment_podcast, container, false);
		mContext = mLayout.getContext();
		
		ActionBarLayout.setStatus(1);
		
		mCategoryLayout = (RelativeLayout) mLayout.findViewById(R.id.categoryLayout);
		mProgramsLayout = (RelativeLayout) mLayout.findViewById(R.id.programsLayout);
		
		mCategoryListAdapter = new CategoryListAdapter(mContext, mCategoryList);
		mCategoryListView = (ListView) mLayout.findViewById(R.id.categoryListView);
		mCategoryListView.setAdapter(mCategoryListAdapter);
		mCategoryListView.setOnItemClickListener(this);
		
		mPodcastListAdapter = new PodcastListAdapter(mContext, mPodcastList);
		mPodcastListView = (ListView) mLayout.findViewById(R.id.podcastListView);
		mPodcastListView.setAdapter(mPodcastListAdapter);
		
		mBackBtn = (ImageButton) mLayout.findViewById(R.id.backPodBtn);
		mBackBtn.setOnClickListener(this);
		
		mDownloadBtn = (ImageButton) mLayout.findViewById(R.id.downloadBtn);
		mDownloadBtn.setOnClickListener(this);
		
		// Mode 1 sends a category request. Mode 2 only switches layouts and sends nothing, so the
		// program list shows whatever mPodcastList currently holds.
		onChangeMode(mAppManager.getPodcastMode());
		
		return mLayout;
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// mode 2: program list is shown
		if (2 == mAppManager.getPodcastMode()) {
			for (PodCastItem item : mPodcastList) {
				// An item marked downloaded (status 2) whose file is gone from the app's podcast
				// directory is set back to 0, for example when the file was removed while the
				// screen was paused.
				if (item.fileStatus == 2) {
					File file = new File(mContext.getExternalFilesDir(Environment.DIRECTORY_PODCASTS), item.fileName);
					if (!file.exists()) {
						item.fileStatus = 0;
					}
				}
			}
			
			mPodcastListAdapter.notifyDataSetChanged();
		}
	}
	
	public void onChangeMode(int status) {
		// The mode is saved before the switch runs, so a value other than 1 or 2 is still stored
		// but changes no visibility.
		mAppManager.setPodcastMode(status);
		switch (status) {
		case 1:
			// category list
			requestPodCastCategory();
			mCategoryLayout.setVisibility(View.VISIBLE);
			mProgramsLayout.setVisibility(View.GONE);
			break;
		case 2:
			// program list
			mCategoryLayout.setVisibility(View.GONE);
			mProgramsLayout.setVisibility(View.VISIBLE);
			break;
		}
	}
	
	private void requestPodCast(String url) {
		RequestQueue queue = mAppManager.getRequestQueue();
		GsonRequest<PodCastJson> gsonRequest = new GsonRequest<PodCastJson>(Request.Method.POST, url, null, PodCastJson.class,
				reqPodCastSuccessListener(), reqErrorListener(), "getPodcast");
		queue.add(gsonRequest);
		
		// show progress
		mAppManager.sendEvent(11);
	};
	
	private Response.Listener<PodCastJson> reqPodCastSuccessListener() {
		return new Response.Listener<PodCastJson>() {
			@Override
			public void onResponse(PodCastJson json) {
				mPodcastList.clear();
				
				for (PodCastJson.PodCastJsonItem item : json.items) {
					PodCastItem podItem = new PodCastItem();
					podItem.pod_url = item.pod_url;
					podItem.category = item.category;
					
					// Example: a pod_url ending in "a/b/ep12.mp3" has its last '/' just before
					// "ep12", so the +1 start index yields "ep12.mp3". A URL with no '/' gives
					// lastIndexOf -1, start 0, and the whole URL as the name.
					int startIndex = item.pod_url.lastIndexOf("/") + 1;
					podItem.fileName = item.pod_url.substring(startIndex);
					podItem.title = item.title;
					podItem.broad_date = item.broad_date;
					File file = new File(mContext.getExternalFilesDir(Environment.DIRECTORY_PODCASTS), podItem.fileName);
					// A file that exists and is known to mAppManager marks the item downloaded. A
					// file that exists but is unknown is deleted and the item's status is left
					// unset.
					if (file.exists()) {
						if (mAppManager.getPodcastItem(podItem.fileName) != null) {
							podItem.fileStatus = 2;
						} else {
							file.delete();
						}
					}
					
					podItem.images = mImageUrl;
					mPodcastList.add(podItem);
				}
				
				// The adapter is notified before the switch, so the program layout appears with
				// the new rows.
				mPodcastListAdapter.notifyDataSetChanged();
				
				onChangeMode(2);
				
				// hide progress
				mAppManager.sendEvent(12);
			}
		};
	}
	
	private void requestPodCastCategory() {
		String laungeType = KBSWorldApp.getLanguageType();
		
		RequestQueue queue = mAppManager.getRequestQueue();
		String url = KBSWorldApp.mUrlPodcastCategory;
		// A configured URL template gets its LANG parameter filled from a map. Without one, a
		// built-in URL with the language in the file name is used.
		if (url != null && !url.isEmpty()) {
			Map<String, String> map = new HashMap<String, String>();
			map.put("LANG", laungeType);

			url = Utilities.replaceParams(url, map);
		} else {
			url = "http://radio.example/service/xml/mobile/Podcast_Category_" + laungeType + ".json";
		}

		GsonRequest<PodcastCategoryJson> gsonRequest = new GsonRequest<PodcastCategoryJson>(Request.Method.POST, url, null,
				PodcastCategoryJson.class, reqCategorySuccessListener(), reqErrorListener(), "getPodcastCategory");
		queue.add(gsonRequest);
		
		mAppManager.sendEvent(11);
	}
	
	private Response.Listener<PodcastCategoryJson> reqCategorySuccessListener() {
		return new Response.Listener<PodcastCategoryJson>() {
			@Override
			public void onResponse(PodcastCategoryJson json) {
				mCategoryList.clear();
				// Category items are copied as they are, keeping the list object shared with the
				// adapter.
				for (PodcastCategoryJson.PodCastCategoryItem item : json.items) {
					mCategoryList.add(item);
				}
				
				mCategoryListAdapter.notifyDataSetChanged();
				
				mAppManager.sendEvent(12);
			}
		};
	}
	
	/**
	 * Both requests share this listener, which only hides progress. A failed episode request
	 * therefore leaves the screen in category mode.
	 */
	private Response.ErrorListener reqErrorListener() {
		return new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				mAppManager.sendEvent(12);
			}
		};
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.backPodBtn:
			onChangeMode(1);
			break;
			
		case R.id.downloadBtn:
			// The download button only forwards event 32 to mAppManager.
			mAppManager.sendEvent(32);
			break;
		}
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int index, long id) {
		// The image URL is saved before the request is sent, so the success listener can copy it
		// into each episode item.
		PodcastCategoryJson.PodCastCategoryItem item = mCategoryListAdapter.getItem(index);
		mImageUrl = item.images;
		String url = item.podcast_item;
		requestPodCast(url);
	}
}
