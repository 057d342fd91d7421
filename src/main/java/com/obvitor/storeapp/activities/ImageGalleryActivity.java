/*
 * Pages through a set of image urls passed as intent extras, one full-screen ImageView per page.
 * onCreate gathers the urls into images. The anonymous PagerAdapter then creates and removes page
 * views from that list as the ViewPager requests them, and a page listener keeps the indicator
 * text in step with the visible page.
 */
package com.obvitor.storeapp.activities;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.obvitor.storeapp.R;
import com.obvitor.storeapp.utilities.Constants;
import com.obvitor.storeapp.utilities.Snippets;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

/**
 * The product's images (extras MAX_NUMBER and IMAGE0 .. IMAGE(n-1), full urls), one at a time
 * in a ViewPager, starting with the first, with an "i / n" indicator.
 */
public class ImageGalleryActivity extends AppCompatActivity {
    /**
     * Filled once in onCreate and not changed afterwards, so the adapter's count stays fixed.
     */
    List<String> images = new ArrayList<>();
    TextView indicator;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_gallery);
        Snippets.setFontForActivity(findViewById(R.id.rootLayout));
        findViewById(R.id.toolbarClose).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        int count = getIntent().getIntExtra(Constants.MAX_NUMBER, 0);
        // Null or empty extras are skipped, which shifts later images down. For example,
        // MAX_NUMBER 3 with an empty IMAGE1 gives two pages, shown as 1 / 2 and 2 / 2.
        for (int i = 0; i < count; i++) {
            String image = getIntent().getStringExtra(Constants.IMAGE + i);
            if (image != null && image.length() > 0)
                images.add(image);
        }

        indicator = (TextView) findViewById(R.id.galleryIndicator);
        ViewPager pager = (ViewPager) findViewById(R.id.galleryPager);
        pager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return images.size();
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                // Each page's key object is its own ImageView, the one instantiateItem returns.
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                ImageView imageView = new ImageView(ImageGalleryActivity.this);
                imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
                // The same no-image drawable shows while loading and after a failed load.
                Picasso.with(ImageGalleryActivity.this).load(images.get(position)).placeholder(R.drawable.ic_no_image).error(R.drawable.ic_no_image).into(imageView);
                // The page view must be added to the container here, because the pager shows only
                // what instantiateItem adds.
                container.addView(imageView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                return imageView;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                // Removes the page view the pager no longer needs.
                container.removeView((View) object);
            }
        });
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                showIndicator(position);
            }
        });
        pager.setCurrentItem(0);
        // The starting page's indicator is set directly instead of waiting for the listener.
        showIndicator(0);
    }

    @Override
    protected void onResume() {
        super.onResume();
        findViewById(R.id.toolbar).getBackground().setAlpha(255);
    }

    private void showIndicator(int position) {
        // Position is zero-based, so the first page reads 1 / n. With no images the text stays
        // empty rather than showing 1 / 0.
        indicator.setText(images.isEmpty() ? "" : (position + 1) + " / " + images.size());
    }
}
