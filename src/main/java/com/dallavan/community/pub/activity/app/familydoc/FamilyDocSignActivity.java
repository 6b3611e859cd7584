/*
 * Shows a family member's details on a family-doctor signing form, lets the user pick an address,
 * sex, birthday and doctor, and submits the signing request. When launched with "flag" set, the
 * form is read-only: the submit button is hidden and a background request fills the views with the
 * member's existing signing record. Picker screens hand their choices back through
 * onActivityResult, which stores them in fields that the submit handler and SignTask later read.
 * The chosen street ID must exist before the doctor list can open, and address, mobile and doctor
 * must all be set before a request is sent.
 */
package com.dallavan.community.pub.activity.app.familydoc;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.app.tanklib.BaseApplication;
import com.app.tanklib.dialog.AlertDialog;
import com.app.tanklib.dialog.ProgressDialog;
import com.app.tanklib.http.BsoftNameValuePair;
import com.app.tanklib.model.ResultModel;
import com.app.tanklib.time.JudgeDate;
import com.app.tanklib.time.ScreenInfo;
import com.app.tanklib.time.WheelMain;
import com.app.tanklib.util.AsyncTaskUtil;
import com.app.tanklib.util.StringUtil;
import com.app.tanklib.view.BsoftActionBar;
import com.dallavan.community.pub.R;
import com.dallavan.community.pub.activity.WebActivity;
import com.dallavan.community.pub.activity.base.BaseActivity;
import com.dallavan.community.pub.activity.my.info.MyInfoAddarssActivity;
import com.dallavan.community.pub.activity.my.info.MyInfoSexActivity;
import com.dallavan.community.pub.api.HttpApi;
import com.dallavan.community.pub.model.app.familydoc.DoctorVo;
import com.dallavan.community.pub.model.app.familydoc.ResidentVo;
import com.dallavan.community.pub.model.my.MyFamilyVo;
import com.dallavan.community.pub.util.DateUtil;

import java.lang.reflect.Field;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;

public class FamilyDocSignActivity extends BaseActivity{
	LayoutInflater mInflater;
	AlertDialog dialog;
	/**
	 * Family member passed in by the caller; setDefault and both tasks read it without a null
	 * check, so the launching intent must carry it.
	 */
	MyFamilyVo vo;
	/**
	 * Position handed in by the caller and returned unchanged on a successful sign; -1 when the
	 * caller supplies none.
	 */
	int index=-1;
	/**
	 * True means view mode: load the existing signing record instead of allowing a new submission.
	 */
	boolean flag;
	/**
	 * Display text of the chosen address; the submit handler treats it being empty as "no address
	 * chosen".
	 */
	String address;
	String detailadr;//详细地址
	// 省ID
	String provinceid;
	// 地级市ID
	String cityid;
	// 区县ID
	String districtid;
	// 省
	String province;
	// 地级市
	String city;
	// 区县
	String district;
	/**
	 * Street chosen on the address screen; the doctor list only opens once this is non-empty.
	 */
	String streetid;
	String streetstr;
	/**
	 * Doctor returned by the list screen; stays null until one is picked, which blocks submission.
	 */
	DoctorVo doctorVo;
	
	/**
	 * Created lazily in GetDataTask and set back to null after dismissal, so each load builds a
	 * fresh dialog.
	 */
	ProgressDialog progressDialog;
	GetDataTask getDataTask;
	SignTask task;
	
