/*
 * Full-screen, swipeable image viewer. showImagePrivew packs an array of image URLs and a start
 * index into an Intent, and initWidget reads them back, builds a SamplePagerAdapter with one page
 * per URL and jumps to the start page. Each page loads its image through KJBitmap into a zoomable
 * PhotoView, with a spinner shown during the load, and a tap on the photo closes the viewer.
 * onPageSelected tracks the current page and updates the n/total label.
 */
package com.caltemex.liaowang.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.caltemex.liaowang.R;
import com.caltemex.liaowang.adapter.RecyclingPagerAdapter;
import com.caltemex.liaowang.utils.KJCore;
import com.caltemex.liaowang.widget.HackyViewPager;

import org.kymjs.kjframe.KJBitmap;
import org.kymjs.kjframe.bitmap.BitmapCallBack;

import uk.co.senab.photoview.PhotoView;
import uk.co.senab.photoview.PhotoViewAttacher;

/**
 * 图片查看Activity
 * 
 */
public class ImagePreviewActivity extends BaseActivity implements ViewPager.OnPageChangeListener {

    /**
     * Intent extra keys shared by showImagePrivew and initWidget; the index key is private, so
     * callers go through showImagePrivew to set the start page.
     */
    private static final String BUNDLE_KEY_INDEX = "bundle_key_index";
    public static final String BUNDLE_KEY_IMAGES = "bundle_key_images";

    private HackyViewPager mViewPager;
    private SamplePagerAdapter mAdapter;

    private String[] mImageUrls;
    private ImageView mIvMore;
    private TextView mTvImgIndex;
    private int mCurrentPostion = 0;// 当前图片

    private KJBitmap kjb;

    public static void showImagePrivew(Context context, int index, String[] imageUrls) {
        Intent intent = new Intent(context, ImagePreviewActivity.class);
        intent.putExtra(BUNDLE_KEY_IMAGES, imageUrls);
        intent.putExtra(BUNDLE_KEY_INDEX, index);
        context.startActivity(intent);
    }

    @Override
    public void setRootView() {
        setContentView(R.layout.activity_image_preview);
    }

    @Override
    public void initWidget() {
        super.initWidget();

        kjb = KJCore.getKJBitmap();
        mViewPager = findViewById(R.id.view_pager);
        mImageUrls = getIntent().getStringArrayExtra(BUNDLE_KEY_IMAGES);
        // Defaults to the first image when no index was passed.
        int index = getIntent().getIntExtra(BUNDLE_KEY_INDEX, 0);

        mAdapter = new SamplePagerAdapter(mImageUrls);

        mViewPager.setAdapter(mAdapter);
        mViewPager.setOnPageChangeListener(this);
        mViewPager.setCurrentItem(index);

        mTvImgIndex = findViewById(R.id.tv_img_index);
        // mTvImgIndex is looked up after setCurrentItem, so the label for the start page is filled
        // by calling onPageSelected directly.
        onPageSelected(index);
    }

    @Override
    public void initData() {
    }

    @Override
    public void onPageScrollStateChanged(int arg0) {
    }

    @Override
    public void onPageScrolled(int arg0, float arg1, int arg2) {
    }

    /**
     * 获得文件名
     */
    private String getFileName(String url) {
        // Takes the text after the last slash, e.g. a/b/c.jpg gives c.jpg.
        int index = url.lastIndexOf('/') + 1;
        if (index == -1) {
            return System.currentTimeMillis() + ".jpeg";
        }
        return url.substring(index);
    }

    private void showOptionMenu() {
    }

    /**
     * Per-page views cached in the recycled page's tag; the PhotoViewAttacher adds zoom and tap
     * handling to the PhotoView.
     */
    static class ViewHolder {
        PhotoView image;
        PhotoViewAttacher attacher;
        ProgressBar progress;

        ViewHolder(View root) {
            image = root.findViewById(R.id.photoview);
            progress = root.findViewById(R.id.progress);
            attacher = new PhotoViewAttacher(image);
        }
    }

    @Override
    public void onPageSelected(int position) {
        mCurrentPostion = position;
        // The label is only updated when there is more than one image; e.g. position 2 of 5 shows
        // 3/5.
        if (mImageUrls != null && mImageUrls.length > 1 && mTvImgIndex != null)
            mTvImgIndex.setText((mCurrentPostion + 1) + "/" + mImageUrls.length);

    }

    class SamplePagerAdapter extends RecyclingPagerAdapter {

        /**
         * Replaced by the constructor's array, which is not copied; getCount and getItem read it
         * directly.
         */
        private String[] images = new String[] {};

        SamplePagerAdapter(String[] images) {
            this.images = images;
        }

        public String getItem(int position) {
            return images[position];
        }

        @Override
        public int getCount() {
            return images.length;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // A new page is inflated only when no recycled view is offered; otherwise its holder
            // is reused from the tag.
            if (convertView == null) {
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.image_preview_item, null);
                holder = new ViewHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            final ProgressBar bar = holder.progress;

            // Both drawables passed here are ColorDrawable(0), which is fully transparent, so only
            // the spinner is seen while the image loads.
            KJCore.getKJBitmap().displayWithDefWH(holder.image, images[position], new ColorDrawable(0), new ColorDrawable(0), new BitmapCallBack() {

                @Override
                public void onPreLoad() {
                    super.onPreLoad();
                    bar.setVisibility(View.VISIBLE);
                }

                @Override
                public void onFinish() {
                    super.onFinish();
                    bar.setVisibility(View.GONE);
                }

                @Override
                public void onFailure(Exception e) {
                    // 加载图片失败不做处理
                }
            });

            // Set on every bind, replacing any listener left on a recycled page; a single tap on
            // the photo closes the viewer.
            holder.attacher.setOnPhotoTapListener(new PhotoViewAttacher.OnPhotoTapListener() {

                @Override
                public void onPhotoTap(View view, float x, float y) {
                    ImagePreviewActivity.this.finish();
                }
            });
            return convertView;
        }
    }

}
