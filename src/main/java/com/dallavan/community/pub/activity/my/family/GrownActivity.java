/*
 * Shows a child's growth chart. onCreate reads the member id and sex from the intent and builds a
 * line chart of seven reference curves from GrowCache for the current sex and measure type.
 * GetDataTask then loads the member's checkup records, and setMyData adds the member's own curve
 * and fills the development and advice texts for the current type. Picking another measure in the
 * popup sets type and calls changeChart, which rebuilds the reference curves and adds the member's
 * curve again. The fields sex and type drive every lookup in getX and getY, so both must be set
 * before any chart data is built.
 */
package com.dallavan.community.pub.activity.my.family;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.app.tanklib.http.BsoftNameValuePair;
import com.app.tanklib.model.ResultModel;
import com.app.tanklib.util.StringUtil;
import com.app.tanklib.view.BsoftActionBar;
import com.dallavan.community.pub.R;
import com.dallavan.community.pub.activity.base.BaseActivity;
import com.dallavan.community.pub.api.HttpApi;
import com.dallavan.community.pub.cache.GrowCache;
import com.dallavan.community.pub.model.my.GrowModel;
import com.dallavan.community.pub.model.my.GrowValueModel;
import com.github.mikephil.charting.charts.BarLineChartBase;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.utils.XLabels;

import java.text.DecimalFormat;
import java.util.ArrayList;

public class GrownActivity extends BaseActivity {

	/**
	 * Stays null until GetDataTask succeeds; setMyData checks it, so the chart can show the
	 * reference curves alone before the records arrive.
	 */
	GrowModel growModel;

	int sex;// 1男 2女
	String fid;
	GetDataTask task;

	LineChart mChart;

	TextView tType;
	TextView develop;
	TextView guide;
	LinearLayout typeView;
	LayoutInflater mLayoutInflater;
	PopupWindow popupWindow;

