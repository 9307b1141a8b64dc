/*
 * Shows a full-screen pager of zoomable images. It reads a comma-joined list of URLs and a
 * starting index from the launching intent. The inner adapter builds one ZoomImageView per page
 * from the shared urls array and loads the image into it with a placeholder. The page callbacks do
 * nothing.
 */
package com.bravavan.machine_master.home;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import com.bravavan.machine_master.R;
import com.bravavan.machine_master.base.BaseActivity;
import com.bravavan.machine_master.tools.Utils;
import com.bravavan.machine_master.view.ZoomImageView;

public class ImageCheckActivity extends BaseActivity implements ViewPager.OnPageChangeListener {
	private ViewPager vp_viewpager;
	private MyImgViewPager adapter;
	private int index;
	private String[] urls;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_image_check);
		initView();
	}

	public void initView() {
		setTitles("");
		// A missing "index" extra starts at the first page.
		index = getIntent().getIntExtra("index", 0);
		// Example: "a.jpg,b.jpg,c.jpg" gives three pages; urls must be set before the adapter is
		// attached because getCount reads its length.
		urls = getIntent().getStringExtra("urls").split(",");
		vp_viewpager = (ViewPager) findViewById(R.id.vp_image_check_viewpager);

		adapter = new MyImgViewPager(this);
		vp_viewpager.setAdapter(adapter);
		vp_viewpager.setCurrentItem(index);
		// Keeps up to three pages on each side of the current one alive, so swiping back nearby
		// does not rebuild them.
		vp_viewpager.setOffscreenPageLimit(3);
		vp_viewpager.setPageMargin(getResources().getDimensionPixelOffset(R.dimen.viewpager_ui));
		vp_viewpager.addOnPageChangeListener(this);
	}

	@Override
	public void onPageScrollStateChanged(int state) {

	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

	}

	@Override
	public void onPageSelected(int position) {

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	/**
	 * An inner, non-static class, so it can read the activity's urls array directly.
	 */
	public class MyImgViewPager extends PagerAdapter {
		Context context;

		public MyImgViewPager(Context context) {
			this.context = context;

		}

		@Override
		public int getCount() {
			return urls.length;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// Removes the same view that instantiateItem added and returned.
			container.removeView((View) object);
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// A new view is created for every page; none are recycled.
			ZoomImageView view = new ZoomImageView(context);
			container.addView(view);
			Utils.showImage(context, urls[position], R.drawable.no_banner, view);
			return view;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// The page key is the view itself, so an identity check matches them.
			return view == object;
		}
	}


}
