package kr.co.branetor.world.base;

import android.content.Context;
import android.widget.RelativeLayout;

import androidx.fragment.app.Fragment;

import kr.co.branetor.world.KBSWorldApp;
import kr.co.branetor.world.KBSWorldAppManager;

/**
 * Base of the main screen's fragments. Each fragment inflates its layout into mLayout and sets
 * mContext to the layout's context in onCreateView. mContext is static, so it holds the context of
 * the fragment whose view was created last.
 */
public class BaseFragment extends Fragment {
	protected static Context mContext;
	
	protected RelativeLayout mLayout;
	
	protected KBSWorldAppManager mAppManager = KBSWorldApp.getAppManager();
}
