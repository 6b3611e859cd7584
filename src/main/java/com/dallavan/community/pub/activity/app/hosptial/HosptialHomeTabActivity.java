/*
 * Reads the hospital from the "vo" extra, builds the tab pager and the address row in findView,
 * then fills title and address in setView. The fragments reach the hospital through getHosVo and
 * getHosId, and setHosVo swaps it and redraws the header. The address row passes the same HosVo
 * object on to MapActivity.
 */
package com.dallavan.community.pub.activity.app.hosptial;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.app.tanklib.util.StringUtil;
import com.app.tanklib.view.BsoftActionBar;
import com.dallavan.community.pub.R;
import com.dallavan.community.pub.activity.app.hosptial.fragment.DoctorFragment;
import com.dallavan.community.pub.activity.app.hosptial.fragment.InfoFragment;
import com.dallavan.community.pub.activity.app.seek.MapActivity;
import com.dallavan.community.pub.activity.base.BaseActivity;
import com.dallavan.community.pub.model.my.HosVo;

/**
 * 医院主页："vo" 为医院；页签为医院简介（InfoFragment）和按科室的医生（DoctorFragment），地址行打开地图
 */
public class HosptialHomeTabActivity extends BaseActivity {
	HosVo hosVo;
	TextView address;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.hos_home_tab);
		// Must be read before findView and setView, and before DoctorFragment calls getHosId; with
		// no extra, setView throws.
		hosVo = (HosVo) getIntent().getSerializableExtra("vo");
		findView();
		setView();
	}

	@Override
	public void findView() {
		findActionBar();
		actionBar.setBackAction(new BsoftActionBar.Action() {
			@Override
			public void performAction(View view) {
				finish();
			}

			@Override
			public int getDrawable() {
				return R.drawable.btn_back;
			}
		});
		address = (TextView) findViewById(R.id.address);
		findViewById(R.id.addressLayout).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(baseContext, MapActivity.class);
				intent.putExtra("vo", hosVo);
				startActivity(intent);
			}
		});
		// The arrays are parallel, titles[i] naming fragments[i]; the adapter hands out these same
		// two instances.
		final Fragment[] fragments = {new InfoFragment(), new DoctorFragment()};
		final String[] titles = {"医院简介", "医生"};
		ViewPager viewPager = (ViewPager) findViewById(R.id.viewPager);
		viewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
			@Override
			public Fragment getItem(int position) {
				return fragments[position];
			}

			@Override
			public int getCount() {
				return fragments.length;
			}

			@Override
			public CharSequence getPageTitle(int position) {
				return titles[position];
			}
		});
		((TabLayout) findViewById(R.id.tab_layout)).setupWithViewPager(viewPager);
	}

	void setView() {
		// The title is shortened through StringUtil.getTextLimit with a limit of 12.
		actionBar.setTitle(StringUtil.getTextLimit(hosVo.title, 12));
		address.setText(hosVo.address);
	}

	public HosVo getHosVo() {
		return hosVo;
	}

	public void setHosVo(HosVo hosVo) {
		this.hosVo = hosVo;
		// Only the title and address are redrawn; the tabs keep whatever they have already loaded.
		setView();
	}

	public String getHosId() {
		return hosVo.id;
	}
}