	/**
	 * Rebuilt on every birthday click; the dialog's button handler reads the picked date from it.
	 */
	WheelMain wheelMain;
	//时间格式化
	DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.familydoc_sign);
		mInflater=(LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		flag=getIntent().getBooleanExtra("flag", false);
		vo=(MyFamilyVo) getIntent().getSerializableExtra("vo");
		index=getIntent().getIntExtra("index", -1);
		// findView must run before setDefault and the load, since the load's callbacks use the
		// action bar it sets up.
		findView();
		setDefault();
		// Only view mode starts a load; a new signing starts from the member's own data alone.
		if(flag){
			findViewById(R.id.submit).setVisibility(View.GONE);
			getDataTask=new GetDataTask();
			getDataTask.execute();
		}
	}
	
	@Override
	public void findView() {
		findActionBar();
		actionBar.setTitle("签约详情");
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
		findViewById(R.id.protocol).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				Intent intent=new Intent(baseContext, WebActivity.class);
				intent.putExtra("title", "签约协议");
				intent.putExtra("url", "http://203.0.113.10:13788/static/signprotocol.html");
				startActivity(intent);
			}
		});
		findViewById(R.id.addressLayout).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				// Current address values are passed so the picker can start from the previous
				// choice; all of them come back under the same keys in onActivityResult case 1.
				Intent intent=new Intent(baseContext, MyInfoAddarssActivity.class);
				intent.putExtra("isLocation", true);
				intent.putExtra("value", address);
				intent.putExtra("detailadr", detailadr);
				intent.putExtra("provinceid", provinceid);
				intent.putExtra("districtid", districtid);
				intent.putExtra("cityid", cityid);
				intent.putExtra("province", province);
				intent.putExtra("district", district);
				intent.putExtra("city", city);
				intent.putExtra("streetid", streetid);
				intent.putExtra("streetstr", streetstr);
				// Request codes 1, 2 and 3 (address, sex, doctor) select the branch in
				// onActivityResult.
				startActivityForResult(intent, 1);
			}
		});
		findViewById(R.id.sexLayout).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				Intent intent=new Intent(baseContext, MyInfoSexActivity.class);
				startActivityForResult(intent, 2);
			}
		});
		findViewById(R.id.birthdayLayout).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				// Starts from the current birthday when sTime parses as yyyy-MM-dd, otherwise from
				// today.
				View timepickerview = mInflater.inflate(R.layout.timepicker, null);
		        ScreenInfo screenInfo = new ScreenInfo(FamilyDocSignActivity.this);
		        wheelMain = new WheelMain(timepickerview, false);
				wheelMain.screenheight = screenInfo.getHeight();
				Calendar calendar = Calendar.getInstance();
				if (JudgeDate.isDate(sTime, "yyyy-MM-dd")) {
					try {
						calendar.setTime(dateFormat.parse(sTime));
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				// Calendar.MONTH is zero-based, so "1980-05-17" gives year 1980, month 4, day 17,
				// passed to the picker as is.
				int year = calendar.get(Calendar.YEAR);
				int month = calendar.get(Calendar.MONTH);
				int day = calendar.get(Calendar.DATE);
				wheelMain.initDateTimePicker(year, month, day);
				new android.app.AlertDialog.Builder(baseContext).setTitle("选择时间").setView(timepickerview).setPositiveButton("确定", new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// The dialog's "mShowing" flag decides whether the button click closes it:
						// false keeps it open so an invalid date can be corrected
						if(DateUtil.check(wheelMain.getTime())){
							((TextView)findViewById(R.id.birthday)).setText(wheelMain.getTime());
					    	// sTime is what SignTask sends as the birthdate, so the label and the
					    	// request stay in step only through this assignment.
					    	sTime=wheelMain.getTime();
					    	try{
				    			// The flag is looked up on the superclass of the dialog's runtime
				    			// class; any reflection failure is printed and the dialog keeps
				    			// its default behaviour.
				    			Field field = dialog.getClass().getSuperclass().getDeclaredField("mShowing");
					    		field.setAccessible(true);
					    		field.set(dialog, true);
				    		}catch(Exception e){
				    			e.printStackTrace();
				    		}
					    }else{
					    	Toast.makeText(baseContext, "选择的时间不能是超过今天", Toast.LENGTH_SHORT).show();
					    	try{
					    		// Clearing the flag here is what keeps the picker open after a
					    		// date that DateUtil.check rejects.
					    		Field field = dialog.getClass().getSuperclass().getDeclaredField("mShowing");
					    		field.setAccessible(true);
					    		field.set(dialog, false);
				    		}catch(Exception e){
				    			e.printStackTrace();
				    		}
					    }	
					}
				})
				.setNegativeButton("取消", new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Restores the flag so Cancel always closes the dialog, even after an
						// earlier rejected date cleared it.
						try{
				    		Field field = dialog.getClass().getSuperclass().getDeclaredField("mShowing");
				    		field.setAccessible(true);
				    		field.set(dialog, true);
			    		}catch(Exception e){
			    			e.printStackTrace();
			    		}
					}
				})
				.show();
			}
		});
		findViewById(R.id.doclistLayout).setOnClickListener(new View.OnClickListener() {
					
			@Override
			public void onClick(View view) {
				// The doctor list is filtered by street, so an address must be picked first.
				if(!StringUtil.isEmpty(streetid)){
					Intent intent=new Intent(baseContext, FamilyDocListActivity.class);
					intent.putExtra("streetid", streetid);
					intent.putExtra("streetstr", streetstr);
					startActivityForResult(intent, 3);
				}else{
					Toast.makeText(baseContext, "请选择地址", Toast.LENGTH_SHORT).show();
				}
			}
		});
		findViewById(R.id.submit).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				// Checks run in a fixed order (address, mobile, doctor), and only the first
				// missing item is reported.
				if(StringUtil.isEmpty(address)){
					Toast.makeText(baseContext, "请选择地址", Toast.LENGTH_SHORT).show();
				}else if(StringUtil.isEmpty(((EditText)findViewById(R.id.mobile)).getText().toString())){
					Toast.makeText(baseContext, "请输入手机号码", Toast.LENGTH_SHORT).show();
				}else if(doctorVo==null){
					Toast.makeText(baseContext, "请选择签约医生", Toast.LENGTH_SHORT).show();
				}else{
					
					task=new SignTask();
					// Argument order is fixed: params[0] is the mobile and params[1] the sex code,
					// "1" when the label reads "男" and "2" for anything else.
					task.execute(((EditText)findViewById(R.id.mobile)).getText().toString(),"男".equals(((TextView)findViewById(R.id.sex)).getText().toString())?"1":"2");
				}
			}
		});
	}
	
	/**
	 * Fills the form from the passed member; vo.sexcode 1 shows "男", any other value shows "女".
	 */
	void setDefault(){
		((TextView)findViewById(R.id.name)).setText(vo.realname);
		((TextView)findViewById(R.id.idcard)).setText(vo.idcard);
		((TextView)findViewById(R.id.sex)).setText(vo.sexcode==1?"男":"女");
		// Seeds sTime so the birthday picker and the sign request start from the stored birthdate.
		sTime=DateUtil.getBirthDateTime(vo.birthdate);
		((TextView)findViewById(R.id.birthday)).setText(sTime);
		((TextView)findViewById(R.id.mobile)).setText(vo.mobile);
		
	}
	
	/**
	 * Starts empty and is replaced in setDefault and after each accepted birthday pick.
	 */
	String sTime="";
	
	/**
	 * Writes only to views; the fields that SignTask sends (address, doctorVo, sTime) keep their
	 * values.
	 */
	void setSignValue(ResidentVo residentVo){
		((TextView)findViewById(R.id.address)).setText(residentVo.address);
		((TextView)findViewById(R.id.mobile)).setText(residentVo.mobile);
		((TextView)findViewById(R.id.sex)).setText(residentVo.sexcode==1?"男":"女");
		((TextView)findViewById(R.id.birthday)).setText(residentVo.birthdate);
		((TextView)findViewById(R.id.doclist)).setText(residentVo.docName);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only RESULT_OK is handled, so a picker left without a choice leaves every field
		// unchanged.
		switch (resultCode) {
		case RESULT_OK:
			switch (requestCode) {
			case 1:
				// Every address field is overwritten together, so a new pick can clear a street or
				// ID that the screen no longer returns.
				address=data.getStringExtra("value");
				detailadr=data.getStringExtra("detailadr");
				provinceid=data.getStringExtra("provinceid");
				districtid=data.getStringExtra("districtid");
				cityid=data.getStringExtra("cityid");
				province=data.getStringExtra("province");
				district=data.getStringExtra("district");
				city=data.getStringExtra("city");
				streetid=data.getStringExtra("streetid");
				streetstr=data.getStringExtra("streetstr");
				if(!StringUtil.isEmpty(address)){
					((TextView)findViewById(R.id.address)).setText(address);
				}
				break;
			case 2:
				// The sex screen returns "1" for "男"; any other non-empty value shows "女", and an
				// empty value keeps the current label.
				String value=data.getStringExtra("value");
				if(!StringUtil.isEmpty(value)){
					((TextView)findViewById(R.id.sex)).setText("1".equals(value)?"男":"女");;
				}
				break;
			case 3:
				// A null doctor leaves doctorVo null, so the submit check will still ask for a
				// doctor.
				doctorVo=(DoctorVo) data.getSerializableExtra("vo");
				if(doctorVo!=null){
					((TextView)findViewById(R.id.doclist)).setText(doctorVo.name);
				}
				break;
			}
			break;
		}
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Both tasks are cancelled so their callbacks do not touch views of a destroyed activity.
		AsyncTaskUtil.cancelTask(task);
		AsyncTaskUtil.cancelTask(getDataTask);
		// A cancelled load no longer reaches onPostExecute, so its dialog goes here.
		if (progressDialog != null) {
			progressDialog.dismiss();
		}
	}
	

	
	/**
	 * Fetches the member's existing signing record by nationality, card type and ID card number,
	 * plus the login session's sn.
	 */
	private class GetDataTask extends AsyncTask<Void, Void, ResultModel<ResidentVo>>{

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			actionBar.startTitleRefresh();
			// Dialog width is 80% of the screen width, so 1080 pixels gives 864.
			if (progressDialog == null) {
				progressDialog = new ProgressDialog(baseContext)
						.build(false,
								(int) (BaseApplication.getWidthPixels() * 0.8))
						.message("获取签约信息中...");
			}
			progressDialog.show();
		}
		
		@Override
		protected ResultModel<ResidentVo> doInBackground(Void... params) {
			return HttpApi
					.getInstance()
					.parserData(
							ResidentVo.class,
							"auth/sign/getResidentByIdcard",
							new BsoftNameValuePair("nationality", vo.nationality+""),
							new BsoftNameValuePair("cardtype", vo.cardtype),
							new BsoftNameValuePair("idcard", vo.idcard),
							new BsoftNameValuePair("sn", loginUser.sn));
		}
		
		@Override
		protected void onPostExecute(ResultModel<ResidentVo> result) {
			super.onPostExecute(result);
	        // Dismissed first so that every outcome below, success or failure, removes the dialog.
	        if(progressDialog!=null){
	        	progressDialog.dismiss();
	        	progressDialog=null;
	        }
			// A null result or a statue other than 1 counts as a failed load; statue 1 with no
			// data means the member has no record yet.
			if(result!=null){
				if(result.statue==1){
					if(result.data!=null){
						setSignValue(result.data);
					}else{
						Toast.makeText(baseContext, "无签约信息", Toast.LENGTH_SHORT).show();
					}
				}else{
					Toast.makeText(baseContext, "加载失败", Toast.LENGTH_SHORT).show();
				}
			}else{
				Toast.makeText(baseContext, "加载失败", Toast.LENGTH_SHORT).show();
			}
			actionBar.endTitleRefresh();
		}
	}

	/**
	 * Sends the whole form to the server and, on a true response, returns to the caller with
	 * RESULT_OK.
	 */
	private class SignTask extends AsyncTask<String, Void, ResultModel<Boolean>> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			actionBar.startTitleRefresh();
		}

		@Override
		protected ResultModel<Boolean> doInBackground(String... params) {
			// Address fields and sTime come from the activity's fields as they are when the
			// background work runs, not from the views.
			return HttpApi
					.getInstance()
					.parserData(
							Boolean.class,
							"auth/sign/applySign",
							new BsoftNameValuePair("mobile", params[0]),
							new BsoftNameValuePair("realname", vo.realname),
							new BsoftNameValuePair("nationality", vo.nationality),
							new BsoftNameValuePair("cardtype", vo.cardtype),
							new BsoftNameValuePair("idcard", vo.idcard),
							new BsoftNameValuePair("provinceid", provinceid),
							new BsoftNameValuePair("provincename", province),
							new BsoftNameValuePair("cityid", cityid),
							new BsoftNameValuePair("cityname", city),
							new BsoftNameValuePair("districtid", districtid),
							new BsoftNameValuePair("districtname", district),
							new BsoftNameValuePair("streetid", streetid),
							new BsoftNameValuePair("streetname", streetstr),
							new BsoftNameValuePair("detailadr", detailadr),
							new BsoftNameValuePair("address", address),
							new BsoftNameValuePair("sexcode", params[1]),
							new BsoftNameValuePair("birthdate", sTime),
							new BsoftNameValuePair("docId", String.valueOf(doctorVo.id)),
							new BsoftNameValuePair("docName", doctorVo.name),
							new BsoftNameValuePair("sn", loginUser.sn));

		}


        @Override
        protected void onPostExecute(ResultModel<Boolean> result) {
            super.onPostExecute(result);
            // A null result, a statue other than 1 or missing data all show the same failure
            // toast; only a false data value defers to the result's own showToast.
            if(result!=null){
                if(result.statue==1){
					if(result.data!=null){
						if(result.data){
							dialog= new AlertDialog(baseContext).build(false, getDialogWidth())
									.message("申请提交成功!").color(R.color.actionbar_bg).setButton("确定", new View.OnClickListener() {
										@Override
										public void onClick(View v) {
											dialog.dismiss();
											// The index is added to the launching intent itself,
											// which is then returned so the caller can match the
											// result to its own entry.
											getIntent().putExtra("index", index);
											setResult(RESULT_OK, getIntent());
											finish();
										}
									});
							dialog.show();
						}else{
							result.showToast(baseContext);
						}
					}else{
						Toast.makeText(baseContext, "签约失败", Toast.LENGTH_SHORT).show();
					}
                }else{
                    Toast.makeText(baseContext, "签约失败", Toast.LENGTH_SHORT).show();
                }
            }else{
                Toast.makeText(baseContext, "签约失败", Toast.LENGTH_SHORT).show();
            }
            // Ends the title-bar spinner on every path, pairing with the start in onPreExecute.
            actionBar.endTitleRefresh();
        }
    }
}
