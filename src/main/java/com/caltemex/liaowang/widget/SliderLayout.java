/*
 * Shows news items as an auto-advancing, looping image carousel with a title line and one
 * indicator dot per item. setSliderNews builds the page views. For two or more items it adds a
 * copy of the last item in front and a copy of the first item at the end. The pager listener maps
 * pager positions back to item indexes, jumps silently off those copies, and updates the dots and
 * the title. A Handler advances the pages with a delayed START_FLIPPING message that re-posts
 * itself; dragging cancels it and an idle pager re-arms it. The host calls onResume and onPause so
 * flipping stops while it is in the background.
 */
package com.caltemex.liaowang.widget;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;
import com.caltemex.liaowang.R;
import com.caltemex.liaowang.bean.NewsList;
import com.caltemex.liaowang.ui.activity.BaseActivity;
import com.caltemex.liaowang.utils.KJCore;

import java.util.ArrayList;
import java.util.List;

import org.kymjs.kjframe.KJBitmap;

/**
 * 幻灯片滚动
 *
 */
public class SliderLayout extends RelativeLayout {

    private String TAG = SliderLayout.class.getSimpleName();

    private final KJBitmap kjb = KJCore.getKJBitmap();

    /**
     * Page views in pager order. For n items (n ≥ 2) it holds n + 2 views, and its size drives the
     * adapter, the handler and the position mapping.
     */
    private List<View> mViews;
    private Context mContext;
    private View mContainer;

    private ViewPager mViewPager;
    private TextView mTvDescr;// 描述
    private LinearLayout mLlPointGroup;// 指示器

    private final int START_FLIPPING = 0;
    private final int STOP_FLIPPING = 1;
    private final static int START_FLIPPING_DELAY_TIME = 6000;// 延时6秒处理滚动

    /**
     * Starts empty, so setResume does nothing before data arrives. setSliderNews replaces it with
     * the caller's list object itself.
     */
    private List<NewsList.NewsBean> mSliderNews = new ArrayList<>();

    /**
     * Checked before each new flip is scheduled, so a flip already running does not re-arm once
     * the host is paused.
     */
    private boolean mIsResume = true;// 是否回到前台了；新建时宿主已在前台

    public SliderLayout(Context context, int width, int height) {
        this(context, width, height, null);

    }

    public SliderLayout(Context context, int width, int height, AttributeSet attrs) {
        super(context, attrs);
        mViews = new ArrayList<>();
        init(context, width, height);
    }

    /**
     * 设置前台状态，用于执行滚动操作
     *
     * @param isResume true 表示处于前台，需要执行滚动操作。false反之
     */
    public void setResume(boolean isResume) {
        // The flag is stored even for zero or one item, so a later setSliderNews with several
        // items starts or skips flipping to match it.
        mIsResume = isResume;
        if (mSliderNews.size() > 1) {//只有大于1张的时候，才需要处理滚动
            if (isResume) {//回到前台，需要延时发送sendEmptyMessageDelayed消息，保证中间的过渡时间
                // Removing first leaves a single pending flip, so repeated resumes do not stack
                // messages and each restart waits the full 6 seconds.
                mHandler.removeMessages(START_FLIPPING);
                mHandler.sendEmptyMessageDelayed(START_FLIPPING, START_FLIPPING_DELAY_TIME);
            } else {

                if (mHandler.hasMessages(START_FLIPPING)) {
                    mHandler.removeMessages(START_FLIPPING);
                }
            }
        }

    }

    /**
     * 切换到前台时，恢复滚动
     */
    public void onResume() {
        setResume(true);
    }

    /**
     * 离开前台的时候，取消滚动
     */
    public void onPause() {
        setResume(false);
    }


    private void init(Context context, int width, int height) {
        mContext = context;
        if (mContainer != null) {
            ViewGroup parent = (ViewGroup) mContainer.getParent();
            if (parent != null) {
                parent.removeView(mContainer);
            }
        } else {
            mContainer = View.inflate(context, R.layout.slider_layout, null);
        }

        // The inflated layout must contain these three ids. Only the pager is sized to the width
        // and height passed to the constructor.
        mViewPager = mContainer.findViewById(R.id.slider_viewpager);
        mViewPager.setOffscreenPageLimit(1);// 缓存页
        mViewPager.setAdapter(mAdapter);
        mViewPager.setOnPageChangeListener(mPageChangeListener);

        LayoutParams params = new LayoutParams(width, height);
        mViewPager.setLayoutParams(params);

        mTvDescr = mContainer.findViewById(R.id.slider_tv_descr);
        mLlPointGroup = mContainer.findViewById(R.id.slider_ll_point_group);

        addView(mContainer);

    }

