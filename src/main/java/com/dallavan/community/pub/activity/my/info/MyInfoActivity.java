/*
 * Shows and edits the signed-in user's profile: name, nationality, ID type and number, sex, birth
 * date, mobile, address and bound cards. Rows first show the cached loginUser, and GetTask then
 * overwrites them with the server's detail. Each row opens another screen, and that screen's
 * result comes back as a broadcast to broadcastReceiver, which updates the row, loginUser or
 * userDetailVo. Birth date and sex are the only fields saved to the server here, by BirthDayTask
 * and SexTask. The application stores every change through setLoginUser.
 */
package com.dallavan.community.pub.activity.my.info;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.app.tanklib.http.BsoftNameValuePair;
import com.app.tanklib.model.ChoiceItem;
import com.app.tanklib.model.NullModel;
import com.app.tanklib.model.ResultModel;
import com.app.tanklib.time.JudgeDate;
import com.app.tanklib.time.ScreenInfo;
import com.app.tanklib.time.WheelMain;
import com.app.tanklib.util.AsyncTaskUtil;
import com.app.tanklib.util.IDCard;
import com.app.tanklib.util.StringUtil;
import com.app.tanklib.view.BsoftActionBar;
import com.dallavan.community.pub.AppApplication;
import com.dallavan.community.pub.R;
import com.dallavan.community.pub.activity.base.BaseActivity;
import com.dallavan.community.pub.activity.common.DicActivity;
import com.dallavan.community.pub.api.HttpApi;
import com.dallavan.community.pub.cache.ModelCache;
import com.dallavan.community.pub.model.my.MyCardVo;
import com.dallavan.community.pub.model.my.UserDetailVo;
import com.dallavan.community.pub.util.DateUtil;

import java.lang.reflect.Field;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;

/**
 * 功能：个人信息
 */
public class MyInfoActivity extends BaseActivity {
	/**
	 * Row and text numbers match the "index" extras used in broadcasts: 1 name, 2 ID number, 3
	 * sex, 4 birth date, 5 mobile, 6 address, 7 cards, 9 nationality, 10 card type. No click
	 * handler is set on layout10.
	 */
	RelativeLayout layout1, layout2, layout3, layout4, layout5, layout6, layout7, layout9, layout10;
	TextView text1, text2, text3, text4, text5, text6, text7, text9, text10;
	/**
	 * Replaced by GetTask's result, and reset to an empty object when that fails. The receiver
	 * changes its address fields and card list, and it is passed whole to the address and card
	 * screens.
	 */
	UserDetailVo userDetailVo = new UserDetailVo();
	/**
	 * Same pattern as sTime, so the picker can parse the stored birth date.
	 */
	DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
	/**
	 * Birth date text in yyyy-MM-dd, shared by the picker, BirthDayTask and the receiver. While it
	 * is empty or not a valid date, the picker opens on today.
	 */
	String sTime = "";
	WheelMain wheelMain;
	LayoutInflater mInflater;
	/**
	 * Kept in fields so onDestroy can cancel whichever requests are still running.
	 */
	GetTask task;
	BirthDayTask birthDayTask;
	SexTask sexTask;

