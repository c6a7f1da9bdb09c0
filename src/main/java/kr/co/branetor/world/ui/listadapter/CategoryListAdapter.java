/*
 * Binds a list of podcast category items to list rows, each showing a network thumbnail, a title
 * and a description. getCount, getItem and getItemId expose the shared item list by position.
 * getView picks one of two row layouts for each item, depending on whether its title tests as
 * Arabic. It reuses a recycled row only when that row's id shows the same layout. Thumbnails load
 * through the application's shared image loader.
 */
package kr.co.branetor.world.ui.listadapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;

import java.util.ArrayList;

import kr.co.branetor.world.KBSWorldApp;
import kr.co.branetor.world.R;
import kr.co.branetor.world.data.json.PodcastCategoryJson.PodCastCategoryItem;
import kr.co.branetor.world.data.model.DataConst;
import kr.co.branetor.world.utils.Utilities;

public class CategoryListAdapter extends BaseAdapter implements DataConst {
	private Context mContext;
	private LayoutInflater mInflater;
	private ArrayList<PodCastCategoryItem> mItems;
	

	/**
	 * The context must be an Activity, since the cast used to take its layout inflater throws
	 * ClassCastException otherwise. The list is stored as given rather than copied, so later edits
	 * to it show once the adapter is notified.
	 */
	public CategoryListAdapter(Context context, ArrayList<PodCastCategoryItem> items) {
		this.mContext = context;
		this.mItems = items;
		mInflater = ((Activity) mContext).getLayoutInflater();
	}
	
	

	@Override
	public int getCount() {
		return mItems.size();
	}

	@Override
	public PodCastCategoryItem getItem(int position) {
		return mItems.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Row ids are positions, so an id names a slot in the list, not a particular category.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final PodCastCategoryItem item = mItems.get(position);
		boolean isArabic = Utilities.checkArabicString(item.title);
		View view = convertView;

		// The view id marks which layout was inflated: 1 = Arabic, 2 = default
		if (view == null) {
			if (isArabic) {
				view = mInflater.inflate(R.layout.listitem_podcast_category_arabic, parent, false);
				view.setId(1);
			} else {
				view = mInflater.inflate(R.layout.listitem_podcast_category, parent, false);
				view.setId(2);
			}
		} else {
			// A recycled row is kept only if its id matches the layout needed now. For example, an
			// id 2 row offered for an Arabic title is dropped and a fresh Arabic row is inflated,
			// so the child views looked up below come from the right layout.
			if (isArabic) {
				if (view.getId() != 1) {
					view = mInflater.inflate(R.layout.listitem_podcast_category_arabic, parent, false);
					view.setId(1);
				}
			} else {
				if (view.getId() != 2) {
					view = mInflater.inflate(R.layout.listitem_podcast_category, parent, false);
					view.setId(2);
				}
			}
		}

		NetworkImageView thumbnailImg = (NetworkImageView) view.findViewById(R.id.thumbnailImg);
		TextView categoryTitleTxt = (TextView) view.findViewById(R.id.categoryTitleTxt);
		TextView categoryDecTxt = (TextView) view.findViewById(R.id.categoryDecTxt);
		
		// Text is set on every bind so a recycled row never keeps the previous item's title or
		// description.
		categoryTitleTxt.setText(item.title);
		categoryDecTxt.setText(item.description);
		
		// A null or empty images value clears the URL and shows the box_thumbnail1 background
		// instead.
		if (item.images != null && !item.images.equals("")) {
			thumbnailImg.setImageUrl(item.images, KBSWorldApp.getAppManager().getImageLoader());
		} else {
			thumbnailImg.setImageUrl(null, KBSWorldApp.getAppManager().getImageLoader());
			thumbnailImg.setBackgroundResource(R.drawable.box_thumbnail1);
		}

		return view;
	}
}