	/**
	 * Starts at 1, which matches the first popup entry that showWindow greys out as already
	 * selected.
	 */
	int type = 1; // 1：体重 2：身高 3：体重/身高

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.grown);
		mLayoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		fid = getIntent().getStringExtra("id");
		// A missing sex extra gives 0, which onCreate treats as an error: it closes the screen
		// before any view or request is set up.
		sex = getIntent().getIntExtra("sex", 0);
		if (sex == 0) {// 出错
			finish();
		} else {
			findView();
			// The request starts after findView, so the action bar and chart already exist when
			// onPostExecute uses them.
			task = new GetDataTask();
			task.execute();
		}
	}

	public void findView() {
		findActionBar();
		actionBar.setTitle("儿童生长曲线");
		actionBar.setBackAction(new BsoftActionBar.Action() {
			@Override
			public void performAction(View view) {
				back();
			}

			@Override
			public int getDrawable() {
				return R.drawable.btn_back;
			}
		});

		typeView = (LinearLayout) findViewById(R.id.typeView);

		tType = (TextView) findViewById(R.id.type);

		typeView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showWindow(v);
			}
		});

		develop = (TextView) findViewById(R.id.develop);
		guide = (TextView) findViewById(R.id.guide);

		// Draws the reference curves at once; the member's curve is appended later by setMyData
		// when the records arrive.
		createChart();
	}

	/**
	 * Builds the popup on first use and reuses it after that. Each entry's listener acts only when
	 * its choice differs from the current type: it sets type, greys its own text, whitens the
	 * other two, relabels the selector and redraws the chart. The display settings below are
	 * applied again on every show.
	 */
	private void showWindow(View parent) {

		if (popupWindow == null) {
			final View view = mLayoutInflater.inflate(R.layout.grown_popup,
					null);
			((TextView) view.findViewById(R.id.text1)).setTextColor(getResources().getColor(R.color.gray_text));
			view.findViewById(R.id.text1).setOnClickListener(
					new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// Picking the type already shown only closes the popup, so the chart
							// is not rebuilt and its two-second animation does not replay.
							if (1 != type) {
								type = 1;
								((TextView) view.findViewById(R.id.text1)).setTextColor(getResources().getColor(R.color.gray_text));
								((TextView) view.findViewById(R.id.text2)).setTextColor(getResources().getColor(R.color.white));
								((TextView) view.findViewById(R.id.text3)).setTextColor(getResources().getColor(R.color.white));
								tType.setText("体重/年龄  ");
								changeChart();
							}
							popupWindow.dismiss();
						}
					});

			view.findViewById(R.id.text2).setOnClickListener(
					new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							if (2 != type) {
								type = 2;
								((TextView) view.findViewById(R.id.text1)).setTextColor(getResources().getColor(R.color.white));
								((TextView) view.findViewById(R.id.text2)).setTextColor(getResources().getColor(R.color.gray_text));
								((TextView) view.findViewById(R.id.text3)).setTextColor(getResources().getColor(R.color.white));
								tType.setText("身高/年龄  ");
								changeChart();
							}
							popupWindow.dismiss();
						}
					});
			view.findViewById(R.id.text3).setOnClickListener(
					new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							if (3 != type) {
								type = 3;
								((TextView) view.findViewById(R.id.text1)).setTextColor(getResources().getColor(R.color.white));
								((TextView) view.findViewById(R.id.text2)).setTextColor(getResources().getColor(R.color.white));
								((TextView) view.findViewById(R.id.text3)).setTextColor(getResources().getColor(R.color.gray_text));
								tType.setText("体重/身高  ");
								changeChart();
							}
							popupWindow.dismiss();
						}
					});

			// Created only on the first call; the view inflated above keeps its listeners for
			// every later show.
			popupWindow = new PopupWindow(view, LayoutParams.WRAP_CONTENT,
					LayoutParams.WRAP_CONTENT, true);
		}

		popupWindow.setAnimationStyle(android.R.style.Animation_Dialog);
		popupWindow.setOutsideTouchable(true);
		popupWindow.setFocusable(true);
		ColorDrawable dw = new ColorDrawable(Color.TRANSPARENT);
		popupWindow.setBackgroundDrawable(dw);
		popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
			}
		});
		popupWindow.showAsDropDown(parent);
	}

	/**
	 * Sets up the chart once. It draws only the left and bottom borders, puts the X labels below,
	 * and hides Y values and highlighting. Drag and pinch zoom stay on. It then loads the
	 * reference curves for the first type and animates the X axis over 2000 ms.
	 */
	void createChart() {

		mChart = (LineChart) findViewById(R.id.chart);

		mChart.setDrawUnitsInChart(true);

		// Lets the Y axis follow the data range instead of always starting at zero.
		mChart.setStartAtZero(false);
		mChart.setDrawYValues(false);// 不画曲线上的值
		mChart.setDrawBorder(true);
		mChart.setBorderPositions(new BarLineChartBase.BorderPosition[] { BarLineChartBase.BorderPosition.LEFT,
				BarLineChartBase.BorderPosition.BOTTOM });
		XLabels xl = mChart.getXLabels();
		xl.setPosition(XLabels.XLabelPosition.BOTTOM);
		mChart.setDescription("");// 说明
		mChart.setNoDataTextDescription("无数据！");

		// enable / disable grid background
		mChart.setDrawGridBackground(false);
		mChart.setDrawVerticalGrid(false);
		mChart.setHighlightEnabled(false);

		// enable touch gestures
		mChart.setTouchEnabled(true);

		// enable scaling and dragging
		mChart.setDragEnabled(true);
		mChart.setScaleEnabled(true);

		mChart.setPinchZoom(true);

		mChart.setHighlightIndicatorEnabled(false);

		mChart.setData(getLineDate());
		mChart.animateX(2000);

	}

	/**
	 * Setting new data drops the member's curve along with the old reference curves. setMyData
	 * must therefore run afterwards to add that curve back and to switch the texts to the new
	 * type.
	 */
	void changeChart() {
		mChart.setData(getLineDate());
		mChart.animateX(2000);
		setMyData();
	}

	/**
	 * Pairs the X labels with the seven curves for the same sex and type; each entry's index is a
	 * position in that label list.
	 */
	public LineData getLineDate() {
		return new LineData(getX(), getDataSets());
	}

	/**
	 * Each name is both the key getY looks up in the cache and the label and colour key of its
	 * set.
	 */
	public ArrayList<LineDataSet> getDataSets() {
		ArrayList<LineDataSet> dataSets = new ArrayList<LineDataSet>();

		dataSets.add(getLineDateSets("SD3neg"));
		dataSets.add(getLineDateSets("SD2neg"));
		dataSets.add(getLineDateSets("SD1neg"));
		dataSets.add(getLineDateSets("SD0"));
		dataSets.add(getLineDateSets("SD1"));
		dataSets.add(getLineDateSets("SD2"));
		dataSets.add(getLineDateSets("SD3"));

		return dataSets;
	}

	/**
	 * Reference curves are plain lines of width 1 with no point circles, coloured by getColor.
	 */
	public LineDataSet getLineDateSets(final String name) {
		LineDataSet set1 = new LineDataSet(getY(name), name);
		set1.setColor(getColor(name));
		set1.setDrawCircles(false);
		set1.setLineWidth(1f);
		return set1;
	}

	/**
	 * Does nothing until growModel is loaded. It adds the member's curve only when there are
	 * records, and it picks the development and advice texts that match type. An empty development
	 * text shows as the normal default, and an empty advice text shows as none.
	 */
	public void setMyData() {

		if (null != growModel && null != growModel.list
				&& growModel.list.size() > 0) {
			mChart.getData().addDataSet(getMyLineDateSets("me"));
			// The data was changed in place, so the chart must be redrawn explicitly.
			mChart.invalidate();
		}

		if (null != growModel && null != growModel.guide) {
			switch (type) {
			case 1:// 体重
				if (!StringUtil.isEmpty(growModel.guide.weightDevelopment)) {
					develop.setText("生长发育情况："
							+ growModel.guide.weightDevelopment);
				} else {
					develop.setText("生长发育情况：正常");
				}
				if (!StringUtil.isEmpty(growModel.guide.weightGuide)) {
					guide.setText("建议：" + growModel.guide.weightGuide);
				} else {
					guide.setText("建议：无");
				}
				break;
			case 2:// 身高
				if (!StringUtil.isEmpty(growModel.guide.heightDevelopment)) {
					develop.setText("生长发育情况：" + growModel.guide.heightDevelopment);
				} else {
					develop.setText("生长发育情况：正常");
				}
				if (!StringUtil.isEmpty(growModel.guide.heightGuide)) {
					guide.setText("建议：" + growModel.guide.heightGuide);
				} else {
					guide.setText("建议：无");
				}
				break;
			case 3:// 身高/体重
				if (!StringUtil.isEmpty(growModel.guide.bmiDevelopment)) {
					develop.setText("生长发育情况：" + growModel.guide.bmiDevelopment);
				} else {
					develop.setText("生长发育情况：正常");
				}
				if (!StringUtil.isEmpty(growModel.guide.bmiGuide)) {
					guide.setText("建议：" + growModel.guide.bmiGuide);
				} else {
					guide.setText("建议：无");
				}
				break;
			}
		}
	}

	/**
	 * Turns each record into a point whose X is the position of its label in getX(). Records whose
	 * label is not in the list are dropped. Types 1 and 2 plot against vo.month, and type 3 plots
	 * weight-for-height against vo.height.
	 */
	public LineDataSet getMyLineDateSets(final String name) {
		DecimalFormat df;
		ArrayList<Entry> list = new ArrayList<Entry>();
		switch (type) {
		case 1:// 体重
			for (GrowValueModel vo : growModel.list) {
				// Month 6 becomes the label "6"; it must equal a label string exactly to be
				// plotted.
				int index = getX().indexOf(String.valueOf(vo.month));
				if (index != -1) {
					list.add(new Entry(vo.getWfa(), index));
				}
			}
			break;
		case 2:// 身高
			for (GrowValueModel vo : growModel.list) {
				int index = getX().indexOf(String.valueOf(vo.month));
				if (index != -1) {
					list.add(new Entry(vo.getHfa(), index));
				}
			}
			break;
		case 3:// 体重/身高
			// "#.0" keeps one decimal, so a height of 85.04 becomes "85.0" and 85.06 becomes
			// "85.1"; the result must equal a label exactly.
			df = new DecimalFormat("#.0");
			for (GrowValueModel vo : growModel.list) {
				int index = getX().indexOf(df.format(vo.height));
				if (index != -1) {
					list.add(new Entry(vo.getWfh(), index));
				}
			}
			break;
		}
		LineDataSet set = new LineDataSet(list, name);
		// Drawn in the action bar colour with visible circles, which sets it apart from the
		// circle-less reference curves.
		set.setColor(getResources().getColor(R.color.actionbar_bg));
		set.setCircleColor(getResources().getColor(R.color.actionbar_bg));
		set.setLineWidth(1f);
		set.setCircleSize(2f);
		set.setFillAlpha(65);
		set.setFillColor(getResources().getColor(R.color.actionbar_bg));
		return set;
	}

	/**
	 * Picks the cached label list by sex (1 or 2) and type (1 to 3). Any other combination yields
	 * an empty list, and then no member record can find a position.
	 */
	public ArrayList<String> getX() {
		ArrayList<String> list;
		if (sex == 1) {// 男
			switch (type) {
			case 1:// 体重
				list = GrowCache.getInstanse().getWfaX1();
				break;
			case 2:// 身高
				list = GrowCache.getInstanse().getHfaX1();
				break;
			case 3:
				list = GrowCache.getInstanse().getWfhX1();
				break;
			default:
				list = new ArrayList<String>();
			}
		} else if (sex == 2) {// 女
			switch (type) {
			case 1:// 体重
				list = GrowCache.getInstanse().getWfaX2();
				break;
			case 2:// 身高
				list = GrowCache.getInstanse().getHfaX2();
				break;
			case 3:
				list = GrowCache.getInstanse().getWfhX2();
				break;
			default:
				list = new ArrayList<String>();
			}
		} else {
			list = new ArrayList<String>();
		}
		return list;
	}

	/**
	 * Uses the same selection as getX but returns the cache's entries stored under name; an
	 * unknown sex or type gives an empty list.
	 */
	public ArrayList<Entry> getY(final String name) {
		ArrayList<Entry> list;
		if (sex == 1) {// 男
			switch (type) {
			case 1:// 体重
				list = GrowCache.getInstanse().getWfa1().get(name);
				break;
			case 2:// 身高
				list = GrowCache.getInstanse().getHfa1().get(name);
				break;
			case 3:
				list = GrowCache.getInstanse().getWfh1().get(name);
				break;
			default:
				list = new ArrayList<Entry>();
			}
		} else if (sex == 2) {// 女
			switch (type) {
			case 1:// 体重
				list = GrowCache.getInstanse().getWfa2().get(name);
				break;
			case 2:// 身高
				list = GrowCache.getInstanse().getHfa2().get(name);
				break;
			case 3:
				list = GrowCache.getInstanse().getWfh2().get(name);
				break;
			default:
				list = new ArrayList<Entry>();
			}
		} else {
			list = new ArrayList<Entry>();
		}
		return list;
	}

	/**
	 * Gives each of the seven reference names a fixed colour; any other name returns 0.
	 */
	public int getColor(final String name) {
		int rgb = 0;
		if ("SD3neg".equals(name)) {
			rgb = Color.parseColor("#52524F");
		} else if ("SD2neg".equals(name)) {
			rgb = Color.parseColor("#F20000");
		} else if ("SD1neg".equals(name)) {
			rgb = Color.parseColor("#FF9B26");
		} else if ("SD0".equals(name)) {
			rgb = Color.parseColor("#00BC3D");
		} else if ("SD1".equals(name)) {
			rgb = Color.parseColor("#FF9E2D");
		} else if ("SD2".equals(name)) {
			rgb = Color.parseColor("#F00000");
		} else if ("SD3".equals(name)) {
			rgb = Color.parseColor("#4D4C4A");
		}
		return rgb;
	}

	private class GetDataTask extends
			AsyncTask<Void, Void, ResultModel<GrowModel>> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			actionBar.startTitleRefresh();
		}

		@Override
		protected ResultModel<GrowModel> doInBackground(Void... params) {
			try {
				// Waits one second before the request; an interrupt is only printed and the
				// request still goes ahead.
				Thread.sleep(1000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			// Sends the member id as fid along with the logged-in user's sn and id.
			return HttpApi.getInstance().parserData(GrowModel.class,
					"auth/cdh/checkup/listbyfid",
					new BsoftNameValuePair("fid", fid),
					new BsoftNameValuePair("sn", loginUser.sn),
					new BsoftNameValuePair("id", loginUser.id));
		}

		@Override
		protected void onPostExecute(ResultModel<GrowModel> result) {
			super.onPostExecute(result);
			if (null != result) {
				// The model is stored only for status 1 with data. Any other outcome leaves only
				// the reference curves, and the title spinner is stopped in every case.
				if (result.statue == 1) {
					if (null != result.data) {
						growModel = result.data;
						setMyData();
					}
				}
			}
			actionBar.endTitleRefresh();
		}
	}
}