    private ViewPager.OnPageChangeListener mPageChangeListener = new ViewPager.OnPageChangeListener() {

        /**
         * 当一个新的页面被选中时调用
         *
         * @param position 页面选中的位置
         */
        @Override
        public void onPageSelected(int position) {

            // Each copy page maps to the item it copies, so the right dot and title show even
            // before onPageScrolled jumps off it.
            int realPosition = convertPositionToIndex(position);
            // 循环切换指示器页码
            for (int i = 0; i < mLlPointGroup.getChildCount(); i++) {
                if (realPosition == i) {
                    mLlPointGroup.getChildAt(i).setEnabled(true);
                } else {
                    mLlPointGroup.getChildAt(i).setEnabled(false);
                }
            }
            // Relies on mSliderNews matching mViews. The loop above lights only the dot at
            // realPosition; with one item there are no dots.
            mTvDescr.setText(mSliderNews.get(realPosition).getTitle());
        }

        /**
         * ViewPager滚动到指定的位置
         *
         * @param position 实际的位置
         * @param positionOffset 偏移量
         * @param positionOffsetPixels 偏移量
         */
        @Override
        public void onPageScrolled(int position, float positionOffset,
                                   int positionOffsetPixels) {
            if (positionOffset == 0) {// 滚动到首尾的辅助页时，无动画跳到对应的真实页
                // For n = 3 there are 5 pages. Resting on page 0 (copy of item 2) jumps to page 3
                // (item 2), and resting on page 4 (copy of item 0) jumps to page 1. Passing false
                // skips the animation so the wrap looks seamless. With one page, (1 - 2) % 1 is 0
                // in Java, so the pager stays on page 0.
                if (position == 0 && mViews.size() > 0) {
                    mViewPager.setCurrentItem((mViews.size() - 2) % mViews.size(), false);
                } else if (position == mViews.size() - 1) {
                    mViewPager.setCurrentItem(1, false);
                }
            }
        }

        /**
         * 滚动状态改变时调用
         *
         * SCROLL_STATE_IDLE：滚动停止
         *
         * SCROLL_STATE_DRAGGING：手指拖动
         *
         * SCROLL_STATE_SETTLING：手指抬起后滑向目标页
         *
         * @param state 滚动状态
         */
        @Override
        public void onPageScrollStateChanged(int state) {
            switch (state) {
                case ViewPager.SCROLL_STATE_IDLE:// 滚动动作停止的时候执行
                if (!mHandler.hasMessages(START_FLIPPING)) {//如果没有滚动消息，则恢复滚动
                    if (mIsResume) {//回到前台，没有处于pause状态，表示处于活动状态
                    // Counts pages, so a single item with one page never schedules flips.
                    if (mViews.size() > 1) {
                        mHandler.sendEmptyMessageDelayed(START_FLIPPING, START_FLIPPING_DELAY_TIME);
                        }
                    }
                }
                break;

                case ViewPager.SCROLL_STATE_DRAGGING:// 拖动时执行
                // Posted through the queue instead of removing directly. Its handler then drops
                // the pending flip, and the next idle state starts a fresh 6-second wait.
                mHandler.sendEmptyMessage(STOP_FLIPPING);
                break;

                case ViewPager.SCROLL_STATE_SETTLING:// 滑动即将停止时执行

                break;
            }
        }
    };

    /**
     * Created without a Looper, it binds to the Looper of the thread that constructs this view, so
     * flips and page changes run on that thread.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case STOP_FLIPPING:// 停止滚动，移除滚动消息即可
                mHandler.removeMessages(START_FLIPPING);
                break;

                case START_FLIPPING:
                //恢复滚动前再次保证无延时滚动消息
                if (mHandler.hasMessages(START_FLIPPING)) {
                    mHandler.removeMessages(START_FLIPPING);
                }
                if (mViews.size() > 1) {
                    // Moves one page forward with animation. With 5 pages, page 3 goes to 4, then
                    // onPageScrolled jumps from copy page 4 back to page 1. The modulo wraps to 0
                    // if the pager is on the last page.
                    mViewPager.setCurrentItem((mViewPager.getCurrentItem() + 1) % mViews.size());
                    // Re-posting from inside the handler keeps flipping going until the host
                    // pauses, the user drags or new data is loaded.
                    if (mIsResume){
                        mHandler.sendEmptyMessageDelayed(START_FLIPPING, START_FLIPPING_DELAY_TIME);
                    }
                }
                break;
            }
        }

    };

    /**
     * 将{@link ViewPager}中触发切换image的position转换为{@link #mSliderNews}中的index
     *
     * @param position 点击的位置，取值为0——mViews.size()-1
     * @return 在{@link #mSliderNews}中对应的index
     */
    public int convertPositionToIndex(int position) {
        // n items give n + 2 pages, so mViews.size() - 3 is n - 1, the last item. With n = 3, page
        // 0 gives 2, pages 1 to 3 give 0 to 2, and page 4 gives 0.
        if (mViews.size() == 1) {// 只有一个广告时
            return 0;
        } else {
            if (position <= 0) {// 最前面那个
                return mViews.size() - 3;
            } else if (position >= mViews.size() - 1) {// 最后面那个
                return 0;
            } else {
                return position - 1;
            }
        }
    }

