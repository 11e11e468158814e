/*
 * Shows image paths from the launching intent as swipeable pages, starting at a given index.
 * onCreate reads the path list and the index. initUI wires the pager and adapter and sets the
 * title counter. initImageLoader sets up the cache loader whose listener fills image views, and
 * initListener keeps the counter in step as pages change. The adapter's instantiateItem reads
 * mCacheLoader, so the loader has to exist before the pager builds its pages.
 */
package com.quariria.show.ui.activity.upload;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.quariria.show.ui.activity.BaseActivity;
import com.quariria.show.ui.custom.viewer.HackyViewPager;
import com.quariria.show.ui.custom.viewer.PhotoView;
import com.quariria.show.ui.helper.AsyncImageLoader;
import com.quariria.show.ui.helper.LocalCacheLoader;
import com.quariria.ushow.R;

import java.util.ArrayList;

public class UploadViewActivity extends BaseActivity {
    private HackyViewPager mPager;
    private int mViewIndex;
    private ImagePagerAdapter mAdapter;
    private ArrayList<String> mImagePathList;
    private LocalCacheLoader mCacheLoader;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ac_view_pic);
        // The list may be null when the extra is absent; the adapter then reports zero pages and
        // getItem returns null.
        mImagePathList = getIntent().getStringArrayListExtra("extra_upload_view_url");
        // Zero-based position of the first page shown; it becomes the pager's current item and is
        // shown one higher in the title.
        mViewIndex = getIntent().getIntExtra("extra_upload_view_index", 1);
        initUI();
        initImageLoader();
        initListener();
    }

    private void initUI() {
        mPager = (HackyViewPager) findViewById(R.id.hvp_pager);
        mAdapter = new ImagePagerAdapter(mContext);
        mPager.setAdapter(mAdapter);
        // The data is set before getCount is read for the title, so the counter uses the real
        // size; for index 0 and three paths the title reads "1/3".
        mAdapter.setListData(mImagePathList);
        updateTitlebar((mViewIndex + 1) + "/" + mAdapter.getCount());
        mPager.setCurrentItem(mViewIndex);
    }

    private void initImageLoader() {
        mCacheLoader = new LocalCacheLoader(this, 9);
        // The loader hands back the view it was given together with a bitmap; here that view is
        // the PhotoView passed to loadImage in instantiateItem, and it is cast to ImageView to
        // receive the bitmap.
        mCacheLoader.registerListener(new AsyncImageLoader.IMsgImageListener() {
            @Override
            public void onFinishedLoad(View view, Bitmap bitmap) {
                ((ImageView)view).setImageBitmap(bitmap);
            }
        });
    }

    private void initListener() {
        mPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int i) {
                // onPageSelected gives a zero-based page, so the third page of five shows as
                // "3/5".
                updateTitlebar((i + 1) + "/" + mAdapter.getCount());
            }
            @Override
            public void onPageScrolled(int i, float v, int i1) {}
            @Override
            public void onPageScrollStateChanged(int i) {}
        });
    }

    private void updateTitlebar(String rightTitle) {
        initTopBarForBoth("图片浏览", "返回", null, rightTitle, null);
    }

    /**
     * 图片浏览的Adapter
     */
    public class ImagePagerAdapter extends PagerAdapter {
        private Context mContext;
        private LayoutInflater inflater;
        private ArrayList<String> mImageUrlList;

        public ImagePagerAdapter(Context ctx) {
            mContext = ctx;
            inflater = ((Activity) mContext).getLayoutInflater();
        }

        public void setListData(ArrayList<String> list) {
            mImageUrlList = list;
            notifyDataSetChanged();
        }

        public String getItem(int i) {
            return mImageUrlList == null ? null : mImageUrlList.get(i);
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public int getCount() {
            return mImageUrlList != null ? mImageUrlList.size() : 0;
        }

        @Override
        public Object instantiateItem(ViewGroup view, int position) {
            View imageLayout = inflater.inflate(R.layout.layout_upload_view_image, view, false);
            PhotoView imageView = (PhotoView) imageLayout.findViewById(R.id.image);
            String path = mImageUrlList.get(position);
            // Whatever loadImage returns now is shown at once; any bitmap delivered afterwards
            // through the listener registered in initImageLoader replaces it.
            Bitmap bmp = mCacheLoader.loadImage(imageView, path);
            imageView.setImageBitmap(bmp);
            // The inflated layout itself is the page key returned to the pager; isViewFromObject
            // matches on it and destroyItem removes that same view from the container.
            view.addView(imageLayout, 0);
            return imageLayout;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view.equals(object);
        }

        /**
         * Nothing is saved or restored here, so after recreation the pages are rebuilt from the
         * intent's list in onCreate.
         */
        @Override
        public void restoreState(Parcelable state, ClassLoader loader) {
        }

        @Override
        public Parcelable saveState() {
            return null;
        }
    }

}
