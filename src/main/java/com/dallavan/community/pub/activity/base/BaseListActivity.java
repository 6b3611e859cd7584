/*
 * Base for list screens with pull-to-refresh. initListView, called once the layout is set, binds
 * the adapter, attaches a text header to the pull frame, and sends both a pull and a tap on the
 * load view to the subclass's onRefresh. The show overrides use the subclass's isEmpty to choose
 * between the full-screen state view and a short toast, so rows already loaded stay visible.
 * pageNo and pageSize start at 1 and 20 for subclasses to page with.
 */
package com.dallavan.community.pub.activity.base;

import android.view.View;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.Toast;

import com.app.tanklib.util.DensityUtil;
import com.app.tanklib.view.loading.LoadViewHelper;
import com.dallavan.community.pub.R;

import in.srain.cube.views.loadmore.LoadMoreListViewContainer;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;
import in.srain.cube.views.ptr.PtrUIHandler;
import in.srain.cube.views.ptr.header.StoreHouseHeader;
import in.srain.cube.views.ptr.indicator.PtrIndicator;

/**
 * 列表activity基础类
 * 
 */
public abstract class BaseListActivity extends BaseActivity  {

	/**
	 * Paging state for subclasses; nothing here changes it.
	 */
	public int pageNo = 1;
	public int pageSize = 20;
	public ListView listView;
	public PtrFrameLayout frame;
	String loadingText = "Loading...";

	/**
	 * The layout must hold ptrFrameLayout, listView and loadLay. Creating viewHelper here gives
	 * the base show methods a target.
	 */
	public void initListView(final BaseAdapter adapter) {
		frame = (PtrFrameLayout) findViewById(R.id.ptrFrameLayout);;
		listView = (ListView) findViewById(R.id.listView);
		listView.setAdapter(adapter);
		
		final StoreHouseHeader header = new StoreHouseHeader(baseContext);
		header.setPadding(0, DensityUtil.dip2px(baseContext, 15), 0, 0);
		header.setTextColor(getResources().getColor(R.color.gray));
		header.initWithString(loadingText);
		frame.addPtrUIHandler(new PtrUIHandler() {
			
			@Override
			public void onUIRefreshPrepare(PtrFrameLayout frame) {
				
			}
			
			@Override
			public void onUIRefreshComplete(PtrFrameLayout frame) {
				
			}
			
			@Override
			public void onUIRefreshBegin(PtrFrameLayout frame) {
				
			}
			
			@Override
			public void onUIReset(PtrFrameLayout frame) {
				// Restores the header text after each pull, so the next pull draws it from the
				// start.
				header.initWithString(loadingText);
			}
			
			@Override
			public void onUIPositionChange(PtrFrameLayout frame,
					boolean isUnderTouch, byte status, PtrIndicator ptrIndicator) {
				
			}
		});
		frame.setHeaderView(header);
		frame.addPtrUIHandler(header);
		frame.setPtrHandler(new PtrHandler() {
			
			@Override
			public void onRefreshBegin(PtrFrameLayout frame) {
				BaseListActivity.this.onRefresh();
			}
			
			@Override
			public boolean checkCanDoRefresh(PtrFrameLayout frame, View content,
					View header) {
				 // When the content is a LoadMoreListViewContainer, its first child, the list
				 // itself, is tested. A pull starts only when that list is scrolled to the top.
				 return PtrDefaultHandler.checkContentCanBePulledDown(frame, content instanceof LoadMoreListViewContainer?((LoadMoreListViewContainer)content).getChildAt(0):content, header);
			}
		});
		viewHelper = new LoadViewHelper(findViewById(R.id.loadLay));
		viewHelper.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				onRefresh();
			}
		});
	}
	
	public abstract void onRefresh();
	
	public abstract boolean isEmpty();
	
	@Override
	public void showErrorView() {
		// With rows on screen, a failure is shown as a toast rather than replacing the list.
		if(isEmpty()){
			super.showErrorView();
		}else {
			Toast.makeText(baseContext, "加载失败", Toast.LENGTH_SHORT).show();
		}
	}
	
	@Override
	public void showErrorView(String error) {
		if(isEmpty()){
			super.showErrorView(error);
		}else {
			Toast.makeText(baseContext, error, Toast.LENGTH_SHORT).show();
		}
	}
	@Override
	public void showEmptyView() {
		if(isEmpty()){
			super.showEmptyView();
		}else {
			Toast.makeText(baseContext, "数据为空", Toast.LENGTH_SHORT).show();
		}
	}
	@Override
	public void showLoadingView() {
		// A list that already has rows shows no loading overlay while it refreshes.
		if(isEmpty()){
			super.showLoadingView();
		}
	}
}
