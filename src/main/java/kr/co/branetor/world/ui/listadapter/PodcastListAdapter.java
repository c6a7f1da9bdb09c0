/*
 * Binds a shared list of podcast items to list rows and runs their downloads through one
 * MultiDownloader. getView picks one of two row layouts by whether the title is Arabic, stores the
 * row's buttons and progress bar on the item, tags each of them with that item, and shows the
 * controls that match fileStatus. Clicks start, cancel or play a file. The downloader reports back
 * by file name through the three OnDownLoadListener callbacks, which update the item's state and
 * change its views only while their tag still points at that item. Because fileStatus and progress
 * live on the items, a row that scrolls back into view is redrawn from them.
 */
package kr.co.branetor.world.ui.listadapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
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
import kr.co.branetor.world.http.MultiDownloader;
import kr.co.branetor.world.ui.popup.PopupManager;
import kr.co.branetor.world.ui.widget.CircularProgressBar;
import kr.co.branetor.world.utils.Utilities;

/**
 * - 팟캐스트 화면 리스트 아답터
 *
 */
public class PodcastListAdapter extends BaseAdapter implements DataConst, MultiDownloader.OnDownLoadListener
{
    private Context mContext;
    private LayoutInflater mInflater;

    private ArrayList<PodCastItem> mItems;

    /**
     * One downloader serves every row; the constructor registers this adapter with it, and
     * downloads are started, cancelled and reported by file name.
     */
    private MultiDownloader mMultiDownloader;

    public PodcastListAdapter(Context context, ArrayList<PodCastItem> list)
    {
        this.mContext = context;
        mItems = list;
        // The context is cast to Activity, so the adapter can only be built from an Activity.
        mInflater = ((Activity) mContext).getLayoutInflater();
        mMultiDownloader = new MultiDownloader(mContext);
        mMultiDownloader.setInterface(this);
    }

    @Override
    public int getCount()
    {
        return mItems.size();
    }

    @Override
    public PodCastItem getItem(int position)
    {
        return mItems.get(position);
    }

    @Override
    public long getItemId(int position)
    {
        return position;
    }

