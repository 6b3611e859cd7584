/*
 * Screen where a user rates a doctor visit on three star bars, adds free text and submits it to
 * the server. onCreate reads the visit from the "vo" intent extra. findView then binds the views
 * and the action bar, and setClick fills in the doctor details and wires the listeners. Each
 * rating bar keeps its own label text and color in step through getRateStr and getRateColor.
 * Submit checks that all three bars are rated, then SubmitTask posts the values off the UI thread
 * with a progress dialog. On success it shows a dialog that returns RESULT_OK and closes the
 * screen.
 */
package com.dallavan.community.pub.activity.app.appoint.pub;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.app.tanklib.bitmap.view.RoundImageView;
import com.app.tanklib.dialog.AlertDialog;
import com.app.tanklib.dialog.ProgressDialog;
import com.app.tanklib.http.BsoftNameValuePair;
import com.app.tanklib.model.NullModel;
import com.app.tanklib.model.ResultModel;
import com.app.tanklib.util.StringUtil;
import com.app.tanklib.view.BsoftActionBar;
import com.dallavan.community.pub.R;
import com.dallavan.community.pub.activity.base.BaseActivity;
import com.dallavan.community.pub.api.HttpApi;
import com.dallavan.community.pub.model.app.SatisfiedVo;
import com.dallavan.community.pub.util.DateUtil;

public class PubAppointSatisfiedSubmitActivity extends BaseActivity{
	View mainView;
	RatingBar ratingBar1;
	RatingBar ratingBar2;
	RatingBar ratingBar3;
	TextView info1;
	TextView info2;
	TextView info3;
	EditText edit;
	TextView submit;
	TextView name;
	TextView orgname;
	TextView time;
	RoundImageView header;
	
