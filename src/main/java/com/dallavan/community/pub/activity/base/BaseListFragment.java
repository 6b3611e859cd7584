package com.dallavan.community.pub.activity.base;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.dallavan.community.pub.R;

/**
 * List fragment with pull-to-refresh (the fragment twin of BaseListActivity). startHint()/endHint()
 * follow the visible hint once the fragment is created.
 */
public abstract class BaseListFragment extends BaseFrameFragment {
	public View mainView;
	public Context baseContext;
	public boolean isLoaded = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		baseContext = getActivity();
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		if (isCreated) {
			if (isVisibleToUser) startHint();
			else endHint();
		}
	}

	/** root must contain listView, ptrFrameLayout and loadLay. */
	public void initListView(BaseAdapter adapter, View root) {
		((ListView) root.findViewById(R.id.listView)).setAdapter(adapter);
		initPtrFrameLayout(root);
	}
}
