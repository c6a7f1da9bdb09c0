/*
 * Shows downloaded podcast items as rows with a thumbnail, title, broadcast date, play button and
 * check button, and tracks which items the user has checked. getView records each row's check
 * button by position in mCheckBtnList and restores its selected state from mCheckItems, while the
 * click listener keeps the button and the checked list in step. checkAll toggles every recorded
 * button and fills or empties the checked list. notifyDataSetChanged clears both lists, so any
 * data refresh drops the current selection.
 */
package kr.co.branetor.world.ui.listadapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;

import java.util.ArrayList;

import kr.co.branetor.world.KBSWorldApp;
import kr.co.branetor.world.R;
import kr.co.branetor.world.data.json.PodCastItem;
import kr.co.branetor.world.data.model.DataConst;
import kr.co.branetor.world.utils.Utilities;

public class DownloadListAdapter extends BaseAdapter implements DataConst {

	private Context mContext;
	private LayoutInflater mInflater;
	private ArrayList<PodCastItem> mItems;
	/**
	 * Items the user has checked, in the order they were checked, or in data order right after
	 * checkAll selects everything.
	 */
	private ArrayList<PodCastItem> mCheckItems = new ArrayList<PodCastItem>();
	/**
	 * Check buttons indexed by row position as last bound; rows that getView has not bound yet
	 * have no real entry here.
	 */
	private ArrayList<ImageButton> mCheckBtnList = new ArrayList<ImageButton>();

	public DownloadListAdapter(Context context, ArrayList<PodCastItem> items) {
		this.mContext = context;
		this.mItems = items;
		mInflater = ((Activity) mContext).getLayoutInflater();
	}

	public ArrayList<PodCastItem> getCheckList() {
		// Returns the live list rather than a copy, so it changes as rows are checked and is
		// emptied by notifyDataSetChanged.
		return mCheckItems;
	}

	@Override
	public int getCount() {
		return mItems.size();
	}

	@Override
	public void notifyDataSetChanged() {
		// Clearing before the base call means every refresh starts with nothing checked and every
		// recorded button unselected.
		mCheckItems.clear();
		for (ImageButton btn : mCheckBtnList) {
			btn.setSelected(false);
		}
		mCheckBtnList.clear();
		super.notifyDataSetChanged();
	}

	@Override
	public Object getItem(int position) {
		return mItems.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	public PodCastItem getItemInfo(int position) {
		return mItems.get(position);
	}

	/**
	 * Acts as a toggle. If every recorded button is already selected, all are cleared and the
	 * checked list stays empty; otherwise all are selected and every item is added. With no
	 * recorded buttons the scan finds nothing unselected, so the clear branch runs.
	 */
	public void checkAll() {
		mCheckItems.clear();

		boolean isAllSelect = true;
		for (ImageButton btn : mCheckBtnList) {
			if (btn.isSelected() == false) {
				isAllSelect = false;
				break;
			}
		}

		if (isAllSelect == true) {
			for (ImageButton btn : mCheckBtnList) {
				btn.setSelected(false);
			}
		} else {
			for (ImageButton btn : mCheckBtnList) {
				btn.setSelected(true);
			}

			// Adds every item in the data set, including rows never bound and so without a
			// recorded button; getView later shows those rows checked through
			// mCheckItems.contains.
			for (PodCastItem item : mItems) {
				mCheckItems.add(item);
			}
		}
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final PodCastItem item = mItems.get(position);
		boolean isArabic = Utilities.checkArabicString(item.title);
		final ImageButton checkBtn;
		View view = convertView;

		// The view id marks which layout was inflated: 1 = Arabic, 2 = default
		if (view == null) {
			if (isArabic) {
				view = mInflater.inflate(R.layout.listitem_download_arabic, parent, false);
				view.setId(1);
			} else {
				view = mInflater.inflate(R.layout.listitem_download, parent, false);
				view.setId(2);
			}

		} else {
			if (isArabic) {
				if (view.getId() != 1) {
					view = mInflater.inflate(R.layout.listitem_download_arabic, parent, false);
					view.setId(1);
				}
			} else {
				if (view.getId() != 2) {
					view = mInflater.inflate(R.layout.listitem_download, parent, false);
					view.setId(2);
				}
			}
		}

		NetworkImageView thumbnailImg = (NetworkImageView) view.findViewById(R.id.thumbnailImg);
		TextView podcastDecTxt = (TextView) view.findViewById(R.id.podcastDecTxt);
		TextView podcastLanguageTxt = (TextView) view.findViewById(R.id.podcastLanguageTxt);
		ImageButton playBtn = (ImageButton) view.findViewById(R.id.playBtn);
		checkBtn = (ImageButton) view.findViewById(R.id.checkBtn);

		// Padding with this same button keeps add(position, ...) from throwing
		// IndexOutOfBoundsException. For example, with 2 stored and position 5, four entries are
		// added, and the one at 5 is then replaced.
		if (mCheckBtnList.size() < (position)) {
			for (int i = mCheckBtnList.size(); i <= position; i++) {
				mCheckBtnList.add(checkBtn);
			}
		}
		// A row bound again replaces its entry, so the list stays one button per position.
		if (mCheckBtnList.size() > position) {
			mCheckBtnList.set(position, checkBtn);
		} else {
			mCheckBtnList.add(position, checkBtn);
		}
		// A recycled button shows this item's check, not the check of the item it showed before.
		checkBtn.setSelected(mCheckItems.contains(item));

		View.OnClickListener listener = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				switch (v.getId()) {
				case R.id.playBtn:
					KBSWorldApp.mAppManager.playSound(item.fileName);
					break;

				case R.id.checkBtn:
					// The new state is read from the button itself, so it flips whatever getView
					// last restored; removal matches by the item's equals and drops the first
					// match.
					boolean isSelect = !checkBtn.isSelected();
					checkBtn.setSelected(isSelect);
					if (isSelect) {
						mCheckItems.add(item);
					} else {
						mCheckItems.remove(item);
					}

					break;
				}
			}
		};

		playBtn.setOnClickListener(listener);
		checkBtn.setOnClickListener(listener);

		if (item.images != null && !item.images.equals("")) {
			thumbnailImg.setImageUrl(item.images, KBSWorldApp.getAppManager().getImageLoader());
		} else {
			// A recycled row drops the image of the item it showed before.
			thumbnailImg.setImageUrl(null, KBSWorldApp.getAppManager().getImageLoader());
			thumbnailImg.setBackgroundResource(R.drawable.box_thumbnail1);
		}
		podcastDecTxt.setText(item.title);
		// Arabic rows show the date passed through Utilities.convertArabicDate, and other rows
		// show broad_date as received.
		String date = isArabic ? Utilities.convertArabicDate(item.broad_date) : item.broad_date;
		podcastLanguageTxt.setText(date);

		return view;
	}

}
