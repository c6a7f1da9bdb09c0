/*
 * Feeds an expandable menu in which each MainMenuItem is a group and its item list supplies the
 * sub menu children. Group rows pick a layout from the language type and menuType, then set icon,
 * arrow, text color and background from menuType and whether the group is expanded. Type 1 groups
 * load network icons through the shared image loader, while the other handled types use bundled
 * drawables. Arrow clicks on type 2 groups, and on type 1 groups that have children, go to the
 * OnMenuListener with the group position. Child rows take their layout from the language type and
 * their own menuType, and alternate two background colors.
 */
package kr.co.branetor.world.ui.listadapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;

import java.util.ArrayList;

import kr.co.branetor.world.KBSWorldApp;
import kr.co.branetor.world.R;
import kr.co.branetor.world.data.json.MainMenuItem;
import kr.co.branetor.world.data.json.SubMenuItem;
import kr.co.branetor.world.data.model.DataConst;
import kr.co.branetor.world.ui.widget.AnimatedExpandableListView;

public class MenuListAdapter extends AnimatedExpandableListView.AnimatedExpandableListAdapter implements DataConst {

	public interface OnMenuListener {
		public void onClick(int groupPosition);
	}

	private Context mContext;
	private LayoutInflater mInflater;
	private ArrayList<MainMenuItem> mItems;
	private OnMenuListener mOnMenuListener;

	public MenuListAdapter(Context context, ArrayList<MainMenuItem> items) {
		this.mContext = context;
		this.mItems = items;
		mInflater = ((Activity) mContext).getLayoutInflater();
	}

	@Override
	public SubMenuItem getChild(int groupPosition, int childPosition) {
		// Children come straight from the group's own item list, so an out of range position
		// throws IndexOutOfBoundsException from ArrayList.get.
		return mItems.get(groupPosition).item.get(childPosition);
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		// Child ids repeat across groups, since each is only the child's index within its group.
		return childPosition;
	}

	@Override
	public MainMenuItem getGroup(int groupPosition) {
		return mItems.get(groupPosition);
	}

