/*
 * Builds an action bar from layout_actionbar and forwards taps on its logo, language, search, menu
 * and show-player buttons to one registered ActionBarListener. The inflated view, player button,
 * empty layout, listener and status are all static, so the static setters act on whichever
 * instance was constructed last and are shared by every caller. Each constructor runs initViews,
 * and an instance must exist before setEmptyLayout, setPlay or setLangStatusLogo are called.
 * GetBitmapFromUrl downloads an image on a background thread and puts it into the logo button of
 * that same shared view.
 */
package kr.co.branetor.world.ui.layout;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import kr.co.branetor.world.R;
import kr.co.branetor.world.data.model.DataConst;

public class ActionBarLayout extends RelativeLayout implements DataConst, View.OnClickListener {

    public interface ActionBarListener {
        public void onClickLogo();

        public void onClickLanguage();

        public void onClickSearch();

        public void onClickMenu();

        public void onClickShowPlayer();
    }

    /**
     * One listener serves all instances. It must be set before any button is tapped, because
     * onClick calls it without a null check.
     */
    private static ActionBarListener mActionBarListener;

    private Context mContext;
    /**
     * Each new instance overwrites these static references in initViews.
     */
    private static RelativeLayout mEmptyLayout;
    private static View mView;
    private static ImageButton mShowPlayerBtn;
    /**
     * A plain shared value: fragments store it (the settings screen stores 5) and other code reads
     * it back through getStatus.
     */
    private static int mStatus;

    public ActionBarLayout(Context context) {
        super(context);
        mContext = context;
        initViews();
    }

    public ActionBarLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        initViews();
    }

    public ActionBarLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mContext = context;
        initViews();
    }

    private void initViews() {

        // Inflated with no parent and then added as this layout's child, so mView holds the whole
        // bar and every button looked up below.
        mView = View.inflate(mContext, R.layout.layout_actionbar, null);
        addView(mView);

        mView.findViewById(R.id.kbslogoBtn).setOnClickListener(this);
        mView.findViewById(R.id.menuBtn).setOnClickListener(this);
        mView.findViewById(R.id.languageBtn).setOnClickListener(this);
        mView.findViewById(R.id.searchBtn).setOnClickListener(this);

        mShowPlayerBtn = (ImageButton) mView.findViewById(R.id.showPlayerBtn);
        mShowPlayerBtn.setOnClickListener(this);

        mEmptyLayout = (RelativeLayout) mView.findViewById(R.id.emptyLayout);
    }

    public static void setActionBarListener(ActionBarListener actionBarListener) {
        mActionBarListener = actionBarListener;
    }

    /**
     * true shows the empty layout; false uses GONE, so the layout also stops taking space.
     */
    public static void setEmptyLayout(boolean visibility) {
        mEmptyLayout.setVisibility(visibility ? View.VISIBLE : View.GONE);
    }

    public static int getStatus() {
        return mStatus;
    }

    public static void setStatus(int status) {
        mStatus = status;
    }

    public static void setPlay(boolean playing) {
        // The button's selected state mirrors the playing flag.
        mShowPlayerBtn.setSelected(playing);
    }

    public static void setLangStatusLogo(String abbr) {
        // Picks the logo drawable from a one-letter language code. Any other code falls back to
        // logo_new, while a null code makes the String switch throw NullPointerException.
        switch (abbr) {
            case "k":
                ((ImageView) mView.findViewById(R.id.kbslogoBtn)).setImageResource(R.drawable.logo_korean);
                break;
            case "c":
                ((ImageView) mView.findViewById(R.id.kbslogoBtn)).setImageResource(R.drawable.logo_chinese);
                break;
            case "f":
                ((ImageView) mView.findViewById(R.id.kbslogoBtn)).setImageResource(R.drawable.logo_french);
                break;
            case "g":
                ((ImageView) mView.findViewById(R.id.kbslogoBtn)).setImageResource(R.drawable.logo_german);
                break;
            case "i":
                ((ImageView) mView.findViewById(R.id.kbslogoBtn)).setImageResource(R.drawable.logo_indonesian);
                break;
            case "j":
                ((ImageView) mView.findViewById(R.id.kbslogoBtn)).setImageResource(R.drawable.logo_japanese);
                break;
            case "r":
                ((ImageView) mView.findViewById(R.id.kbslogoBtn)).setImageResource(R.drawable.logo_russian);
                break;
            case "s":
                ((ImageView) mView.findViewById(R.id.kbslogoBtn)).setImageResource(R.drawable.logo_spanish);
                break;
            case "v":
                ((ImageView) mView.findViewById(R.id.kbslogoBtn)).setImageResource(R.drawable.logo_vietnames);
                break;
            case "a":
                ((ImageView) mView.findViewById(R.id.kbslogoBtn)).setImageResource(R.drawable.logo_arabic);
                break;
            default:
                ((ImageView) mView.findViewById(R.id.kbslogoBtn)).setImageResource(R.drawable.logo_new);
                break;
        }
    }

    @Override
    public void onClick(View v) {
        // Each recognized button id maps to one listener method; other ids are ignored.
        switch (v.getId()) {
            case R.id.kbslogoBtn:
                mActionBarListener.onClickLogo();
                break;

            case R.id.languageBtn:
                mActionBarListener.onClickLanguage();
                break;

            case R.id.searchBtn:
                mActionBarListener.onClickSearch();
                break;

            case R.id.menuBtn:
                mActionBarListener.onClickMenu();
                break;

            case R.id.showPlayerBtn:
                mActionBarListener.onClickShowPlayer();
                break;

            default:
                break;
        }
    }

    /**
     * A static nested task, so it holds no reference to a layout instance and reaches the logo
     * through the static mView.
     */
    static class GetBitmapFromUrl extends AsyncTask<String, Void, Bitmap> {
        @Override
        protected Bitmap doInBackground(String... url_param) {
            Bitmap bitmap = null;

            try {
                URL imgUrl = new URL(url_param[0]);
                HttpURLConnection conn = (HttpURLConnection) imgUrl.openConnection();
                conn.setDoInput(true);
                conn.connect();
                InputStream is = conn.getInputStream();
                bitmap = BitmapFactory.decodeStream(is, null, null);
            } catch (IOException e) {
            } catch (NullPointerException e) {
            } catch (IndexOutOfBoundsException e) {
            }

            return bitmap;
        }

        /**
         * Runs on the UI thread after doInBackground, which is why the image view can be updated
         * here.
         */
        @Override
        protected void onPostExecute(Bitmap image) {
            // A null image (the download failed) leaves the logo button as it was.
            super.onPostExecute(image);

            if (image != null)
                ((ImageView) mView.findViewById(R.id.kbslogoBtn)).setImageBitmap(image);
        }
    }
}