    @SuppressLint("NewApi")
    @Override
    public View getView(final int position, View convertView, final ViewGroup parent)
    {
        View listItemView = convertView;
        final PodCastItem item = mItems.get(position);
        // The same test picks the row layout below and decides whether the broadcast date is
        // converted for display.
        boolean isArabic = Utilities.checkArabicString(item.title);

        //list item 초기화
        if (listItemView == null)
        {
            if (isArabic)
            {
                listItemView = mInflater.inflate(R.layout.listitem_podcast_arabic, parent, false);
                // The view id records which layout the row came from: 1 for the Arabic layout, 2
                // for the other one.
                listItemView.setId(1);
            }else
            {
                listItemView = mInflater.inflate(R.layout.listitem_podcast, parent, false);
                listItemView.setId(2);
            }
        }else
        {
            if (isArabic)
            {
                // A recycled row is reused only if it has the same layout. For example, a row
                // inflated for an Arabic title (id 1) that is passed back for a non-Arabic item
                // fails the id != 2 check and is replaced by a fresh inflation.
                if (listItemView.getId() != 1)
                {
                    listItemView = mInflater.inflate(R.layout.listitem_podcast_arabic, parent, false);
                    listItemView.setId(1);
                }
            }else
            {
                if (listItemView.getId() != 2)
                {
                    listItemView = mInflater.inflate(R.layout.listitem_podcast, parent, false);
                    listItemView.setId(2);
                }
            }
        }

        NetworkImageView thumbnailImg = (NetworkImageView) listItemView.findViewById(R.id.thumbnailImg);
        TextView decTxt = (TextView) listItemView.findViewById(R.id.podcastDecTxt);
        TextView languageTxt = (TextView) listItemView.findViewById(R.id.podcastLanguageTxt);

        // The item keeps references to whichever row last showed it. When that row is recycled for
        // another item, the old item still holds these views, but the tags set below then point to
        // the new item, and the callbacks compare against those tags.
        item.mDownloadBtn = (ImageButton) listItemView.findViewById(R.id.downloadBtn);
        item.mPlayBtn = (ImageButton) listItemView.findViewById(R.id.playBtn);
        item.mCancelBtn = (ImageButton) listItemView.findViewById(R.id.cancelBtn);

        item.downloadProgressBar = (CircularProgressBar) listItemView.findViewById(R.id.progressBar);

        item.mDownloadBtn.setTag(item);
        item.mPlayBtn.setTag(item);
        item.mCancelBtn.setTag(item);
        item.downloadProgressBar.setTag(item);

        if (item.images != null && !item.images.equals(""))
        {
            thumbnailImg.setImageUrl(item.images, KBSWorldApp.getAppManager().getImageLoader());
        }else
        {
            // A recycled row drops the image of the item it showed before.
            thumbnailImg.setImageUrl(null, KBSWorldApp.getAppManager().getImageLoader());
            thumbnailImg.setBackgroundResource(R.drawable.box_thumbnail1);
        }

        // fileStatus: 0 = 대기, 1 = 다운로드 중, 2 = 다운로드 완료
        switch (item.fileStatus)
        {
        case 0:
            item.mDownloadBtn.setVisibility(View.VISIBLE);
            item.downloadProgressBar.setVisibility(View.INVISIBLE);
            item.mPlayBtn.setVisibility(View.INVISIBLE);
            item.mCancelBtn.setVisibility(View.INVISIBLE);
            break;
        // The bar is restored from item.progress, so a row scrolled back during a download shows
        // the last reported percentage rather than zero.
        case 1:
            item.mDownloadBtn.setVisibility(View.INVISIBLE);
            item.downloadProgressBar.setVisibility(View.VISIBLE);
            item.downloadProgressBar.setProgress(item.progress);
            item.mPlayBtn.setVisibility(View.INVISIBLE);
            item.mCancelBtn.setVisibility(View.VISIBLE);
            break;
        case 2:
            item.mDownloadBtn.setVisibility(View.INVISIBLE);
            item.downloadProgressBar.setVisibility(View.INVISIBLE);
            item.mPlayBtn.setVisibility(View.VISIBLE);
            item.mCancelBtn.setVisibility(View.INVISIBLE);
            break;
        // Any other status leaves each control as the recycled row last had it.
        default:
            break;
        }

        // A new listener is made on each bind, so it acts on the item this row shows now and not
        // on an earlier one.
        View.OnClickListener clickListener = new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                switch (v.getId())
                {
                case R.id.downloadBtn:
                    //팟캐스트 다운로드 콜룸
                    int connectedNet = KBSWorldApp.getAppManager().getNetworkSettingValue();
                    // Both network checks return before any state changes, so a refused download
                    // leaves the row in its waiting state.
                    if (connectedNet == 3)
                    {
                        //모바일 네트워크 사용 불가 설정일 때 경고창을 띄운다.
                        PopupManager.getInstance().showDefaultQuestion(mContext, R.string.network_disable_3g, new DialogInterface.OnClickListener()
                        {
                            @Override
                            public void onClick(DialogInterface dialog, int which)
                            {
                                KBSWorldApp.getAppManager().sendEvent(31);
                            }
                        });
                        return;
                    }
                    if (connectedNet == 4)
                    {
                        //다운로드 불가
                        PopupManager.getInstance().showDefaultAlert(mContext, R.string.error_network_is_not_working);
                        return;
                    }

                    //버튼 및 프로그래스 초기화 다운로드 바를 보여준다.
                    item.mDownloadBtn.setVisibility(ImageButton.INVISIBLE);
                    item.downloadProgressBar.setProgress(0);
                    item.downloadProgressBar.setVisibility(View.VISIBLE);
                    item.mCancelBtn.setVisibility(View.INVISIBLE);

                    // The status is set before the download starts, so a rebind before the first
                    // callback already shows the progress state.
                    item.fileStatus = 1;
                    item.progress = 0;

                    // The file name is the key that the cancel call and all three callbacks use to
                    // find this item.
                    mMultiDownloader.start(item.pod_url, item.fileName);
                    break;
                case R.id.playBtn:
                    KBSWorldApp.mAppManager.playSound(item.fileName);
                    break;
                case R.id.cancelBtn:
                    //다운로드 중지
                    mMultiDownloader.cancel(item.fileName);

                    //버튼 및 프로그래스 초기화
                    item.fileStatus = 0;

                    // The status is reset to waiting before the row is redrawn, so a later getView
                    // shows the download button again.
                    item.mDownloadBtn.setVisibility(ImageButton.VISIBLE);
                    item.downloadProgressBar.setProgress(0);
                    item.downloadProgressBar.setVisibility(View.INVISIBLE);
                    item.mPlayBtn.setVisibility(View.INVISIBLE);
                    item.mCancelBtn.setVisibility(ImageButton.INVISIBLE);
                    break;
                }
            }
        };

        item.mDownloadBtn.setOnClickListener(clickListener);
        item.mPlayBtn.setOnClickListener(clickListener);
        item.mCancelBtn.setOnClickListener(clickListener);

        decTxt.setText(item.title);
        languageTxt.setText(isArabic ? Utilities.convertArabicDate(item.broad_date) : item.broad_date);

        return listItemView;
    }

    @Override
    public void onDownLoadComplited(String fileName)
    {
        // The search stops at the first item whose fileName matches, so only that item is updated.
        for (PodCastItem item : mItems)
        {
            if (item.fileName.equals(fileName))
            {
                // The state is stored and the item is saved before the views change, so a row that
                // is no longer on screen still shows the play button when it is bound again.
                item.fileStatus = 2;
                KBSWorldApp.getAppManager().insertPodcastInfo(mContext,item);

                // The tag check changes the view only if its row still shows this item; otherwise
                // only the state changes, and getView draws it later.
                if (item.mDownloadBtn != null && item.equals(item.mDownloadBtn.getTag()))
                {
                    item.mDownloadBtn.setVisibility(View.INVISIBLE);
                }

                if (item.mPlayBtn != null && item.equals(item.mPlayBtn.getTag()))
                {
                    item.mPlayBtn.setVisibility(View.VISIBLE);
                }

                if (item.downloadProgressBar != null && item.equals(item.downloadProgressBar.getTag()))
                {
                    item.downloadProgressBar.setVisibility(View.INVISIBLE);
                }

                if (item.mCancelBtn != null && item.equals(item.mCancelBtn.getTag()))
                {
                    item.mCancelBtn.setVisibility(View.INVISIBLE);
                }
                break;
            }
        }
    }

    @Override
    public void onDownLoadFailed(String fileName)
    {
        for (PodCastItem item : mItems)
        {
            if (item.fileName.equals(fileName))
            {
                // Only the status is reset; item.progress keeps its last value, but the waiting
                // case in getView does not show the bar.
                item.fileStatus = 0;

                if (item.mDownloadBtn != null && item.equals(item.mDownloadBtn.getTag()))
                {
                    item.mDownloadBtn.setVisibility(View.VISIBLE);
                }

                if (item.mPlayBtn != null && item.equals(item.mPlayBtn.getTag()))
                {
                    item.mPlayBtn.setVisibility(View.INVISIBLE);
                }

                if (item.downloadProgressBar != null && item.equals(item.downloadProgressBar.getTag()))
                {
                    item.downloadProgressBar.setVisibility(View.INVISIBLE);
                }

                if (item.mCancelBtn != null && item.equals(item.mCancelBtn.getTag()))
                {
                    item.mCancelBtn.setVisibility(View.INVISIBLE);
                }
                break;
            }
        }
    }

    @Override
    public void onDownLoadProgress(String fileName, int percentage)
    {
        for (PodCastItem item : mItems)
        {
            if (item.fileName.equals(fileName))
            {
                // A progress report that arrives after completion is ignored, so it cannot move a
                // finished row back to the downloading state.
                if (item.fileStatus == 2)
                {
                    //파일이 이미 다운로드 완료상태임을 리턴해준다.
                    return;
                }
                // Each report also sets the downloading status, so the row is drawn correctly even
                // if the first report arrives before any click changes the state.
                item.fileStatus = 1;
                item.progress = percentage;

                if (item.mDownloadBtn != null && item.equals(item.mDownloadBtn.getTag()))
                {
                    item.mDownloadBtn.setVisibility(View.INVISIBLE);
                }

                if (item.mPlayBtn != null && item.equals(item.mPlayBtn.getTag()))
                {
                    item.mPlayBtn.setVisibility(View.INVISIBLE);
                }

                if (item.downloadProgressBar != null && item.equals(item.downloadProgressBar.getTag()))
                {
                    item.downloadProgressBar.setVisibility(View.VISIBLE);
                }

                if (item.downloadProgressBar != null && item.equals(item.downloadProgressBar.getTag()))
                {
                    item.downloadProgressBar.setProgress(percentage);
                }

                if (item.mCancelBtn != null && item.equals(item.mCancelBtn.getTag()))
                {
                    // The cancel button first becomes visible here, once the downloader has
                    // reported progress.
                    item.mCancelBtn.setVisibility(View.VISIBLE);
                }
                break;
            }
        }
    }
}
