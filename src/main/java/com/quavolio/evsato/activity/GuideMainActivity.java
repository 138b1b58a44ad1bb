/*
 * Shows a four-page swipeable guide. Each page is a fragment, a row of four mark images tracks the
 * selected page, and the start button's text colour changes per page. Page changes flow from the
 * ViewPager listener into selectPage, which uses the stored currentPage to switch off the previous
 * mark before switching on the new one. Back moves one page back until the first page, where
 * normal back handling runs. The start button opens MainActivity and finishes this screen.
 */
package com.quavolio.evsato.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.quavolio.unicor.R;

public class GuideMainActivity extends PermissionCheckActivity {

    /**
     * updateButtonColor and updateMarkImage each handle only positions 0 to 3, so a new page needs
     * cases added there too.
     */
    private static final int PAGE_COUNT = 4;

    private ViewPager viewPager;
    private PagerAdapter pagerAdapter;

    private Button startButton;

    protected Intent mainIntent = null;
    private long lastClickTime = 0L;

    /**
     * Index of the page whose mark is on; it starts at 0 to match the first page shown.
     */
    private int currentPage = 0;

    @Override
    public void onBackPressed() {
        if (viewPager.getCurrentItem() == 0) {
            super.onBackPressed();
        } else {
            viewPager.setCurrentItem(viewPager.getCurrentItem() - 1);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.guide_main_activity);

        viewPager = findViewById(R.id.guide_view_pager);

        pagerAdapter = new GuidePagerAdapter(getSupportFragmentManager());
        viewPager.setAdapter(pagerAdapter);
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // selectPage reads currentPage as the old page, so the assignment must come after
                // it. Swapping them would switch the new mark off and on again and leave the old
                // mark lit.
                selectPage(position);

                currentPage = position;
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        startButton = findViewById(R.id.guide_start_button);
        startButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Ignores taps within 1000 ms of the last accepted one. elapsedRealtime is used,
                // so wall-clock changes do not affect the check. For example, with taps at 5000
                // and 5600 ms, the second is dropped because 600 < 1000.
                if (SystemClock.elapsedRealtime() - lastClickTime < 1000){
                    return;
                }
                lastClickTime = SystemClock.elapsedRealtime();
                startActivity(mainIntent);
                // Passing 0 for both animations turns off the transition animation between the two
                // screens.
                overridePendingTransition(0, 0);
                finish();
            }
        });

        // The click listener reads mainIntent only when a tap arrives, which is after onCreate
        // finishes, so assigning it here is early enough.
        mainIntent = new Intent(GuideMainActivity.this, MainActivity.class);
    }

    private void selectPage(int position) {
        updateMarkImage(currentPage, false);
        updateMarkImage(position, true);
        updateButtonColor(position);
    }

    private void updateButtonColor(int position) {
        switch (position) {
            case 0:
                startButton.setTextColor(Color.parseColor("#FF547C"));
                break;
            case 1:
                startButton.setTextColor(Color.parseColor("#ED9129"));
                break;
            case 2:
                startButton.setTextColor(Color.parseColor("#7EBD3A"));
                break;
            case 3:
                startButton.setTextColor(Color.parseColor("#2AD3C4"));
                break;
        }
    }

    /**
     * A position outside 0 to 3 leaves imageView null, so nothing changes.
     */
    private void updateMarkImage(int position, boolean isOn) {
        ImageView imageView = null;
        int resourceId;

        if (isOn) {
            resourceId = R.drawable.guide_flicking_on;
        } else {
            resourceId = R.drawable.guide_flicking_off;
        }

        switch (position) {
            case 0:
                imageView = findViewById(R.id.guide_mark_01);
                break;
            case 1:
                imageView = findViewById(R.id.guide_mark_02);
                break;
            case 2:
                imageView = findViewById(R.id.guide_mark_03);
                break;
            case 3:
                imageView = findViewById(R.id.guide_mark_04);
                break;
        }
        if (imageView != null) {
            imageView.setBackgroundResource(resourceId);
        }
    }

    private class GuidePagerAdapter extends FragmentPagerAdapter {

        public GuidePagerAdapter(@NonNull FragmentManager fm) {
            super(fm);
        }

        @NonNull
        @Override
        public Fragment getItem(int position) {
            Fragment fragment;
            switch (position) {
                case 0:
                    fragment = new Guide01Fragment();
                    break;
                case 1:
                    fragment = new Guide02Fragment();
                    break;
                case 2:
                    fragment = new Guide03Fragment();
                    break;
                case 3:
                    fragment = new Guide04Fragment();
                    break;
                default:
                    fragment = new Guide01Fragment();
                    break;
            }
            return fragment;
        }

        @Override
        public int getCount() {
            return PAGE_COUNT;
        }
    }
}
