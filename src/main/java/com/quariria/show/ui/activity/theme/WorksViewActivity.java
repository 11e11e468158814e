/*
 * Shows a swipeable full-screen gallery of network images whose URLs arrive in the
 * "extra_works_view_list" extra. Each page inflates a photo view that loads its URL through the
 * shared image loader. The top bar shows the title from the "extra_works_view_title" extra, with a
 * "current/total" counter in its right slot. The counter is set once from mViewIndex and then
 * updated on every page change.
 */
package com.quariria.show.ui.activity.theme;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.quariria.show.core.cache.ImageDownloader;
import com.quariria.show.ui.activity.BaseActivity;
import com.quariria.show.ui.custom.viewer.HackyViewPager;
import com.quariria.show.ui.custom.viewer.NetworkPhotoView;
import com.quariria.ushow.R;

import java.util.ArrayList;

public class WorksViewActivity extends BaseActivity {

    private HackyViewPager mPager;
    /**
     * Starting page index; the pager opens on it and the counter shows it plus one.
     */
    private int mViewIndex;
    private String title;
    /**
     * May be null if the extra is absent, in which case the adapter reports zero pages.
     */
    private ArrayList<String> mImagePathList;
    private ImagePagerAdapter mAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_works_view_full_pic);
        mImagePathList = getIntent().getStringArrayListExtra("extra_works_view_list");
        title = getIntent().getStringExtra("extra_works_view_title");

        initUI();
        initImageLoader();
        initListener();
    }

    private void initUI() {
        mPager = (HackyViewPager) findViewById(R.id.hvp_pager);
        mAdapter = new ImagePagerAdapter(mContext);
        mPager.setAdapter(mAdapter);
        // Setting the data after attaching the adapter calls notifyDataSetChanged, so the pager
        // picks up the new count.
        mAdapter.setListData(mImagePathList);
        // With mViewIndex at 0 and five URLs, the counter reads "1/5".
        updateTitlebar((mViewIndex + 1) + "/" + mAdapter.getCount());
        mPager.setCurrentItem(mViewIndex);
    }

    private void initImageLoader() {
    }

    private void initListener() {
        mPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {
                // Converts the zero-based position to one-based: selecting position 2 of 5 shows
                // "3/5".
                updateTitlebar((position + 1) + "/" + mAdapter.getCount());
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {

            }

            @Override
            public void onPageScrollStateChanged(int arg0) {

            }
        });
    }

    private void updateTitlebar(String msg) {
        // Rebuilds the whole top bar so that the counter text replaces the right-hand label.
        initTopBarForBoth(title, "返回", null, msg, null);
    }

    @Override
    public void onDestroy() {
        ImageDownloader.getInstance().clearMemCache();
        super.onDestroy();
    }

    /**
     * Gives each URL in the list one page, and each page is a freshly inflated layout that is
     * removed again when the pager drops it.
     */
    public class ImagePagerAdapter extends PagerAdapter {

        private ArrayList<String> mImageUrlList;
        private LayoutInflater inflater;
        private Context mContext;

        public ImagePagerAdapter(Context context) {
            mContext = context;
            inflater = ((Activity) mContext).getLayoutInflater();
        }

        public void setListData(ArrayList<String> list) {
            this.mImageUrlList = list;
            notifyDataSetChanged();
        }

        public String getItem(int pos) {
            // Returns null instead of throwing when no list has been set.
            return this.mImageUrlList == null ? null : this.mImageUrlList.get(pos);
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // The object here is the layout returned by instantiateItem, so it can be removed
            // directly.
            container.removeView((View) object);
        }

        @Override
        public int getCount() {
            // A null list counts as zero pages, so the pager never calls instantiateItem without a
            // list.
            return mImageUrlList != null ? mImageUrlList.size() : 0;
        }

        @Override
        public Object instantiateItem(ViewGroup view, int position) {
            View imageLayout = inflater.inflate(R.layout.layout_works_view_full_pic, view, false);
            NetworkPhotoView imageView = (NetworkPhotoView) imageLayout.findViewById(R.id.image);
            final String url = mImageUrlList.get(position);
            // The default drawable shows until the network image arrives.
            imageView.setDefaultImageResId(R.drawable.icon_charm_lev1_def);
            imageView.setImageUrl(url, ImageDownloader.getInstance().getImageLoader());
            // Adding at index 0 puts the page at the front of the container's children; the pager
            // positions it by its own layout.
            view.addView(imageLayout, 0);
            return imageLayout;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Matches a page view to its key by identity, because instantiateItem returns the
            // layout itself as the key.
            return view.equals(object);
        }

        @Override
        public void restoreState(Parcelable state, ClassLoader loader) {
        }

        /**
         * Returning null and ignoring restoreState means the adapter keeps no paging state across
         * recreation.
         */
        @Override
        public Parcelable saveState() {
            return null;
        }

    }
}
