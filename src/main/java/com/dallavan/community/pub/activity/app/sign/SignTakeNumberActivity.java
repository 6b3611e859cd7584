/*
 * Shows the logged-in user's sign ticket records for one hospital and marks each record by whether
 * the device is within 1000 m of that hospital. The hospital comes from the "vo" extra or from
 * PMSelectHospitalActivity through onActivityResult. Each time a hospital with an orgid is set,
 * PMSelectHospitalTask posts sn and orgid to the ticket record list endpoint and builds a new
 * adapter from the response. Alongside, the location client delivers a fix to MyLocationListenner,
 * which measures the distance to hosVo's coordinates, keeps the outcome in isThousand and copies
 * it onto every record's isIn flag through setHosDistanceData. The request and the fix can finish
 * in either order, so onPostExecute applies isThousand again to each fresh list.
 */
package com.dallavan.community.pub.activity.app.sign;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.app.tanklib.http.BsoftNameValuePair;
import com.app.tanklib.model.ResultModel;
import com.app.tanklib.util.AsyncTaskUtil;
import com.app.tanklib.util.StringUtil;
import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.DistanceUtil;
import com.dallavan.community.pub.R;
import com.dallavan.community.pub.activity.adapter.sign.SignTakeNumberAdapter;
import com.dallavan.community.pub.activity.base.BaseActivity;
import com.dallavan.community.pub.api.HttpApi;
import com.dallavan.community.pub.model.app.sign.SignHosVo;
import com.dallavan.community.pub.model.app.signmark.SignOrderListVo;
import com.nineoldandroids.animation.ObjectAnimator;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public class SignTakeNumberActivity extends BaseActivity implements View.OnClickListener{

	private ListView lv_listView;
	/**
	 * Replaced whole by each non-empty response; the adapter made in findView holds the first,
	 * empty list, so onPostExecute builds a new adapter around the new list.
	 */
	private List<SignOrderListVo> list_data = new ArrayList<SignOrderListVo>();
	private SignTakeNumberAdapter signTakeNumberAdapter;
	
	private TextView tv_hospital_name;
	private RelativeLayout rl_hos_name;
	private LinearLayout ll_prompt;
	private ImageView iv_back;
	private ImageView iv_refresh;
	private ObjectAnimator anim;
	private SignHosVo hosVo;
	private LocationClient mLocationClient;
	private MyLocationListenner myListener;
	private BDLocation bdLocation;
	double latitude; //纬度
	double longitude;//经度
	/**
	 * Parsed from hosVo's string fields on every fix; the device pair above is in bd09ll, as set
	 * in initLocation.
	 */
	double latitude_hos; //纬度
	double longitude_hos;//经度
	/**
	 * Set true only when the last fix put the device under 1000 m from the hospital; it starts
	 * false, so a list that arrives before any fix shows every record as out of range.
	 */
	boolean isThousand = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sign_take_number);
		// May be null when the extra is missing; then no request is sent and the name stays blank,
		// but location still starts.
		hosVo = (SignHosVo) getIntent().getSerializableExtra("vo");
		// Views and the adapter must exist before the request or a location fix can reach
		// onPostExecute or setHosDistanceData.
		findView();
		initLocation();
		if(hosVo!=null){
			tv_hospital_name.setText(hosVo.orgname);
			if(!StringUtil.isEmpty(hosVo.orgid)){
				mTask = new PMSelectHospitalTask();
				mTask.execute(hosVo.orgid);
			}
		}
	}

	@Override
	public void findView() {
		initID();
		iv_back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// hosVo is null-checked here because the extra may be absent; onPostExecute later reads
		// hosVo.orgid without that check.
		signTakeNumberAdapter = new SignTakeNumberAdapter(this, list_data, loginUser.realname, hosVo != null ? hosVo.orgid : null);
		lv_listView.setAdapter(signTakeNumberAdapter);
	}

	private void initID() {
		lv_listView = (ListView) findViewById(R.id.lv_listview);
		rl_hos_name = (RelativeLayout) findViewById(R.id.rl_hos_name);
		rl_hos_name.setOnClickListener(this);
		iv_back = (ImageView) findViewById(R.id.iv_back);
		iv_refresh = (ImageView) findViewById(R.id.iv_refresh);
		iv_refresh.setOnClickListener(this);
		ll_prompt = (LinearLayout) findViewById(R.id.ll_distance_prompt);
		tv_hospital_name = (TextView) findViewById(R.id.tv_hospital_name);
		if(hosVo!=null)
			tv_hospital_name.setText(hosVo.orgname);
	}
	
	/***
	 * 旋转动画
	 * 
	 * @param image  图片控件
	 */
	private void roateAnim(View image) {
		// Two full turns per 1000 ms cycle, repeated until stopRefresh ends it; each tap also
		// sends a new request for the current hospital. A spin and a request still running from
		// an earlier tap end first.
		if (anim != null) {
			anim.end();
		}
		anim = ObjectAnimator.ofFloat(image, "rotation", 0f, 720.f);
		anim.setRepeatCount(ObjectAnimator.INFINITE);
		anim.setRepeatMode(ObjectAnimator.RESTART);
		anim.setDuration(1000);
		anim.start();
		if(hosVo!=null){
			if(!StringUtil.isEmpty(hosVo.orgid)){
				AsyncTaskUtil.cancelTask(mTask);
				mTask = new PMSelectHospitalTask();
				mTask.execute(hosVo.orgid);
			}
		}
	}

	/**
	 * Called on the main thread from onPostExecute for every result, so the icon keeps turning
	 * until 2000 ms after the response arrives. The runnable ends whatever animation anim holds
	 * when it fires, which may be one started by a later tap.
	 */
	public void stopRefresh() {
		new Handler().postDelayed(new Runnable() {

			@Override
			public void run() {
				if (anim != null && anim.isStarted() && anim.isRunning()) {
					anim.end();
					anim = null;
				}

			}
		}, 2000);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rl_hos_name:
			// Request code 100; onActivityResult accepts the pick only when the picker also
			// returns result code 100 with a "vo" extra.
			Intent intent = new Intent(this,PMSelectHospitalActivity.class);
			intent.putExtra("fromNumber", true);
			startActivityForResult(intent, 100);
			break;
		case R.id.iv_refresh:
			roateAnim(iv_refresh);
			break;

		default:
			break;
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if(requestCode==100&&resultCode==100 &&data!=null){
			hosVo = (SignHosVo) data.getSerializableExtra("vo");
			if(hosVo!=null){
				tv_hospital_name.setText(hosVo.orgname);
				// The client was stopped after the last fix, so it is started again to measure the
				// distance to the new hospital.
				mLocationClient.start();
				if(!StringUtil.isEmpty(hosVo.orgid)){
					mTask = new PMSelectHospitalTask();
					mTask.execute(hosVo.orgid);
				}
			}
		}
	}
	
	PMSelectHospitalTask mTask;
	class PMSelectHospitalTask extends
			AsyncTask<String, Void, ResultModel<List<SignOrderListVo>> > {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			showLoadingView();
		}

		@Override
		protected ResultModel<List<SignOrderListVo>>  doInBackground(String... params) {
			// Runs off the main thread; params[0] is the orgid given to execute, and loginUser.sn
			// is sent with it.
			return HttpApi.getInstance().parserArray(SignOrderListVo.class, "auth/signticket/signTicketRecordList", new BsoftNameValuePair("sn",loginUser.sn),new BsoftNameValuePair("orgid",params[0]));
		}

		@Override
		protected void onPostExecute(ResultModel<List<SignOrderListVo>>  result) {
			// Reached for every outcome, including a null result, so the spin always ends.
			stopRefresh();
			if (result != null) {
				// Only statue 1 counts as success; any other value shows the server message, or
				// empty text when there is none.
				if (result.statue == 1) {
					if (result.list != null && result.list.size()>0) {
						list_data = result.list;
						// The new records carry no distance mark yet, so the last result is copied
						// onto them before the new adapter is set.
						setHosDistanceData(isThousand);
						signTakeNumberAdapter = new SignTakeNumberAdapter(SignTakeNumberActivity.this, list_data, loginUser.realname,hosVo.orgid);
						lv_listView.setAdapter(signTakeNumberAdapter);
					} else {
						// A null or empty list leaves the earlier list_data and adapter in place.
						showEmptyView();
					}
				} else {
					String msg = result.message;
					if (StringUtil.isEmpty(msg)) {
						msg = "";
					}
					showErrorView(msg);
				}

			} else {
				showErrorView();
			}
		}
	}
	
	/**
	 * 定位SDK监听函数
	 */
	public class MyLocationListenner implements BDLocationListener {

		@Override
		public void onReceiveLocation(BDLocation location) {
			bdLocation = location;
			// One fix is enough, so stopping here ends the 5000 ms scan cycle after the first
			// callback (a hospital change starts it again); a null location counts as 0,0.
			mLocationClient.stop();
			longitude = location == null ? 0 : location.getLongitude();
			latitude = location == null ? 0 : location.getLatitude();
			// Double.parseDouble throws NumberFormatException on a non-numeric string, and
			// NullPointerException on null.
			latitude_hos = Double.parseDouble(hosVo.latitude);
			longitude_hos = Double.parseDouble(hosVo.longitude);
			LatLng p1LL = new LatLng(latitude, longitude);
			LatLng p2LL = new LatLng(latitude_hos, longitude_hos);
			// Distance in metres. For example 2345.6 m is at least 1000, so the prompt shows and
			// the toast reads 2345.6 / 1000 formatted by "#.00" as "2.35"; 456 m sets isThousand
			// true and hides the prompt.
			double distance = DistanceUtil.getDistance(p1LL, p2LL);
			if (distance >= 1000) {// 大于一千米
				isThousand = false;
				ll_prompt.setVisibility(View.VISIBLE);
				setHosDistanceData(false);
				DecimalFormat df=new DecimalFormat("#.00"); 
				Toast.makeText(baseContext,
						"到医院"+df.format(distance/1000)+ "千米\n只有在医院方圆1千米内才可以签到", Toast.LENGTH_SHORT).show();
			}else{
				isThousand = true;
				ll_prompt.setVisibility(View.GONE);
				setHosDistanceData(true);
			}

		}

		/**
		 * Only logs the city name and city code.
		 */
		public void onReceivePoi(BDLocation poiLocation) {
			Log.d("poiLocation", "city" + poiLocation.getCity() + "citycode:"
					+ poiLocation.getCityCode());
		}
	}
	
	/**
	 * Started right away, so the first fix may come before or after the record list.
	 */
	private void initLocation(){
		// 定位初始化
		myListener = new MyLocationListenner();
		mLocationClient = new LocationClient(this.getApplicationContext());
		mLocationClient.registerLocationListener(myListener);
		LocationClientOption option = new LocationClientOption();
		option.setOpenGps(true);// 打开gps
		option.setCoorType("bd09ll"); // 设置坐标类型
		option.setPriority(LocationClientOption.NetWorkFirst); // 设置网络优先
		option.setScanSpan(5 * 1000);
		mLocationClient.setLocOption(option);
		mLocationClient.start();
	}
	
	/**
	 * Writes one flag onto every record and refreshes the current adapter; on a null or empty list
	 * nothing is written or refreshed.
	 */
	private void setHosDistanceData(boolean is_in){
		if(list_data!=null && list_data.size()>0){
			for(int i=0;i<list_data.size();i++){
				if(is_in)
					list_data.get(i).isIn = true;
				else
					list_data.get(i).isIn = false;
			}
			signTakeNumberAdapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// The scan, the request and the spin end with the screen.
		mLocationClient.stop();
		AsyncTaskUtil.cancelTask(mTask);
		if (anim != null) {
			anim.end();
		}
	}
}
