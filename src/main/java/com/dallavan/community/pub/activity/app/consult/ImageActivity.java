/*
 * Pages through the picture paths passed as "images", creating a SimpleDraweeView per page. The
 * title shows the position as "current/total" and is refreshed on every page change. The "删除"
 * action, the action-bar back and the system back all answer through answer(). Delete sends the
 * current page index and back sends -1, both with RESULT_OK.
 */
package com.dallavan.community.pub.activity.app.consult;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import com.app.tanklib.view.BsoftActionBar;
import com.dallavan.community.pub.R;
import com.dallavan.community.pub.activity.base.BaseActivity;
import com.facebook.drawee.view.SimpleDraweeView;

import java.io.File;
import java.util.List;

/**
 * Shows the pictures of extra "images" (local paths or URLs), starting at "index". Answers
 * RESULT_OK with "index": the picture to delete, or -1 when leaving without deleting.
 */
public class ImageActivity extends BaseActivity {
	List<String> images;
	ViewPager viewPager;

	@Override
	@SuppressWarnings("unchecked")
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_image);
		images = (List<String>) getIntent().getSerializableExtra("images");
		findView();
		// The start page is set before setTitle, so the first title already reflects it; "index" 2
		// with five images shows "3/5".
		viewPager.setCurrentItem(getIntent().getIntExtra("index", 0));
		setTitle();
	}

	@Override
	public void findView() {
		findActionBar();
		actionBar.setBackAction(new BsoftActionBar.Action() {
			@Override
			public int getDrawable() {
				return R.drawable.btn_back;
			}

			@Override
			public void performAction(View view) {
				back();
			}
		});
		actionBar.setRefreshTextView("删除", new BsoftActionBar.Action() {
			@Override
			public int getDrawable() {
				return 0;
			}

			@Override
			public void performAction(View view) {
				answer(viewPager.getCurrentItem());
			}
		});
		viewPager = (ViewPager) findViewById(R.id.viewPager);
		viewPager.setAdapter(new PagerAdapter() {
			@Override
			public int getCount() {
				return images.size();
			}

			@Override
			public boolean isViewFromObject(View view, Object object) {
				// Each page object is the view itself, so identity is the match.
				return view == object;
			}

			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				SimpleDraweeView view = new SimpleDraweeView(baseContext);
				String path = images.get(position);
				// Any path starting with "http" (https included) is parsed as a URL. Everything
				// else is treated as a local file path.
				view.setImageURI(path.startsWith("http") ? Uri.parse(path) : Uri.fromFile(new File(path)));
				container.addView(view);
				return view;
			}

			@Override
			public void destroyItem(ViewGroup container, int position, Object object) {
				// The removed page's view is dropped, so the pager holds only the pages it keeps
				// alive.
				container.removeView((View) object);
			}
		});
		viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				setTitle();
			}
		});
	}

	void setTitle() {
		// The title is one-based: page 0 of 4 shows "1/4".
		actionBar.setTitle((viewPager.getCurrentItem() + 1) + "/" + images.size());
	}

	void answer(int index) {
		// The launching intent is returned as the result, so its other extras go back too, with
		// "index" overwritten.
		getIntent().putExtra("index", index);
		setResult(Activity.RESULT_OK, getIntent());
		finish();
	}

	@Override
	public void back() {
		// Back is never a plain finish: it answers RESULT_OK with -1, so the caller must check the
		// index, not the result code, to see whether anything was deleted.
		answer(-1);
	}

	@Override
	public void onBackPressed() {
		back();
	}
}
