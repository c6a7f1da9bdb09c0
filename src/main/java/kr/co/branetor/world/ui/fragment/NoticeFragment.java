/*
 * Loads a list of notices from the server and shows it as an expandable list whose groups open and
 * close with animation. onCreateView sends the request. The success listener then builds the
 * adapter and binds it to the list view. A group can be toggled by tapping its header or by the
 * adapter's button. Both paths run the same logic and share mExtendListIndex and mHandler. When a
 * new group expands, the group expanded before it is collapsed 300 ms later through a delayed
 * handler message.
 */
package kr.co.branetor.world.ui.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.RelativeLayout;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.ArrayList;

import kr.co.branetor.world.KBSWorldApp;
import kr.co.branetor.world.R;
import kr.co.branetor.world.base.BaseFragment;
import kr.co.branetor.world.data.json.GetNoticeJson;
import kr.co.branetor.world.data.json.NoticeDetailItem;
import kr.co.branetor.world.data.model.DataConst;
import kr.co.branetor.world.http.GsonRequest;
import kr.co.branetor.world.ui.layout.ActionBarLayout;
import kr.co.branetor.world.ui.listadapter.NoticeListAdapter;
import kr.co.branetor.world.ui.widget.AnimatedExpandableListView;

public class NoticeFragment extends BaseFragment implements DataConst {
	public static NoticeFragment newInstance() {
		return new NoticeFragment();
	}
	
	/**
	 * Message code for the delayed collapse; the message's arg1 carries the group position to
	 * collapse.
	 */
	private static final int MSG_ANIMATION_MENU_CLOSE = 3;
	
	private ArrayList<NoticeDetailItem> mNoticeItems = new ArrayList<NoticeDetailItem>();
	private AnimatedExpandableListView mNoticeListView;
	
	/**
	 * Position of the group most recently expanded through the toggle logic, or -1 when none is
	 * tracked.
	 */
	private int mExtendListIndex = -1;
	
	private NoticeListAdapter mNoticeListAdapter;
	
	/**
	 * Reads "index" from the fragment arguments, falling back to 4 when the key is absent.
	 */
	public int getShownIndex() {
		return getArguments().getInt("index", 4);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mLayout = (RelativeLayout) inflater.inflate(R.layout.fragment_notice, container, false);
		mContext = mLayout.getContext();
		
		// Puts the shared action bar in status 4, the same number as this fragment's default
		// index.
		ActionBarLayout.setStatus(4);
		
		// The request is sent each time the view is created, so the list is fetched again whenever
		// the view is rebuilt.
		requestNoticeList();
		
		return mLayout;
	}
	
