/*
 * A full-screen pager over the image URLs passed in the intent extra "image_urls", opening at
 * "image_index". The adapter builds one ImageDetailFragment per URL. FragmentStatePagerAdapter
 * keeps only nearby pages alive and saves the state of the others. The current page is saved in
 * onSaveInstanceState and restored in onCreate, where it takes precedence over the intent index.
 */
package cyrobex.com.project.utils.ImageBroswer;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;

import java.util.ArrayList;

import cyrobex.com.project.R;

public class ImagePagerActivity extends FragmentActivity {

    private HackyViewPager mPager;
    private int pagerPosition;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.image_detail_pager);


        // Defaults to the first page when no index is given.
        pagerPosition = getIntent().getIntExtra("image_index", 0);
        ArrayList<String> urls = getIntent().getStringArrayListExtra("image_urls");

        mPager = (HackyViewPager) findViewById(R.id.pager);
        ImagePagerAdapter mAdapter = new ImagePagerAdapter(getSupportFragmentManager(), urls);
        mPager.setAdapter(mAdapter);
        mPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int arg0) {
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
            }

            @Override
            public void onPageSelected(int i) {
            }
        });
        // After recreation, for example on rotation, the saved page overrides the intent's index.
        if (savedInstanceState != null) {
            pagerPosition = savedInstanceState.getInt("STATE_POSITION");
        }
        // Called after setAdapter, so ViewPager clamps an out-of-range index to the available
        // pages.
        mPager.setCurrentItem(pagerPosition);
    }


    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Saved under the key that onCreate reads back.
        outState.putInt("STATE_POSITION", mPager.getCurrentItem());
    }


    private class ImagePagerAdapter extends FragmentStatePagerAdapter {

        public  ArrayList<String> fileList;

        public ImagePagerAdapter(FragmentManager fm, ArrayList<String> fileList) {
            super(fm);
            this.fileList = fileList;
        }



        @Override
        public int getCount() {
            // A missing "image_urls" extra gives a null list, so the pager has no pages.
            return fileList == null ? 0 : fileList.size();
        }

        @Override
        public Fragment getItem(int position) {
            // A new fragment is created whenever the adapter needs this page, and the URL is
            // handed over through its arguments.
            String url = fileList.get(position);
            return ImageDetailFragment.newInstance(url);
        }

    }
}