	/**
	 * nationalityResult holds the nationality picked in this session, and cardTypeResult the card
	 * type derived from it. The ID-number row refuses to open until both are set.
	 */
	ChoiceItem nationalityResult;
	ChoiceItem cardTypeResult;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.myinfo);
		mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		findView();
		setClick();
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.dallavan.community.pub.my.info");
		filter.addAction("com.dallavan.community.pub.my.card.del");
		filter.addAction("com.dallavan.community.pub.my.card.edit");
		filter.addAction("com.dallavan.community.pub.my.info.nationality");
		// These actions are only sent from inside this app, so other apps cannot deliver them here.
		AppApplication.registerAppReceiver(this, broadcastReceiver, filter);

		task = new GetTask();
		task.execute();
	}

	/**
	 * Routes each result by action, and for the my.info action by the "index" extra. Every branch
	 * updates the views on the main thread.
	 */
	private BroadcastReceiver broadcastReceiver=new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if ("com.dallavan.community.pub.my.info".equals(intent.getAction())) {
				String value = intent.getStringExtra("value");
				// An empty value is ignored for every index, so an address or card result without
				// "value" is dropped too.
				if (StringUtil.isEmpty(value)) {
					return;
				}
				// A missing index defaults to 0 and falls through to the default branch.
				int index = intent.getIntExtra("index", 0);
				switch (index) {
					case 1:
						text1.setText(value);
						loginUser.realname = value;
						application.setLoginUser(loginUser);

						// A name change is sent again under another action, with the new name in
						// the "name" extra.
						Intent inte = new Intent("com.dallavan.community.pub.my.name");
						inte.putExtra("name", value);
						sendBroadcast(inte);

						break;
					case 2:
						// The ID number is applied only while a nationality was picked in this
						// session. If nationalityResult is still null, because the nationality
						// came from the server or from a stored loginUser, the value is discarded.
						if (nationalityResult != null) {
							if ("1".equals(nationalityResult.index)) {//中国
								text2.setText(getCardStr(value));
								// For nationality "1", sex and birth date are taken from the ID
								// number only while their rows still show the "请选择" placeholder.
								// These values go into loginUser only; SexTask and BirthDayTask
								// are not started.
								if ("请选择".equals(text3.getText().toString())) {
									text3.setText(IDCard.getSex(value));
									if ("男".equals(text3.getText().toString())) {
										loginUser.sexcode = 1;
									} else if ("女".equals(text3.getText().toString())) {
										loginUser.sexcode = 2;
									}
								}
								if ("请选择".equals(text4.getText().toString())) {
									sTime = IDCard.getBirthDay(value);
									text4.setText(sTime);
									loginUser.birthdate = DateUtil.getUtcTimeByStr(sTime);
								}
							} else {
								text2.setText(getCardStr(value));
							}
							loginUser.nationality = nationalityResult.index;
							// cardTypeResult is set in the nationality branch below at the same
							// time as nationalityResult.
							loginUser.cardtype = cardTypeResult.index;
							loginUser.idcard = value;
							application.setLoginUser(loginUser);
							sendBroadcast(new Intent("com.dallavan.community.pub.home.myinfo"));
						}

						break;
					case 3:
						// "1" shows male and any other number shows female. SexTask then sends the
						// raw string and stores it in loginUser only after the server accepts it.
						text3.setText(Integer.valueOf(value) == 1 ? "男" : "女");
						sexTask = new SexTask();
                        sexTask.execute(value);
						break;
					case 5:

						// Only the row text changes; loginUser.mobile is not touched here.
						text5.setText(value);
						break;
					case 6:
						// Copies the address parts into userDetailVo, so the next time the address
						// screen opens it receives them.
						userDetailVo.detailadr = intent.getStringExtra("detailadr");
						userDetailVo.provinceid = intent.getStringExtra("provinceid");
						userDetailVo.districtid = intent.getStringExtra("districtid");
						userDetailVo.cityid = intent.getStringExtra("cityid");
						userDetailVo.streetid = intent.getStringExtra("streetid");
						userDetailVo.streetstr = intent.getStringExtra("streetstr");
						userDetailVo.addressstr = value;
						text6.setText(value);
						break;
					case 7:
						// A new card goes to the front of the list, and the row shows whatever
						// text the sender passed in "value".
						userDetailVo.cards.add(0, (MyCardVo) intent.getSerializableExtra("vo"));
						text7.setText(value);
						break;
					default:
						break;
				}
			} else if ("com.dallavan.community.pub.my.card.del".equals(intent.getAction())) {
				// The "postion" key is used as spelled by the sender. The default -1 means no
				// position was given, and nothing is removed.
				int postion = intent.getIntExtra("postion", -1);
				if (-1 != postion) {
					userDetailVo.cards.remove(postion);
					text7.setText("已绑定" + userDetailVo.cards.size() + "个");
				}
			} else if ("com.dallavan.community.pub.my.card.edit".equals(intent.getAction())) {
				MyCardVo vo = (MyCardVo) intent.getSerializableExtra("vo");
				// indexOf relies on MyCardVo's equals to find the edited card. If nothing matches,
				// the edit is ignored.
				int i = userDetailVo.cards.indexOf(vo);
				if (-1 != i) {
					userDetailVo.cards.set(i, vo);
				}
			}else if ("com.dallavan.community.pub.my.info.nationality".equals(intent.getAction())){
				// Maps nationality codes to card type codes: "1" to "01", "2" to "06", "3" to
				// "07", "9" to "03". Any other code leaves text10 and cardTypeResult unchanged.
				nationalityResult= (ChoiceItem) intent.getSerializableExtra("result");
				if (nationalityResult != null) {
					text9.setText(nationalityResult.itemName);
					if ("1".equals(nationalityResult.index)) {
						text10.setText("身份证");
						cardTypeResult = new ChoiceItem("01", "身份证");
					} else if ("2".equals(nationalityResult.index)) {
						text10.setText("港澳通行证");
						cardTypeResult = new ChoiceItem("06", "港澳通行证");
					} else if ("3".equals(nationalityResult.index)) {
						text10.setText("台湾通行证");
						cardTypeResult = new ChoiceItem("07", "台湾通行证");
					} else if ("9".equals(nationalityResult.index)) {
						text10.setText("护照");
						cardTypeResult = new ChoiceItem("03", "护照");
					}
				}
			}
		}
	};

	/** 绑定数据 */
	void setView(UserDetailVo vo) {
		// Each non-empty server field is copied into its row and into loginUser, and loginUser is
		// saved once at the end. Empty fields leave whatever setDefault showed.
		userDetailVo = vo;
		if (!StringUtil.isEmpty(vo.nationality)) {//国籍
			text9.setText(ModelCache.getInstance().getNationalityStr(vo.nationality));
			loginUser.nationality = vo.nationality;
			// Once the server has a nationality or ID number, the row's arrow is hidden.
			findViewById(R.id.right9).setVisibility(View.INVISIBLE);
		}

		if (!StringUtil.isEmpty(vo.cardtype)) {//证件类型
			text10.setText(ModelCache.getInstance().getMyCardTypeStr(vo.cardtype));
			loginUser.cardtype = vo.cardtype;
		}

		if (!StringUtil.isEmpty(vo.realname)) {
			text1.setText(vo.realname);
			loginUser.realname = vo.realname;
		}

		if (!StringUtil.isEmpty(vo.idcard)) {
			text2.setText(getCardStr(vo.idcard));
			loginUser.idcard = vo.idcard;
			findViewById(R.id.right2).setVisibility(View.INVISIBLE);
		}

		if (vo.sexcode == 1) {
			text3.setText("男");
			loginUser.sexcode = vo.sexcode;
		} else if (vo.sexcode == 2) {
			text3.setText("女");
			loginUser.sexcode = vo.sexcode;
		}

		// A birthdate of -1 means there is no birth date.
		if (-1 != vo.birthdate) {
			sTime = DateUtil.getBirthDateTime(vo.birthdate);
			text4.setText(sTime);
			loginUser.birthdate = vo.birthdate;
		}

		if (!StringUtil.isEmpty(vo.mobile)) {
			text5.setText(vo.mobile);
			loginUser.mobile = vo.mobile;
		}

		if (!StringUtil.isEmpty(vo.addressstr)) {
			text6.setText(vo.addressstr);
			loginUser.addressstr = vo.addressstr;
		}

		// The card count is shown only for one or more cards. A null or empty list leaves text7 as
		// it was.
		if (null != vo.cards && vo.cards.size() > 0) {
			text7.setText("已绑定" + vo.cards.size() + "个");
		}
		application.setLoginUser(loginUser);
	}

	/**
	 * Fills the rows from the locally stored loginUser before the network answers. Missing
	 * nationality or card type falls back to mainland China and ID card. When loginUser already
	 * has a nationality, nationalityResult stays null, so the ID-number row asks for a nationality
	 * first.
	 */
	void setDefault(){
		if (loginUser==null){
			nationalityResult = new ChoiceItem("1", "中国大陆");
			text9.setText("中国大陆");

			text10.setText("身份证");
			cardTypeResult = new ChoiceItem("01", "身份证");
		}else {
			if (!StringUtil.isEmpty(loginUser.nationality)) {
				text9.setText(ModelCache.getInstance().getNationalityStr(loginUser.nationality));
			}else {
				nationalityResult = new ChoiceItem("1", "中国大陆");
				text9.setText("中国大陆");
			}

			if (!StringUtil.isEmpty(loginUser.cardtype)) {
				text10.setText(ModelCache.getInstance().getMyCardTypeStr(loginUser.cardtype));
			}else {
				text10.setText("身份证");
				cardTypeResult = new ChoiceItem("01", "身份证");
			}
			if (!StringUtil.isEmpty(loginUser.realname)) {
				text1.setText(loginUser.realname);
			}
			if (!StringUtil.isEmpty(loginUser.idcard)) {
				text2.setText(getCardStr(loginUser.idcard));
			}
			if (loginUser.sexcode == 1) {
				text3.setText("男");
			} else if (loginUser.sexcode == 2) {
				text3.setText("女");
			}
			if (-1 != loginUser.birthdate) {
				sTime = DateUtil.getBirthDateTime(loginUser.birthdate);
				text4.setText(sTime);
			}
			if (!StringUtil.isEmpty(loginUser.mobile)) {
				text5.setText(loginUser.mobile);
			}
			if (!StringUtil.isEmpty(loginUser.addressstr)) {
				text6.setText(loginUser.addressstr);
			}
		}
	}

	void setClick() {
		setDefault();
		layout9.setOnClickListener(new View.OnClickListener() {//国籍
			@Override
			public void onClick(View v) {
				// Nationality can be changed only while no ID number is stored. DicActivity gets
				// the current choice and the action name it should broadcast the result under.
				if (StringUtil.isEmpty(loginUser.idcard)) {
					Intent intent = new Intent(baseContext,DicActivity.class);
					intent.putExtra("title","国籍");
					intent.putExtra("data", ModelCache.getInstance().getNationalityList());
					intent.putExtra("result",nationalityResult);
					intent.putExtra("action","com.dallavan.community.pub.my.info.nationality");
					startActivity(intent);
				} else {
					Toast.makeText(baseContext,"国籍已选，不能修改!",Toast.LENGTH_SHORT).show();
				}
			}
		});
		layout1.setOnClickListener(new View.OnClickListener() {//姓名
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(baseContext, MyInfoSettingActivity.class);
				intent.putExtra("index", 1);
				if (!StringUtil.isEmpty(loginUser.realname)) {
					intent.putExtra("value", loginUser.realname);
				}
				startActivity(intent);
			}
		});
		layout2.setOnClickListener(new View.OnClickListener() {//证件号码
			@Override
			public void onClick(View v) {
				// The ID number can be entered only once. The edit screen gets the nationality and
				// card type codes, so it can check the number against them.
				if (StringUtil.isEmpty(loginUser.idcard)) {
					if (nationalityResult==null||cardTypeResult==null){
						Toast.makeText(baseContext, "请先选择国籍!", Toast.LENGTH_SHORT).show();
						return;
					}
					Intent intent = new Intent(baseContext, MyInfoSettingActivity.class);
					intent.putExtra("index", 2);
					intent.putExtra("nationality",nationalityResult.index);
					intent.putExtra("cardtype",cardTypeResult.index);
					startActivity(intent);
				} else {
					Toast.makeText(baseContext, "证件号码已填，不能修改!", Toast.LENGTH_SHORT).show();
				}
			}
		});
		layout3.setOnClickListener(new View.OnClickListener() {//性别
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(baseContext, MyInfoSexActivity.class);
				intent.putExtra("sex", loginUser.sexcode);
				startActivity(intent);
			}
		});
		layout4.setOnClickListener(new View.OnClickListener() {//出生日期
			@Override
			public void onClick(View v) {
				// The picker starts on sTime when it parses as yyyy-MM-dd. Otherwise, or if
				// parsing throws, it starts on today's date from Calendar.getInstance.
				final View timepickerview = mInflater.inflate(R.layout.timepicker, null);
				ScreenInfo screenInfo = new ScreenInfo(MyInfoActivity.this);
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
				int year = calendar.get(Calendar.YEAR);
				int month = calendar.get(Calendar.MONTH);
				int day = calendar.get(Calendar.DATE);

				wheelMain.initDateTimePicker(year, month, day);
				new AlertDialog.Builder(baseContext)
						.setTitle("选择时间")
						.setView(timepickerview)
						.setPositiveButton("确定", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								// DateUtil.check decides whether the picked date is accepted; the
								// toast says it may not be after today. sTime is set before
								// BirthDayTask runs, because the task reads sTime in the
								// background.
								if (DateUtil.check(wheelMain.getTime())) {
									text4.setText(wheelMain.getTime());
									sTime = wheelMain.getTime();
									birthDayTask = new BirthDayTask();
									birthDayTask.execute();
									try {
										// This writes the mShowing field of the dialog's
										// superclass by reflection. true lets the button's
										// automatic dismiss go ahead. false, in the branch below,
										// makes that dismiss skip, so the dialog stays open for
										// another pick.
										Field field = dialog.getClass()
												.getSuperclass().getDeclaredField(
														"mShowing");
										field.setAccessible(true);
										field.set(dialog, true);
									} catch (Exception e) {
										e.printStackTrace();
									}
								} else {
									Toast.makeText(baseContext, "选择的时间不能是超过今天",
											Toast.LENGTH_SHORT).show();
									try {
										Field field = dialog.getClass()
												.getSuperclass().getDeclaredField(
														"mShowing");
										field.setAccessible(true);
										// 设置mShowing值，控制android系统中AlertDialog是否可以被取消
										field.set(dialog, false);
									} catch (Exception e) {
										e.printStackTrace();
									}
								}
							}
						}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						try {
							// Restores mShowing to true, so Cancel closes the dialog even after an
							// invalid pick set it to false.
							Field field = dialog.getClass().getSuperclass().getDeclaredField("mShowing");
							field.setAccessible(true);
							// 设置mShowing值，控制android系统中AlertDialog是否可以被取消
							field.set(dialog, true);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}).show();
			}
		});
		layout5.setOnClickListener(new View.OnClickListener() {//手机号
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(baseContext, MyMobileBindActivity.class);
				intent.putExtra("index", 5);
				startActivity(intent);
			}
		});
		layout6.setOnClickListener(new View.OnClickListener() {//常住地址  --地址详情

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(baseContext, MyInfoAddarssActivity.class);
				// The address screen gets the whole current userDetailVo, including the address
				// parts set by the receiver.
				intent.putExtra("vo", userDetailVo);
				intent.putExtra("index", 6);
				startActivity(intent);
			}
		});
		layout7.setOnClickListener(new View.OnClickListener() {//卡
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(baseContext, MyCardActivity.class);
				intent.putExtra("index", 7);
				// Passes the card list, or null when userDetailVo is null. Results return through
				// the card add, delete and edit broadcasts.
				intent.putExtra("datas", userDetailVo == null ? null : userDetailVo.cards);
				startActivity(intent);
			}
		});
	}

	@Override
	public void findView() {
		// The action bar's back button calls back(). Every row and text lookup below must happen
		// before setClick or the receiver uses them.
		findActionBar();
		actionBar.setTitle("完善信息");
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

		layout1 = (RelativeLayout) findViewById(R.id.layout1);
		layout2 = (RelativeLayout) findViewById(R.id.layout2);
		layout3 = (RelativeLayout) findViewById(R.id.layout3);
		layout4 = (RelativeLayout) findViewById(R.id.layout4);
		layout5 = (RelativeLayout) findViewById(R.id.layout5);
		layout6 = (RelativeLayout) findViewById(R.id.layout6);
		layout7 = (RelativeLayout) findViewById(R.id.layout7);
		layout9 = (RelativeLayout) findViewById(R.id.layout9);
		layout10= (RelativeLayout) findViewById(R.id.layout10);

		text1 = (TextView) findViewById(R.id.text1);
		text2 = (TextView) findViewById(R.id.text2);
		text3 = (TextView) findViewById(R.id.text3);
		text4 = (TextView) findViewById(R.id.text4);
		text5 = (TextView) findViewById(R.id.text5);
		text6 = (TextView) findViewById(R.id.text6);
		text7 = (TextView) findViewById(R.id.text7);
		text9 = (TextView) findViewById(R.id.text9);
		text10= (TextView) findViewById(R.id.text10);
	}

	class GetTask extends AsyncTask<Void, Object, ResultModel<UserDetailVo>> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			actionBar.startTitleRefresh();
		}

		@Override
		protected ResultModel<UserDetailVo> doInBackground(Void... params) {
			// Sends the user's id and sn; the result is parsed into a UserDetailVo.
			return HttpApi.getInstance().parserData(UserDetailVo.class, "auth/ainfo/detail", new BsoftNameValuePair("id", loginUser.id), new BsoftNameValuePair("sn", loginUser.sn));
		}

		@Override
		protected void onPostExecute(ResultModel<UserDetailVo> result) {
			actionBar.endTitleRefresh();
			// Only status 1 with data calls setView. A null result, a failure status (which shows
			// the server's message), or missing data all end with an empty userDetailVo.
			if (null != result) {
				if (result.statue == 1) {
					if (null != result.data) {
						setView(result.data);
						return;
					}
				} else {
					result.showToast(baseContext);
				}
			}
			userDetailVo = new UserDetailVo();
		}
	}

	// 修改生日
	class BirthDayTask extends AsyncTask<Void, Object, ResultModel<NullModel>> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected ResultModel<NullModel> doInBackground(Void... params) {
			// Sends sTime as it stands when the background work runs, together with the user's id
			// and sn.
			return HttpApi.getInstance().parserData(NullModel.class,
					"auth/ainfo/modify/birthday",
					new BsoftNameValuePair("id", loginUser.id),
					new BsoftNameValuePair("birthday", sTime),
					new BsoftNameValuePair("sn", loginUser.sn));
		}

		@Override
		protected void onPostExecute(ResultModel<NullModel> result) {
			if (null != result) {
				if (result.statue == 1) {
					// loginUser changes only after the server accepts. On failure the row still
					// shows the new date, because text4 was set before the request.
					loginUser.birthdate = DateUtil.getUtcTimeByStr(sTime);
					application.setLoginUser(loginUser);
					Toast.makeText(baseContext, "生日保存成功", Toast.LENGTH_SHORT).show();
				} else {
					result.showToast(baseContext);
				}
			}
		}
	}

	// 修改性别
	class SexTask extends AsyncTask<String, Object, ResultModel<NullModel>> {
		/**
		 * Written in doInBackground and read in onPostExecute, so the stored sex matches the value
		 * that was sent.
		 */
		int sex=0;
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected ResultModel<NullModel> doInBackground(String... params) {
			sex=Integer.valueOf(params[0]);
			return HttpApi.getInstance().parserData(NullModel.class,
					"auth/ainfo/modify/sex",
					new BsoftNameValuePair("id", loginUser.id),
					new BsoftNameValuePair("sexcode", params[0]),
					new BsoftNameValuePair("sn", loginUser.sn));
		}

		@Override
		protected void onPostExecute(ResultModel<NullModel> result) {
			if (null != result) {
				if (result.statue == 1) {
					loginUser.sexcode = sex;
					application.setLoginUser(loginUser);
					Toast.makeText(baseContext, "性别保存成功", Toast.LENGTH_SHORT).show();
				} else {
					result.showToast(baseContext);
				}
			}
		}
	}

	/**
	 * Masks the last four characters when the text is longer than six; for example "ABCDEFGH"
	 * becomes "ABCD****". Six characters or fewer come back unchanged.
	 */
	String getCardStr(String idcard) {
		if (idcard.length() > 6) {
			String s = idcard.substring(0, idcard.length() - 4);
			idcard = s + "****";
		}
		return idcard;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// All three tasks are cancelled so that no result reaches this finished screen.
		AsyncTaskUtil.cancelTask(task);
		AsyncTaskUtil.cancelTask(sexTask);
		AsyncTaskUtil.cancelTask(birthDayTask);
		// The receiver registered in onCreate is unregistered, and the field is set to null so it
		// is not unregistered a second time.
		if (broadcastReceiver != null) {
			unregisterReceiver(broadcastReceiver);
			broadcastReceiver = null;
		}
	}
}
