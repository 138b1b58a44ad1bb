/*
 * Shows a three-page introductory guide in a ViewPager inside a cancelable, dimmed dialog. Pages
 * are inflated on demand by the inner adapter, which swaps in Korean images when the device
 * language is "ko". The current page index is tracked from the pager's selection callback and
 * drives both the previous/next buttons and their visibility. A link button opens a URL from
 * resources, and clicking the checkbox stores a preference flag and closes the dialog.
 */
package com.quavolio.evsato.guide;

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

import com.quavolio.evsato.util.EvsaToUtils;
import com.quavolio.evsato.util.PrefHelper;
import com.quavolio.unicor.R;

public class FirstGuideDialog extends Dialog {

	private class GuidePagerAdapter extends PagerAdapter {

		private LayoutInflater inflater;
		private String language;

		public GuidePagerAdapter(Context context, String language) {
			this.inflater = LayoutInflater.from(context);
			this.language = language;
		}

		@Override
		public int getCount() {
			return PAGE_COUNT;
		}

		@Override
		public boolean isViewFromObject(@NonNull View v, @NonNull Object obj) {
			// Each page's key object is its own root view, which is why destroyItem can cast the
			// object straight to View and remove it.
			return v == obj;
		}

		@Override
		public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
			container.removeView((View) object);
		}

		@Override
		@NonNull
		public Object instantiateItem(@NonNull ViewGroup container, int position) {
			View view = null;
			switch (position) {
				case 0:
					view = inflater.inflate(R.layout.dialog_first_guide_01, null);
					if(language.equals("ko")) {
						((ImageView)view.findViewById(R.id.first_guide_img)).setImageResource(R.drawable.first_guide_kor_01);
					}
					break;
				case 1:
					view = inflater.inflate(R.layout.dialog_first_guide_02, null);
					if(language.equals("ko")) {
						((ImageView)view.findViewById(R.id.first_guide_img)).setImageResource(R.drawable.first_guide_kor_02);
					}
					break;
				case 2:
					view = inflater.inflate(R.layout.dialog_first_guide_03, null);
					if(language.equals("ko")) {
						((ImageView)view.findViewById(R.id.first_guide_img)).setImageResource(R.drawable.first_guide_kor_03);
					}
					break;
				// Positions outside 0–2 fall back to the first page's layout and image.
				default:
					view = inflater.inflate(R.layout.dialog_first_guide_01, null);
					if(language.equals("ko")) {
						((ImageView)view.findViewById(R.id.first_guide_img)).setImageResource(R.drawable.first_guide_kor_01);
					}
					break;
			}

			// Inserted at index 0 of the container; the pager matches pages to positions through
			// the returned key, not through child order.
			container.addView(view, 0);
			return view;
		}
	}

	private static final int PAGE_COUNT = 3;

	private Activity activity;

	private ViewPager viewPager;
	private PagerAdapter pagerAdapter;

	private int currentPage;
	private ImageButton prevButton;
	private ImageButton nextButton;
	private Button linkButton;

	private CheckBox doNotShowCheck;

	/**
	 * Page 0 hides previous, page 1 shows both, and page 2 or any higher index hides next,
	 * matching the three pages of PAGE_COUNT.
	 */
	private void updateNavButtons(int position) {
		if(position == 0) {
			prevButton.setVisibility(View.INVISIBLE);
			nextButton.setVisibility(View.VISIBLE);
		} else if(position > 0 && position < 2) {
            prevButton.setVisibility(View.VISIBLE);
            nextButton.setVisibility(View.VISIBLE);
		} else {
            prevButton.setVisibility(View.VISIBLE);
            nextButton.setVisibility(View.INVISIBLE);
		}
	}

	// 뷰설정
	private void setupViews(String language) {
		viewPager = (ViewPager) findViewById(R.id.guide_view_pager);
		pagerAdapter = new GuidePagerAdapter(activity, language);
		viewPager.setAdapter(pagerAdapter);
		viewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				// The buttons below step from this value, so it must track swipes as well as
				// button taps.
				currentPage = position;
				updateNavButtons(position);
			}
		});

		prevButton = (ImageButton) findViewById(R.id.first_guide_prev_btn);
		prevButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// At the first page a previous tap does nothing, and next likewise stops at index
				// PAGE_COUNT - 1 = 2.
				if(currentPage > 0)
					viewPager.setCurrentItem(currentPage - 1);
			}
		});
		nextButton = (ImageButton) findViewById(R.id.first_guide_next_btn);
		nextButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(currentPage < PAGE_COUNT - 1)
					viewPager.setCurrentItem(currentPage + 1);
			}
		});

        linkButton = (Button) findViewById(R.id.first_guide_link_btn);
        linkButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openUrl(activity.getString(R.string.first_new_guide_link));
            }
        });
        
        if(language.equals("ko")) {
        	linkButton.setBackgroundResource(R.drawable.first_guide_kor_link);
        }

		doNotShowCheck = (CheckBox) findViewById(R.id.first_guide_do_not_open_check);
		doNotShowCheck.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A click on the checkbox, not a change of its checked state, sets
				// "firstNewGuideNotView" to true and closes the guide at once; this is the only
				// place the flag is set, and it is only ever set to true.
				PrefHelper.setBoolean(activity, "firstNewGuideNotView", true);
				dismiss();
			}
		});
	}
	
	private void openUrl(String urlString) {
        Uri uri = Uri.parse(urlString);
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        // Throws ActivityNotFoundException if no installed app handles ACTION_VIEW for the URI.
        activity.startActivity(intent);
    }

	// 생성자
	public FirstGuideDialog(Activity activity){
		super(activity, android.R.style.Theme_Translucent_NoTitleBar);
		this.activity = activity;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The back key can close the guide here, and doing so stores no preference.
		setCancelable(true);
		WindowManager.LayoutParams lmpLayoutParams = new WindowManager.LayoutParams();
		lmpLayoutParams.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;
		lmpLayoutParams.dimAmount = 0.8f;
		getWindow().setAttributes(lmpLayoutParams);
		setContentView(R.layout.dialog_first_guide_main);
		setupViews(EvsaToUtils.getLocaleLanguage(activity));
		// The page-change callback only fires on changes, so the initial page's button state is
		// set here, after setupViews has created the buttons.
		updateNavButtons(0);
	}
	
	private void noop(Context c) {
	}
}
