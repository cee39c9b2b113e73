/*
 * Shows five help pages in a swipeable pager with a "current / total" indicator. onCreate inflates
 * every page once, fills four of them with HTML-formatted text from string resources, and stores
 * them in tabViews. The inner adapter then adds those stored views to the pager and removes them
 * by position. The activity also listens for page changes, so currentPage and the indicator text
 * follow the page the user lands on.
 */
package com.eltara.autre;

import android.app.Activity;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Html;
import android.view.View;
import android.widget.TextView;

import com.eltara.R;

public class Instruction extends Activity implements ViewPager.OnPageChangeListener {

	/**
	 * Page count used by the adapter, the tabViews size and the indicator; all three read this
	 * value, so changing it means adding or removing a view in onCreate.
	 */
	private static int NUM_VIEWS = 5;
	private ViewPager viewPager;
	private MyPagerAdapter pagerAdapter;
	private TextView pageIndicator;
	private int currentPage = 0;
	private View[] tabViews = new View[NUM_VIEWS];

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.instruction);

		pagerAdapter = new MyPagerAdapter();
		viewPager = (ViewPager) findViewById(R.id.viewpager1);

		View activation = getLayoutInflater().inflate(
				R.layout.instruction_p4, null);

		View raccourcis = getLayoutInflater().inflate(
				R.layout.instruction_p5, null);
		((TextView) raccourcis.findViewById(R.id.instruction_p5))
				.setText(Html.fromHtml(getResources().getString(
						R.string.instruction_p5)));

		View contact = getLayoutInflater().inflate(R.layout.instruction_p3, null);
		((TextView) contact.findViewById(R.id.instruction_p3))
				.setText(Html.fromHtml(getResources().getString(
						R.string.instruction_p3)));

		 View mailing = getLayoutInflater().inflate(R.layout.instruction_p2,null);
		((TextView) mailing.findViewById(R.id.instruction_p2))
				.setText(Html.fromHtml(getResources().getString(
						R.string.instruction_p2)));

		 View definition = getLayoutInflater().inflate(R.layout.instruction_p1,null);
		((TextView) definition.findViewById(R.id.instruction_p1))
				.setText(Html.fromHtml(getResources().getString(
						R.string.instruction_p1)));

		// Page order is fixed here: position 0 is the p4 layout and position 4 the p1 layout, so
		// reordering these lines reorders the pager.
		tabViews[0] = activation;
		 tabViews[1] = raccourcis;
		 tabViews[2] = contact;
		 tabViews[3] = mailing;
		 tabViews[4] = definition;

		viewPager.setAdapter(pagerAdapter);
		viewPager.setOnPageChangeListener(this);
		viewPager.setCurrentItem(currentPage);

		// The pager's positions are 0-based and the indicator is 1-based, so currentPage 0 shows
		// "1 / 5".
		pageIndicator = (TextView) findViewById(R.id.pageIndicator);
		pageIndicator.setText(String.valueOf(currentPage + 1) + " / "
				+ NUM_VIEWS);

	}

	@Override
	public void onPageScrollStateChanged(int arg0) {
	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {
	}

	@Override
	public void onPageSelected(int position) {
		// Position 2 gives "3 / 5".
		currentPage = position;
		pageIndicator
				.setText(String.valueOf(currentPage + 1) + " / " + NUM_VIEWS);
	}

	private class MyPagerAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return NUM_VIEWS;
		}

		/**
		 * Pages are not rebuilt: the view made in onCreate is added back each time, which works
		 * because destroyItem only detaches it. Returning the view itself lets isViewFromObject
		 * match by identity.
		 */
		@Override
		public Object instantiateItem(View collection, int position) {
			((ViewPager) collection).addView(tabViews[position], 0);
			return tabViews[position];
		}

		@Override
		public void destroyItem(View collection, int position, Object view) {
			((ViewPager) collection).removeView((View) view);
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public void finishUpdate(View arg0) {
		}

		@Override
		public void restoreState(Parcelable arg0, ClassLoader arg1) {
		}

		@Override
		public Parcelable saveState() {
			return null;
		}

		@Override
		public void startUpdate(View arg0) {
		}
	}
}
