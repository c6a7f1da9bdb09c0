/*
 * Binds saved items to list rows that each have a check button, and collects the checked items for
 * the caller through getCheckList. mCheckItems holds the checked ScrapInfo objects, and
 * mCheckBtnList holds the check button last bound at each position, so checkAll and
 * notifyDataSetChanged can change the buttons directly. Any data change clears every check before
 * the rows are redrawn, and checkAll switches between all checked and none.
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
import kr.co.branetor.world.data.model.DataConst;
import kr.co.branetor.world.data.model.ScrapInfo;
import kr.co.branetor.world.utils.Utilities;

/**
 * - 저장함 화면 리스트 아답터
 *
 */
public class SavedContentsListAdapter extends BaseAdapter implements DataConst
{
	private Context mContext;
	private LayoutInflater mInflater;

	private ArrayList<ScrapInfo> mItems;
	/**
	 * The items checked so far, in the order they were checked; getView reads it to restore each
	 * row's check.
	 */
	private ArrayList<ScrapInfo> mCheckItems = new ArrayList<ScrapInfo>();
	/**
	 * Indexed by list position; the entry at each index is the button last bound for that
	 * position, and the list may hold padding copies.
	 */
	private ArrayList<ImageButton> mCheckBtnList = new ArrayList<ImageButton>();

	public SavedContentsListAdapter(Context context, ArrayList<ScrapInfo> list)
	{
		this.mContext = context;
		mItems = list;
		mInflater = ((Activity) mContext).getLayoutInflater();
	}

	/**
	 * Returns the field itself, so the caller sees later checks and clears.
	 */
	public ArrayList<ScrapInfo> getCheckList()
	{
		return mCheckItems;
	}

	@Override
	public int getCount()
	{
		return mItems.size();
	}

	@Override
	public ScrapInfo getItem(int position)
	{
		return mItems.get(position);
	}

	@Override
	public long getItemId(int position)
	{
		return position;
	}

	@Override
	public void notifyDataSetChanged()
	{
		// Any data change drops the whole selection, so checks never carry over to a changed list.
		mCheckItems.clear();
		for (ImageButton btn : mCheckBtnList)
		{
			btn.setSelected(false);
		}

		mCheckBtnList.clear();
		super.notifyDataSetChanged();
	}

	public void checkAll()
	{
		// The selection is cleared first, so the all-checked branch ends with nothing selected.
		mCheckItems.clear();
		// This stays true when every recorded button is selected and also when none has been
		// recorded yet. With 3 buttons of which 2 are selected, it becomes false, so all three are
		// selected and every item in mItems is added, including items whose rows were never bound.
		boolean isAllChecked = true;
		for (ImageButton btn : mCheckBtnList)
		{
			if (!btn.isSelected())
			{
				isAllChecked = false;
				break;
			}
		}

		if (isAllChecked)
		{
			for (ImageButton btn : mCheckBtnList)
			{
				btn.setSelected(false);
			}
		}else
		{
			for (ImageButton btn : mCheckBtnList)
			{
				btn.setSelected(true);
			}

			for (ScrapInfo info : mItems)
			{
				mCheckItems.add(info);
			}

		}
	}

	@Override
	public View getView(final int position, View convertView, final ViewGroup parent)
	{
		View listItemView = convertView;
		final ScrapInfo item = mItems.get(position);

		boolean isArabic = Utilities.checkArabicString(item.mTitle);
		//list item 초기화
		if (listItemView == null)
		{
			if (isArabic)
			{
				listItemView = mInflater.inflate(R.layout.listitem_savedcontents_arabic, parent, false);
				// As in the podcast list, id 1 marks the Arabic layout and id 2 the other one, so
				// a recycled row is reused only for an item of the same kind.
				listItemView.setId(1);
			}else
			{
				listItemView = mInflater.inflate(R.layout.listitem_savedcontents, parent, false);
				listItemView.setId(2);
			}
		}else
		{
			if (isArabic)
			{
				if (listItemView.getId() != 1)
				{
					listItemView = mInflater.inflate(R.layout.listitem_savedcontents_arabic, parent, false);
					listItemView.setId(1);
				}
			}else
			{
				if (listItemView.getId() != 2)
				{
					listItemView = mInflater.inflate(R.layout.listitem_savedcontents, parent, false);
					listItemView.setId(2);
				}
			}
		}

		NetworkImageView thumbnailImg = (NetworkImageView) listItemView.findViewById(R.id.thumbnailImg);
		TextView decTxt = (TextView) listItemView.findViewById(R.id.savedContentsDecTxt);
		final ImageButton checkBtn = (ImageButton) listItemView.findViewById(R.id.checkBtn);

		// position 위치에 삽입할 수 있도록 목록을 채운다.
		if (mCheckBtnList.size() < position)
		{
			// For example, with 2 entries and position 5, margin is 3 and the loop adds 4 copies,
			// giving size 6; the set below then puts this button at index 5.
			int margin = position - mCheckBtnList.size();
			for (int i = 0; i <= margin; i++)
			{
				mCheckBtnList.add(checkBtn);
			}
		}

		// A row bound again replaces its entry, so the list stays one button per position.
		if (mCheckBtnList.size() > position)
		{
			mCheckBtnList.set(position, checkBtn);
		}else
		{
			// This branch is reached only when the size equals the position, so the add appends.
			mCheckBtnList.add(position, checkBtn);
		}
		// A recycled button shows this item's check, not the check of the item it showed before.
		checkBtn.setSelected(mCheckItems.contains(item));

		checkBtn.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
            {
                switch (v.getId())
                {
                case R.id.checkBtn:
	                // The new state is the opposite of the button's current selection, and the
	                // item is added to or removed from the shared selection to match.
	                boolean isChecked = !checkBtn.isSelected();
	                checkBtn.setSelected(isChecked);
	                if (isChecked)
	                {
	                	mCheckItems.add(item);
	                }else
	                {
	                	mCheckItems.remove(item);
	                }
                    break;
                }
            }
		});

		if (item.mImageURL != null && !item.mImageURL.equals(""))
		{
			thumbnailImg.setImageUrl(item.mImageURL, KBSWorldApp.getAppManager().getImageLoader());
		}else
		{
			// A recycled row drops the image of the item it showed before.
			thumbnailImg.setImageUrl(null, KBSWorldApp.getAppManager().getImageLoader());
			thumbnailImg.setBackgroundResource(R.drawable.box_thumbnail1);
		}

		decTxt.setText(item.mTitle);
		decTxt.setSelected(true);

		return listItemView;
	}
}