	/**
	 * A no-argument Handler binds to the Looper of the thread that creates the fragment, so
	 * delayed collapses run on that thread.
	 */
	private Handler mHandler =new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == MSG_ANIMATION_MENU_CLOSE) {
				int groupPosition = msg.arg1;
				mNoticeListView.collapseGroupWithAnimation(groupPosition);
			}
		}
	};
	
	private void requestNoticeList() {
		RequestQueue queue = mAppManager.getRequestQueue();
		// The app's current language is passed as the lang query parameter.
		String url = "http://m.radio.example/xml/getNotice.php?lang=" + KBSWorldApp.getLanguageType();
		GsonRequest<GetNoticeJson> gsonRequest = new GsonRequest<GetNoticeJson>(Request.Method.POST, url, null, GetNoticeJson.class,
				reqNoticeSuccessListener(), reqErrorListener(), "getNotice");
		queue.add(gsonRequest);
		// show progress
		mAppManager.sendEvent(11);
	};
	
	private Response.Listener<GetNoticeJson> reqNoticeSuccessListener() {
		return new Response.Listener<GetNoticeJson>() {
			@Override
			public void onResponse(GetNoticeJson json) {
				// Positions from the previous list no longer apply, so the tracked group is reset
				// before the items are replaced by the response's item list.
				mExtendListIndex = -1;
				mNoticeItems.clear();
				mNoticeItems = json.item;
				
				// A new adapter is built for every response, and the header button is wired to the
				// same toggle logic as group clicks.
				mNoticeListAdapter = new NoticeListAdapter(mContext, mNoticeItems);
				mNoticeListAdapter.setOnNoticeBtnListener(mOnNoticeBtnListener);
				
				// The list view is looked up only here, so mNoticeListView stays null until the
				// first success; both click listeners are attached below, after this lookup.
				mNoticeListView = (AnimatedExpandableListView) mLayout.findViewById(R.id.noticeListView);
				// The layout's context, not the fragment's: the user may have left the screen before
				// the answer came, and a detached fragment has no resources.
				mNoticeListView.setGroupIndicator(mContext.getResources().getDrawable(R.drawable.groupindicator));
				mNoticeListView.setAdapter(mNoticeListAdapter);
				mNoticeListView.setOnGroupClickListener(mGroupClickListener);
				
				// hide progress
				mAppManager.sendEvent(12);
			}
		};
	}
	
	private Response.ErrorListener reqErrorListener() {
		return new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				// On failure only the progress indicator is hidden, and whatever list was shown
				// before stays.
				mAppManager.sendEvent(12);
			}
		};
	}
	
	/**
	 * Example: group 2 is open and tracked, and the user taps group 5. A collapse of 2 is queued
	 * for 300 ms later, group 5 expands at once, and the tracked index becomes 5.
	 */
	private ExpandableListView.OnGroupClickListener mGroupClickListener = new ExpandableListView.OnGroupClickListener() {
		@Override
		public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
			if (mNoticeListView.isGroupExpanded(groupPosition)) {
				// Collapsing a group other than the tracked one leaves the tracked index
				// unchanged.
				if (mExtendListIndex == groupPosition) {
					mExtendListIndex = -1;
				}
				
				mNoticeListView.collapseGroupWithAnimation(groupPosition);
			} else {
				if (mExtendListIndex != -1) {
					// Any pending delayed collapse is removed first, so at most one is queued at a
					// time.
					if (mHandler.hasMessages(MSG_ANIMATION_MENU_CLOSE)) {
						mHandler.removeMessages(MSG_ANIMATION_MENU_CLOSE);
					}
					
					Message msg = new Message();
					msg.what = MSG_ANIMATION_MENU_CLOSE;
					msg.arg1 = mExtendListIndex;
					mHandler.sendMessageDelayed(msg, 300);
				}
				
				mNoticeListView.expandGroupWithAnimation(groupPosition);
				mExtendListIndex = groupPosition;
			}
			// Returning true marks the click as handled, so ExpandableListView skips its own
			// expand or collapse and only the animated calls run.
			return true;
		}
	};
	
	/**
	 * Applies the same toggle as mGroupClickListener to taps on the adapter's button, so both
	 * entry points keep mExtendListIndex consistent.
	 */
	private NoticeListAdapter.OnNoticeBtnListener mOnNoticeBtnListener = new NoticeListAdapter.OnNoticeBtnListener() {
		@Override
		public void onClick(int groupPosition) {
			if (mNoticeListView.isGroupExpanded(groupPosition)) {
				if (mExtendListIndex == groupPosition) {
					mExtendListIndex = -1;
				}
				
				mNoticeListView.collapseGroupWithAnimation(groupPosition);
			} else {
				if (mExtendListIndex != -1) {
					if (mHandler.hasMessages(MSG_ANIMATION_MENU_CLOSE)) {
						mHandler.removeMessages(MSG_ANIMATION_MENU_CLOSE);
					}
					
					Message msg = new Message();
					msg.what = MSG_ANIMATION_MENU_CLOSE;
					msg.arg1 = mExtendListIndex;
					mHandler.sendMessageDelayed(msg, 300);
				} 
				
				mNoticeListView.expandGroupWithAnimation(groupPosition);
				mExtendListIndex = groupPosition;
			}
		}
	};
}