	@Override
	public int getGroupCount() {
		return mItems.size();
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public View getGroupView(final int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {

		MainMenuItem item = mItems.get(groupPosition);
		View view = convertView;
		// Arabic layout only for thumbnail menus (type 1); the view id marks the inflated layout
		if (view == null) {
			// getLanguageType is read on every bind rather than cached in the adapter, so the
			// layout follows its current value.
			if (KBSWorldApp.getLanguageType().equals("a") && item.menuType == 1) {
				view = mInflater.inflate(R.layout.listitem_menu_main_arabic, parent, false);
				view.setId(1);
			} else {
				view = mInflater.inflate(R.layout.listitem_menu_main, parent, false);
				view.setId(2);
			}

		} else {
			if (KBSWorldApp.getLanguageType().equals("a") && item.menuType == 1) {
				if (view.getId() != 1) {
					view = mInflater.inflate(R.layout.listitem_menu_main_arabic, parent, false);
					view.setId(1);
				}
			} else {
				if (view.getId() != 2) {
					view = mInflater.inflate(R.layout.listitem_menu_main, parent, false);
					view.setId(2);
				}
			}
		}

		TextView mainMenuTxt = (TextView) view.findViewById(R.id.mainMenuTxt);
		NetworkImageView networkIconImg = (NetworkImageView) view.findViewById(R.id.menuNetworkIconImg);
		ImageView nativeIconImg = (ImageView) view.findViewById(R.id.menuNativeIconImg);
		ImageButton expandableBtn = (ImageButton) view.findViewById(R.id.expandableBtn);

		mainMenuTxt.setText(item.main_title);

		int bgColor;

		if (item.menuType == 1) {
			networkIconImg.setVisibility(View.VISIBLE);
			nativeIconImg.setVisibility(View.INVISIBLE);

			// Expanded groups show main_icon_dn and collapsed ones main_icon_up; setting the URL
			// on every bind replaces any icon a recycled row was showing.
			String url = isExpanded ? item.main_icon_dn : item.main_icon_up;
			networkIconImg.setImageUrl(url, KBSWorldApp.getAppManager().getImageLoader());

			// A type 1 group with an empty child list hides the arrow, so only groups with sub
			// menus offer one.
			if (item.item.size() != 0) {
				expandableBtn.setVisibility(View.VISIBLE);
				if (isExpanded) {
					expandableBtn.setImageResource(R.drawable.btn_menu_list_up);
				} else
					expandableBtn.setImageResource(R.drawable.btn_menu_list_down);

				// A new listener is attached on each bind so a recycled button reports the group
				// it shows now rather than the one it showed before.
				expandableBtn.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View btn) {
						mOnMenuListener.onClick(groupPosition);
					}
				});
			} else
				expandableBtn.setVisibility(View.INVISIBLE);

			// bgColor is applied only to collapsed groups; expanded groups get
			// menu_main_bg_expanded further down.
			bgColor = R.color.menu_main_bg_flexible;
		} else {
			networkIconImg.setVisibility(View.INVISIBLE);
			nativeIconImg.setVisibility(View.VISIBLE);

			bgColor = R.color.menu_main_bg_fix;

			if (item.menuType == 2) {// Podcast

				// Native icons are set as the view background, using the _dn drawable when
				// expanded and the _up drawable when collapsed, as in each branch below.
				nativeIconImg.setBackgroundResource(isExpanded ? R.drawable.list_podcasts_dn : R.drawable.list_podcasts_up);

				expandableBtn.setVisibility(View.VISIBLE);
				if (isExpanded) {
					expandableBtn.setImageResource(R.drawable.btn_menu_list_up);
				} else
					expandableBtn.setImageResource(R.drawable.btn_menu_list_down);

				expandableBtn.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View btn) {
						mOnMenuListener.onClick(groupPosition);
					}
				});

			} else if (item.menuType == 3) {// Download
				nativeIconImg.setBackgroundResource(isExpanded ? R.drawable.list_savedcontents_dn : R.drawable.list_savedcontents_up);
				expandableBtn.setVisibility(View.INVISIBLE);

			} else if (item.menuType == 4) {// Notice
				nativeIconImg.setBackgroundResource(isExpanded ? R.drawable.list_notices_dn : R.drawable.list_notices_up);
				expandableBtn.setVisibility(View.INVISIBLE);

			} else if (item.menuType == 5) {// Setting
				nativeIconImg.setBackgroundResource(isExpanded ? R.drawable.list_settings_dn : R.drawable.list_settings_up);
				expandableBtn.setVisibility(View.INVISIBLE);

			} else if (item.menuType == 41) {// Voc
				nativeIconImg.setBackgroundResource(isExpanded ? R.drawable.list_voc_dn : R.drawable.list_voc_up);
				expandableBtn.setVisibility(View.INVISIBLE);

			} else if (item.menuType == 51) {// App
				nativeIconImg.setBackgroundResource(isExpanded ? R.drawable.list_mobileapps_dn : R.drawable.list_mobileapps_up);
				expandableBtn.setVisibility(View.INVISIBLE);
			}

		}

		// Text color and background are set on every bind to follow isExpanded, replacing whatever
		// a recycled row showed.
		mainMenuTxt.setTextColor(view.getResources().getColor(isExpanded ? R.color.menu_text_expanded : R.color.menu_text_normal));

		if (isExpanded) {
			view.setBackgroundResource(R.color.menu_main_bg_expanded);
		} else
			view.setBackgroundResource(bgColor);

		return view;
	}

	@Override
	public View getRealChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
		SubMenuItem item = mItems.get(groupPosition).item.get(childPosition);
		View view = convertView;

		// Sub menu types 21 and 22 always use the default layout
		if (view == null) {
			if (KBSWorldApp.getLanguageType().equals("a") && item.menuType != 22 && item.menuType != 21) {
				view = mInflater.inflate(R.layout.listitem_menu_sub_arabic, parent, false);
				view.setId(1);
			} else {
				view = mInflater.inflate(R.layout.listitem_menu_sub, parent, false);
				view.setId(2);
			}
		} else {
			if (KBSWorldApp.getLanguageType().equals("a") && item.menuType != 22 && item.menuType != 21) {
				if (view.getId() != 1) {
					view = mInflater.inflate(R.layout.listitem_menu_sub_arabic, parent, false);
					view.setId(1);
				}
			} else {
				if (view.getId() != 2) {
					view = mInflater.inflate(R.layout.listitem_menu_sub, parent, false);
					view.setId(2);
				}
			}
		}

		// Alternates by child index within each group: positions 0 and 2 use menu_sub_1_bg, and
		// positions 1 and 3 use menu_sub_2_bg.
		view.setBackgroundResource(childPosition % 2 == 0 ? R.color.menu_sub_1_bg : R.color.menu_sub_2_bg);

		TextView subMenuTxt = (TextView) view.findViewById(R.id.subMenuTxt);
		subMenuTxt.setText(item.sub_title);

		return view;

	}

	@Override
	public int getRealChildrenCount(int groupPosition) {
		// Must match the group's item list size, since getRealChildView and getChild index that
		// list directly.
		return mItems.get(groupPosition).item.size();
	}

	@Override
	public boolean hasStableIds() {
		// Ids are positions, so they stay stable only while items are not inserted, removed or
		// reordered.
		return true;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

	/**
	 * Must be set before any arrow button is clicked, since the click handlers call
	 * mOnMenuListener directly.
	 */
	public void setOnMenuListener(OnMenuListener l) {
		mOnMenuListener = l;
	}

}
