/*
 * Shows notices as an expandable list in which each notice is a group with exactly one child. The
 * group row shows the title and an arrow button whose click goes to the OnNoticeBtnListener with
 * the group position. The child row renders the notice content in a WebView and shows its
 * broadcast date. Both rows choose an Arabic or default layout depending on whether the title
 * tests as Arabic, tagging the view id and checking it on reuse as the other adapters do.
 */
package kr.co.branetor.world.ui.listadapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.TextView;

import java.util.ArrayList;

import kr.co.branetor.world.R;
import kr.co.branetor.world.data.json.NoticeDetailItem;
import kr.co.branetor.world.data.model.DataConst;
import kr.co.branetor.world.ui.widget.AnimatedExpandableListView;
import kr.co.branetor.world.utils.Utilities;

public class NoticeListAdapter extends AnimatedExpandableListView.AnimatedExpandableListAdapter implements DataConst {
	public interface OnNoticeBtnListener {
		public void onClick(int position);
	}

	private Context mContext;
	private LayoutInflater mInflater;
	private ArrayList<NoticeDetailItem> mItems;
	private OnNoticeBtnListener mOnNoticeBtnListener;

	public NoticeListAdapter(Context context, ArrayList<NoticeDetailItem> items) {
		this.mContext = context;
		this.mItems = items;
		mInflater = ((Activity) mContext).getLayoutInflater();
	}

	@Override
	public String getChild(int groupPosition, int childPosition) {
		// Every group has one child whose value is the notice's raw content, so childPosition is
		// not used.
		return mItems.get(groupPosition).content;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public NoticeDetailItem getGroup(int groupPosition) {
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

		NoticeDetailItem item = mItems.get(groupPosition);
		boolean isArabic = Utilities.checkArabicString(item.title);

		View view = convertView;

		// The view id marks which layout was inflated: 1 = Arabic, 2 = default
		if (view == null) {
			if (isArabic) {
				view = mInflater.inflate(R.layout.listitem_notice_main_arabic, parent, false);
				view.setId(1);
			} else {
				view = mInflater.inflate(R.layout.listitem_notice_main, parent, false);
				view.setId(2);
			}

		} else {
			if (isArabic) {
				if (view.getId() != 1) {
					view = mInflater.inflate(R.layout.listitem_notice_main_arabic, parent, false);
					view.setId(1);
				}
			} else {
				if (view.getId() != 2) {
					view = mInflater.inflate(R.layout.listitem_notice_main, parent, false);
					view.setId(2);
				}
			}
		}

		TextView mainMenuTxt = (TextView) view.findViewById(R.id.mainMenuTxt);
		ImageButton expandableBtn = (ImageButton) view.findViewById(R.id.expandableBtn);

		// The arrow image follows isExpanded: btn_menu_list_up when the group is open,
		// btn_menu_list_down when it is closed.
		if (isExpanded) {
			expandableBtn.setImageResource(R.drawable.btn_menu_list_up);
		} else
			expandableBtn.setImageResource(R.drawable.btn_menu_list_down);

		// A new listener is attached on each bind so a recycled button reports the group it now
		// shows. setOnNoticeBtnListener must have been called first, because the handler calls the
		// listener directly.
		expandableBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View btn) {

				mOnNoticeBtnListener.onClick(groupPosition);
			}
		});

		mainMenuTxt.setText(item.title);
		// Marks the title selected, which a TextView needs before a marquee ellipsize setting will
		// scroll it.
		mainMenuTxt.setSelected(true);

		return view;
	}

	@Override
	public View getRealChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {

		NoticeDetailItem item = mItems.get(groupPosition);
		// The layout choice tests the title, not the content, so a notice's child row uses the
		// same kind of layout as its group row.
		boolean isArabic = Utilities.checkArabicString(item.title);
		View view = convertView;

		if (view == null) {
			if (isArabic) {
				view = mInflater.inflate(R.layout.listitem_notice_sub_arabic, parent, false);
				view.setId(1);
			} else {
				view = mInflater.inflate(R.layout.listitem_notice_sub, parent, false);
				view.setId(2);
			}
		} else {
			if (isArabic) {
				if (view.getId() != 1) {
					view = mInflater.inflate(R.layout.listitem_notice_sub_arabic, parent, false);
					view.setId(1);
				}
			} else {
				if (view.getId() != 2) {
					view = mInflater.inflate(R.layout.listitem_notice_sub, parent, false);
					view.setId(2);
				}
			}
		}

		WebView webview = (WebView) view.findViewById(R.id.webview);
		TextView broad_date = (TextView) view.findViewById(R.id.broadDate);

		// Content passes through Utilities.parsingJsonToNormal and is then loaded as HTML in UTF-8
		// with no base URL and no history URL.
		String message = Utilities.parsingJsonToNormal(item.content);
		webview.loadDataWithBaseURL(null, message, "text/html", "utf-8", null);
		broad_date.setText(isArabic ? Utilities.convertArabicDate(item.broad_date) : item.broad_date);

		return view;
	}

	@Override
	public int getRealChildrenCount(int groupPosition) {
		// Exactly one child per notice, which matches getChild ignoring childPosition.
		return 1;
	}

	@Override
	public boolean hasStableIds() {
		return true;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

	/**
	 * Needed before any arrow button is clicked, since getGroupView's click handler calls this
	 * listener without checking it.
	 */
	public void setOnNoticeBtnListener(OnNoticeBtnListener l) {
		mOnNoticeBtnListener = l;
	}

}