    /**
     * 点击幻灯片事件
     * @param position 点击的位置
     */
    public void onClickSlideImage(int position) {
        position = convertPositionToIndex(position);
        // The cast below needs the view's Context to be a BaseActivity, or it throws
        // ClassCastException.
        NewsList.NewsBean newsItem = mSliderNews.get(position);
        ((BaseActivity) getContext()).showMainNewsActivity(getContext(), newsItem.getId(), newsItem.getList_type(),
                newsItem.getList_id(), newsItem.getIs_remote(), newsItem.getRemote_url());
    }

    /**
     * 绑定加载数据的相关方法
     *
     * @param sliderNews 设置幻灯片数据源
     */
    public void setSliderNews(List<NewsList.NewsBean> sliderNews) {
        // Null or empty input is ignored, and the current slides, dots and flipping stay as they
        // are.
        if (sliderNews != null && sliderNews.size() != 0) {

            this.mSliderNews = sliderNews;

            mHandler.removeMessages(START_FLIPPING);// 移除轮播和发生更改的消息
            mHandler.removeMessages(STOP_FLIPPING);
            mViews.clear();// 清空旧的数据
            // A single item gets one page, no helper pages and no dots. convertPositionToIndex
            // returns 0 for it.
            if (mSliderNews.size() == 1) {// 只有一条时需要防止切换
                mLlPointGroup.removeAllViews();
                addSliderImage(mSliderNews.get(0).getSlider_Coverimg());
                mTvDescr.setText(mSliderNews.get(0).getTitle());
                mAdapter.notifyDataSetChanged();
                mViewPager.setCurrentItem(0);
            } else {
                // Indicator dots are rebuilt for two or more items.
                mLlPointGroup.removeAllViews();
                // 有多条时添加小圆点
                for (int i = 0; i < mSliderNews.size(); i++) {
                    ImageView iv = new ImageView(mContext);

                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                    // The margin is in pixels. Every dot starts disabled, and onPageSelected
                    // enables the current one.
                    params.rightMargin = 8;
                    iv.setLayoutParams(params);

                    iv.setImageResource(R.drawable.slider_indicator_selector);
                    iv.setEnabled(false);
                    mLlPointGroup.addView(iv);
                }

                // 首尾各多加一张，用于循环滚动
                for (int i = 0; i < mSliderNews.size() + 2; i++) {
                    int array_size = mSliderNews.size();
                    // Page 0 takes the last item, page i in 1..n takes item i - 1, and page n + 1
                    // takes item 0. With n = 3 the pages show items 2, 0, 1, 2, 0.
                    String imgUrl = mSliderNews
                            .get((i == 0 ? array_size - 1 : (i > array_size ? 0
                                    : i - 1))).getSlider_Coverimg();
                    addSliderImage(imgUrl);
                }
                // The adapter is told of the new pages before the pager moves, as the pager
                // rejects a page count that changed unannounced.
                mAdapter.notifyDataSetChanged();
                // Page 1 holds the first real item, with copy page 0 to its left, so a backward
                // swipe wraps to the last item.
                mViewPager.setCurrentItem(1);

            }

            // Auto-flipping restarts only while the host is in the foreground. It has no effect
            // for a single item.
            setResume(mIsResume);
        }
    }

    /**
     * 向{@link #mViews}中添加一张image
     *
     * @param imgUrl 图片地址
     */
    private void addSliderImage(String imgUrl) {
        ImageView iv = new ImageView(mContext);
        iv.setScaleType(ImageView.ScaleType.FIT_XY);
        //使用Glide加载图片
        Glide.with(mContext).load(imgUrl).placeholder(R.drawable.default_lswb_360270).into(iv);
        // Glide fills the view asynchronously and shows the placeholder until then. The order of
        // these calls sets the page order.
        mViews.add(iv);
    }

    private PagerAdapter mAdapter = new PagerAdapter() {

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Each page object is the view itself, as instantiateItem returns it.
            return view == object;
        }

        @Override
        public int getCount() {
            return mViews == null ? 0 : mViews.size();
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public int getItemPosition(Object object) {
            // Returning the current index lets notifyDataSetChanged keep pages that are still in
            // mViews. Views no longer in the list give POSITION_NONE, so they are removed.
            int index = mViews.indexOf(object);
            return index != -1 ? index : POSITION_NONE;
        }

        @Override
        public Object instantiateItem(ViewGroup container, final int position) {
            // Views are taken from mViews, not created here. The click listener keeps the pager
            // position, and onClickSlideImage turns it into an item index.
            View child = mViews.get(position);
            container.addView(child);
            child.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    onClickSlideImage(position);
                }
            });
            return child;
        }

    };

}