	SubmitTask task;
	SatisfiedVo vo;
	ProgressDialog progressDialog;
	AlertDialog dialog;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pubappoint_satisfied_submit);
		// The serializable "vo" extra is required, because setClick reads vo's fields without a
		// null check.
		vo = (SatisfiedVo) getIntent().getSerializableExtra("vo");
		
		// findView must run before setClick, since setClick uses every view field that findView
		// assigns.
		findView();
		setClick();
	}
	
	void setClick(){
		// When a header path exists, the image loads from the URL HttpApi builds, with the
		// sex-based default drawable passed along. Otherwise only that default drawable is shown.
		if (!StringUtil.isEmpty(vo.header)) {
			header.setImageUrl(
					HttpApi.getImageUrl(vo.header, 2), 2,
					HttpApi.getDefaultDoctorHeader(vo.sexcode));
		} else {
			header.setImageResource(HttpApi
					.getDefaultDoctorHeader(vo.sexcode));
		}
		name.setText(vo.doctorname+"("+vo.professionaltitle+")");
		orgname.setText(vo.orgname+"   "+vo.deptname);
		time.setText("就诊时间："+DateUtil.getDateTime(DateUtil.format3, vo.workdate));
		
		// Each listener fires whenever the bar's rating changes, and sets its own label from the
		// integer part of the rating.
		ratingBar1.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
			@Override
			public void onRatingChanged(RatingBar ratingBar, float rating,boolean fromUser) {
				info1.setText(getRateStr(rating));
				info1.setTextColor(getResources().getColor(getRateColor(rating)));
			}
		});
		ratingBar2.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
			@Override
			public void onRatingChanged(RatingBar ratingBar, float rating,boolean fromUser) {
				info2.setText(getRateStr(rating));
				info2.setTextColor(getResources().getColor(getRateColor(rating)));
			}
		});
		ratingBar3.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
			@Override
			public void onRatingChanged(RatingBar ratingBar, float rating,boolean fromUser) {
				info3.setText(getRateStr(rating));
				info3.setTextColor(getResources().getColor(getRateColor(rating)));
			}
		});
		
		// Returns false, so the touch is not consumed and views beneath still get it; the keyboard
		// is just hidden on every touch.
		mainView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// 隐藏软键盘  
		        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);  
		        imm.hideSoftInputFromWindow(edit.getWindowToken(), 0);  
				return false;
			}
		});
		
		submit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The checks run in bar order and stop at the first bar still at zero, so only one
				// toast appears per tap.
				if(ratingBar1.getRating()<=0){
					Toast.makeText(baseContext, "仁爱还未评分！", Toast.LENGTH_SHORT).show();
					return;
				}
				if(ratingBar2.getRating()<=0){
					Toast.makeText(baseContext, "仁心还未评分！", Toast.LENGTH_SHORT).show();
					return;
				}
				if(ratingBar3.getRating()<=0){
					Toast.makeText(baseContext, "仁术还未评分！", Toast.LENGTH_SHORT).show();
					return;
				}
				
				// Ratings are cut to whole numbers, so 3.5 is sent as "3". The array order (three
				// ratings, then the text) is what doInBackground reads by index. Each tap creates
				// a new task.
				task = new SubmitTask();
				task.execute(new String[]{
					(int)ratingBar1.getRating()+"",(int)ratingBar2.getRating()+"",(int)ratingBar3.getRating()+"",edit.getText().toString()
				});
			}
		});
	}
	
	@Override
	public void findView() {
		findActionBar();
		actionBar.setTitle("就医评价");
		actionBar.setBackAction(new BsoftActionBar.Action() {
			@Override
			public void performAction(View view) {
		        // Hides the keyboard before leaving, so it does not stay open over the previous
		        // screen.
		        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);  
		        imm.hideSoftInputFromWindow(edit.getWindowToken(), 0);  
				back();
			}
			@Override
			public int getDrawable() {
				return R.drawable.btn_back;
			}
		});
		
		mainView = findViewById(R.id.mainView);
		name = (TextView)findViewById(R.id.name);
		orgname = (TextView)findViewById(R.id.orgname);
		time = (TextView)findViewById(R.id.time);
		ratingBar1 = (RatingBar)findViewById(R.id.ratingBar1);
		info1 = (TextView)findViewById(R.id.info1);
		ratingBar2 = (RatingBar)findViewById(R.id.ratingBar2);
		info2 = (TextView)findViewById(R.id.info2);
		ratingBar3 = (RatingBar)findViewById(R.id.ratingBar3);
		info3 = (TextView)findViewById(R.id.info3);
		edit = (EditText)findViewById(R.id.edit);
		submit = (TextView)findViewById(R.id.submit);
		header = (RoundImageView)findViewById(R.id.header);
	}
	
	/**
	 * The cast drops the fraction, so 4.5 gets the label for 4. Any value outside 0–5 falls
	 * through to an empty string.
	 */
	String getRateStr(float rate){
		switch((int)rate){
		case 0:return "";
		case 1:return "小失望";
		case 2:return "不满意";
		case 3:return "一般般";
		case 4:return "不错呦";
		case 5:return "很棒的";
		}
		return "";
	}
	
	/**
	 * Maps a star rating to its text color; higher ratings use the
	 * lower-numbered satisfied colors, anything else falls back to white.
	 */
	int getRateColor(float rate){
		// The cast drops the fraction here too, so 0.5 becomes 0, matches no case and gets white.
		switch((int)rate){
		case 1:return R.color.satisfied5;
		case 2:return R.color.satisfied4;
		case 3:return R.color.satisfied3;
		case 4:return R.color.satisfied2;
		case 5:return R.color.satisfied1;
		}
		return R.color.white;
	}
	
	/**
	 * Inner class, so it reads the activity's vo, progressDialog and loginUser directly and can
	 * finish the activity.
	 */
	private class SubmitTask extends AsyncTask<String, Void, ResultModel<NullModel>>{
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// The dialog is created only when the field is null; onPostExecute sets it back to
			// null, so each submission builds a new one.
			if (progressDialog == null) {
				progressDialog = new ProgressDialog(baseContext);
				progressDialog.message("提交中...");
			}
			progressDialog.show();
		}
		
		@Override
		protected ResultModel<NullModel> doInBackground(String... params) {
			// params[0], from ratingBar1, is sent as attitude; params[1] as effect; params[2] as
			// love; params[3] as content. "length" is always "100", and the visit's eid plus
			// loginUser's sn and id go with every request.
			return HttpApi.getInstance().parserData(NullModel.class, "auth/doctorevaluation/add",
					new BsoftNameValuePair("eid",vo.eid),
					new BsoftNameValuePair("attitude", params[0]),
					new BsoftNameValuePair("effect", params[1]),
					new BsoftNameValuePair("love", params[2]),
					new BsoftNameValuePair("content", params[3]),
					new BsoftNameValuePair("length", "100"),
					new BsoftNameValuePair("sn",loginUser.sn),  
					new BsoftNameValuePair("id",loginUser.id));
		}
		@Override
		protected void onPostExecute(ResultModel<NullModel> result) {
			super.onPostExecute(result);
			// Dismissed and cleared before the result is handled, so the next submission starts
			// with a new dialog.
			if (progressDialog != null) {
				progressDialog.dismiss();
				progressDialog = null;
			}
			// A null result is reported as a generic failure. A statue of 1 counts as success, and
			// any other value shows the result's own toast message.
			if (result != null) {
				if(result.statue == 1){
					dialog = new AlertDialog(baseContext).build(false,getDialogWidth()).message("评价成功！")
							.color(R.color.actionbar_bg).setButton("确定",new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									// Setting RESULT_OK before finish lets the calling screen know
									// the evaluation was saved.
									dialog.dismiss();
									setResult(RESULT_OK);
									finish();
								}
							});
					dialog.show();
				}else {
					result.showToast(baseContext);
				}
			} else {
				Toast.makeText(baseContext, "提交失败", Toast.LENGTH_SHORT).show();
			}
		}
	}
}
