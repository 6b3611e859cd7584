package com.dallavan.community.pub.activity.app.news;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.dallavan.community.pub.model.healthnew.NewColumn;

import java.util.ArrayList;
import java.util.List;

/**
 * One news page per column, titled by the column. A state adapter, so that a new adapter over the
 * same pager shows its own fragments rather than those the old one left in the FragmentManager.
 */
public class NewsPagerAdapter extends FragmentStatePagerAdapter {
	List<NewColumn> titles = new ArrayList<NewColumn>();
	List<Fragment> fragments = new ArrayList<Fragment>();

	public NewsPagerAdapter(FragmentManager fm, Context context) {
		super(fm);
	}

	public void setTitles(ArrayList<NewColumn> titles) {
		this.titles = titles;
	}

	public void setFragments(List<Fragment> fragments) {
		this.fragments = fragments;
	}

	@Override
	public Fragment getItem(int position) {
		return fragments.get(position);
	}

	@Override
	public int getCount() {
		return fragments.size();
	}

	@Override
	public CharSequence getPageTitle(int position) {
		return titles.get(position).title;
	}
}
