/*
 * Lists the news items of one subject, whose id comes from the launching intent under "subject_id"
 * and is sent to the server as menu_id. Each response is parsed into a Subject. The subject's
 * title, summary and cover image are taken from its m_info, and the cover becomes a single header
 * image above the list. The title bar shows an image instead of text, plus a share button on the
 * right that shares a link built from the subject id and the cover or a default icon.
 */
package com.caltemex.liaowang.ui.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.caltemex.liaowang.AppConfig;
import com.caltemex.liaowang.R;
import com.caltemex.liaowang.adapter.SubjectAdapter;
import com.caltemex.liaowang.bean.NewsList;
import com.caltemex.liaowang.bean.Subject;
import com.caltemex.liaowang.utils.ImageUtils;
import com.caltemex.liaowang.utils.JsonUtil;
import com.caltemex.liaowang.utils.KJCore;
import com.caltemex.liaowang.wxapi.ShareHelper;

import java.util.List;

import org.kymjs.kjframe.KJBitmap;
import org.kymjs.kjframe.http.HttpParams;
import org.kymjs.kjframe.utils.StringUtils;
import org.kymjs.kjframe.widget.KJAdapter;

public class SubjectActivity extends RefreshListActivity<NewsList.NewsBean, Subject> {

    public static final String TAG = SubjectActivity.class.getSimpleName();

    public static final String SUBJECT_ID_KEY = "subject_id";

    /**
     * Read in initData from the intent extras; Bundle.getInt gives 0 when the key is absent.
     */
    private int mSubjectId;

    private String mTitle;

    private String mSummary;

    private String mCoverImg;


    private KJBitmap mKjb = KJCore.getKJBitmap();


    @Override
    protected void customTBTitle(TextView titleText) {

    }

    @Override
    protected void customTB(ImageView leftImage, ImageView rightImage, TextView titleText) {
        // The parent call runs first; the right image is then given the share icon and made
        // visible.
        super.customTB(leftImage, rightImage, titleText);
        rightImage.setImageResource(R.drawable.bottom_bar_item_share_selector);
        rightImage.setVisibility(View.VISIBLE);
    }


    @Override
    protected void onClickTBRightBtn() {
        // Sharing does nothing until at least one list item has loaded.
        if (mDatas == null || mDatas.size() == 0) {
            return;
        }
        String url = "http://m.newsportal.example/newslist/" + mSubjectId + ".html";
        // An empty cover falls back to a fixed default icon.
        String icon = StringUtils.isEmpty(mCoverImg) ? "http://static.newsportal.example/wap/icon.png" : mCoverImg;
        ShareHelper.showShareDialog(this, mTitle, url, icon, 0, 0);
    }


    @Override
    public void initData() {
        super.initData();
        Bundle bundle = getIntent().getExtras();
        mSubjectId = bundle.getInt(SUBJECT_ID_KEY);
    }

    @Override
    protected void initTitleBarWidget() {
        super.initTitleBarWidget();
        // Runs after the parent has looked up the views and called customTB, so these visibility
        // changes have the last word.
        mTvTitleBarTitleText.setVisibility(View.GONE);
        mIvTitleBarTitleImage.setVisibility(View.VISIBLE);
    }

    @Override
    protected void onItemClick(NewsList.NewsBean bean) {
        showNewsActivity(aty, bean.getId(), AppConfig.SUBJECT_NEWS_TYPE, bean.getIs_remote(), bean.getRemote_url());
    }

    @Override
    protected Subject parseReceivedData(String json) {
        return JsonUtil.toBean(Subject.class, json);
    }

    @Override
    protected void onSuccessCallback(Subject result) {

        Subject.MInfo mInfo = result.getM_info();

        // A response without m_info leaves the stored title, summary and cover unchanged.
        if (mInfo == null) {
            return;
        }

        int nowPage = result.getNow_page();
        int count = result.getCount();

        // Header data is taken on page 0 or 1, or when count differs from the page size; for
        // example count 7 with page size 10 on page 3 also passes, but addHeaderImage still adds
        // just one header.
        if (nowPage == 0 || nowPage == 1 || count != getPageSize()) { // 第一页添加

            mTitle = result.getM_info().getTitle();
            mSummary = result.getM_info().getSummary();
            mCoverImg = result.getM_info().getCover_img();
            addHeaderImage();
        }

    }

    private void addHeaderImage() {


        // Once a header exists, later matching pages only update the stored fields; the header
        // image is not reloaded.
        if (mListView.getHeaderViewsCount() > 0) {
            return;
        }

        ImageView image = new ImageView(aty);
        image.setScaleType(ImageView.ScaleType.FIT_XY);
        // The header view is added to the list before the cover is loaded into it.
        mListView.addHeaderView(image);

        ImageUtils.loadIntoUseFitHeight(aty, mCoverImg, R.drawable.default_lswb_800200, image, R.id.imageloader_uri);


    }

    @Override
    protected KJAdapter getRefreshListAdapter(AbsListView listView, List data) {
        return new SubjectAdapter(aty, listView, data);
    }

    @Override
    protected HttpParams getRequestParam() {
        HttpParams params = new HttpParams();
        params.put("menu_id", mSubjectId);
        return params;
    }

    @Override
    protected String getRequestURL() {
        return "https://api.newsportal.example/v2/index.php/subject/get_list";
    }
}
