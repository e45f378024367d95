/*
 * Builds its whole screen in code. A black ViewPager shows one ImageView per URL, each filled
 * through ImageLoader, and a white "n/total" counter sits over it at the bottom centre of a
 * FrameLayout. The URL array read from the intent is shared by the adapter and the page listener.
 * The starting index sets both the first page shown and the first counter text.
 */
package com.torsalix.school.custom.photoview.image;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import cn.quanelia.base.imageLoader.core.ImageLoader;

/**
 * Full-screen pager over the images in the extra "image_urls", opened at "image_index", with an
 * "n/total" indicator.
 */
public class ImagePagerActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Final so the anonymous adapter and listener below can capture it; getCount and the
        // counter both read its length.
        final String[] urls = getIntent().getStringArrayExtra("image_urls");
        final TextView indicator = new TextView(this);
        indicator.setTextColor(0xffffffff);
        ViewPager pager = new ViewPager(this);
        pager.setBackgroundColor(0xff000000);
        pager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return urls.length;
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                // The page object returned by instantiateItem is the ImageView itself, so identity
                // is the whole match.
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                ImageView image = new ImageView(container.getContext());
                image.setScaleType(ImageView.ScaleType.FIT_CENTER);
                // Position indexes straight into urls, so page n always shows urls[n].
                ImageLoader.getInstance().displayImage(urls[position], image);
                container.addView(image);
                return image;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                // The object is the ImageView created in instantiateItem, removed when the pager
                // drops that page.
                container.removeView((View) object);
            }
        });
        pager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // Positions start at 0, so position 2 of 5 URLs shows "3/5".
                indicator.setText((position + 1) + "/" + urls.length);
            }
        });
        int index = getIntent().getIntExtra("image_index", 0);
        pager.setCurrentItem(index);
        // Set by hand because index 0 is already the current page, so no page change fires and the
        // counter would stay blank; index 3 with 10 URLs shows "4/10".
        indicator.setText((index + 1) + "/" + urls.length);
        FrameLayout root = new FrameLayout(this);
        root.addView(pager);
        // Added after the pager so it is drawn above the images.
        root.addView(indicator, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL));
        setContentView(root);
    }
}
