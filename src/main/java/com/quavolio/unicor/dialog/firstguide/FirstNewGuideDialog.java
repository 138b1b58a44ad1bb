/*
 * Presents a three-page swipeable guide in a dimmed dialog, with previous and next arrows, a link
 * button and a "do not open" checkbox. onCreate inflates the frame, reads the device language code
 * and passes it to setupViews, which builds the pager adapter and wires every control. Korean
 * ("ko") swaps in Korean-specific images for the pages and the link button. The page-change
 * listener updates currentPage, the arrow handlers read it, and updatePageButtons hides whichever
 * arrow has nowhere to go. Clicking the checkbox stores a preference flag and closes the dialog.
 */
package com.quavolio.unicor.dialog.firstguide;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.quavolio.unicor.R;
import com.quavolio.unicor.util.AppUtils;
import com.quavolio.unicor.util.PreferencesUtil;

public class FirstNewGuideDialog extends Dialog {

    /**
     * Used for the adapter's page count, the next-arrow bound and the button-visibility rule, so
     * all three change together.
     */
    private static final int PAGE_COUNT = 3;

    private Activity activity;

    private ViewPager viewPager;
    private PagerAdapter pagerAdapter;
    /**
     * Starts at 0, matching the pager's first page, and is only changed by the page-change
     * listener, never directly by the arrow handlers.
     */
    private int currentPage;
    private ImageButton prevButton;
    private ImageButton nextButton;
    private Button linkButton;
    private CheckBox doNotOpenCheckBox;

    public FirstNewGuideDialog(Activity activity){
        super(activity, android.R.style.Theme_Translucent_NoTitleBar);

        this.activity = activity;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);

        // The back key closes the guide without storing the do-not-open flag.
        this.setCancelable(true);

        WindowManager.LayoutParams lpWindow = new WindowManager.LayoutParams();

        lpWindow.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        lpWindow.dimAmount = 0.8f;

        getWindow().setAttributes(lpWindow);

        setContentView(R.layout.dialog_first_guide_main);

        String languageCode = AppUtils.getLanguageCode(activity);
        setupViews(languageCode);
        // Must follow setupViews, which assigns the arrow buttons this method touches; page 0
        // hides the previous arrow.
        updatePageButtons(0);
    }

    private void attachContext(Context context){
    }

    private void openUrl(String url){
        Uri uri = Uri.parse(url);

        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        activity.startActivity(intent);
    }

    private void setupViews(String languageCode){
        viewPager = (ViewPager)findViewById(R.id.guide_view_pager);

        pagerAdapter = new GuidePagerAdapter(activity, languageCode);
        viewPager.setAdapter(pagerAdapter);
        // Swipes and arrow taps both land here, keeping currentPage and the arrow visibility in
        // step with the page on screen.
        viewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                currentPage = position;
                updatePageButtons(position);
            }
        });

        prevButton = (ImageButton)findViewById(R.id.first_guide_prev_btn);
        prevButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Bounds check: on page 0 a tap does nothing.
                if(currentPage > 0){
                    viewPager.setCurrentItem(currentPage - 1);
                }
            }
        });

        nextButton = (ImageButton)findViewById(R.id.first_guide_next_btn);
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With three pages the next arrow stops at index 2.
                if(currentPage < PAGE_COUNT - 1){
                    viewPager.setCurrentItem(currentPage + 1);
                }
            }
        });

        linkButton = (Button)findViewById(R.id.first_guide_link_btn);
        linkButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The target comes from a string resource and opens through an ACTION_VIEW intent
                // started on the host activity.
                openUrl(activity.getString(R.string.first_new_guide_link));
            }
        });
        if(languageCode.equals("ko")){
            linkButton.setBackgroundResource(R.drawable.first_guide_kor_link);
        }

        doNotOpenCheckBox = (CheckBox)findViewById(R.id.first_guide_do_not_open_check);
        // Reacts to any click, not to the checked state: the flag is stored as true and the dialog
        // closes at once.
        doNotOpenCheckBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PreferencesUtil.setPreferencesBool(activity, "firstNewGuideNotView", true);
                dismiss();
            }
        });
    }

    /**
     * Maps a page index to arrow visibility. Page 0 shows only next, page 1 (the only middle page
     * while PAGE_COUNT is 3) shows both, and page 2 or higher shows only previous. INVISIBLE keeps
     * each arrow's space, so the layout does not shift.
     */
    private void updatePageButtons(int page){
        if(page == 0){
            prevButton.setVisibility(View.INVISIBLE);
            nextButton.setVisibility(View.VISIBLE);
        }
        else if(page > 0 && page < PAGE_COUNT - 1){
            prevButton.setVisibility(View.VISIBLE);
            nextButton.setVisibility(View.VISIBLE);
        }
        else{
            prevButton.setVisibility(View.VISIBLE);
            nextButton.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Builds each page view on demand from one of three layouts and returns the view itself as the
     * page key.
     */
    private class GuidePagerAdapter extends PagerAdapter {

        private LayoutInflater inflater;
        private String languageCode;

        public GuidePagerAdapter(Context context, String languageCode){
            inflater = LayoutInflater.from(context);
            this.languageCode = languageCode;
        }

        @Override
        public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
            container.removeView((View)object);
        }

        @NonNull
        @Override
        public Object instantiateItem(@NonNull ViewGroup container, int position) {
            View view = null;

            // Positions 0 to 2 each pick their own layout, and any other position falls back to
            // the first page's layout. For "ko", the page image is replaced with the matching
            // Korean drawable.
            switch (position){
                case 0:
                    view = inflater.inflate(R.layout.dialog_first_guide_01, null);
                    if(languageCode.equals("ko")){
                        ((ImageView)view.findViewById(R.id.first_guide_img)).setImageResource(R.drawable.first_guide_kor_01);
                    }
                    break;
                case 1:
                    view = inflater.inflate(R.layout.dialog_first_guide_02, null);
                    if(languageCode.equals("ko")){
                        ((ImageView)view.findViewById(R.id.first_guide_img)).setImageResource(R.drawable.first_guide_kor_02);
                    }
                    break;
                case 2:
                    view = inflater.inflate(R.layout.dialog_first_guide_03, null);
                    if(languageCode.equals("ko")){
                        ((ImageView)view.findViewById(R.id.first_guide_img)).setImageResource(R.drawable.first_guide_kor_03);
                    }
                    break;
                default:
                    view = inflater.inflate(R.layout.dialog_first_guide_01, null);
                    if(languageCode.equals("ko")){
                        ((ImageView)view.findViewById(R.id.first_guide_img)).setImageResource(R.drawable.first_guide_kor_01);
                    }
                    break;
            }

            // The same view is added to the pager and returned, so isViewFromObject can match it
            // by identity and destroyItem can remove it.
            container.addView(view, 0);

            return view;
        }

        @Override
        public int getCount() {
            return PAGE_COUNT;
        }

        @Override
        public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
            return view == object;
        }
    }
}
