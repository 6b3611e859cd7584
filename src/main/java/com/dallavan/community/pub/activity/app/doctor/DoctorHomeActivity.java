/*
 * Shows a doctor's home page. The header with picture, name and title, hospital and department,
 * and specialty comes from "vo", and InfoFragment fills R.id.content below it. setView draws the
 * header from the doctor field. setDoctor replaces that record and redraws the header, while
 * getDoctor and getDoctorId read it for other code.
 */
package com.dallavan.community.pub.activity.app.doctor;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.app.tanklib.bitmap.view.RoundImageView;
import com.app.tanklib.util.StringUtil;
import com.app.tanklib.view.BsoftActionBar;
import com.dallavan.community.pub.R;
import com.dallavan.community.pub.activity.app.doctor.fragment.InfoFragment;
import com.dallavan.community.pub.activity.base.BaseActivity;
import com.dallavan.community.pub.api.HttpApi;
import com.dallavan.community.pub.model.DoctorVo;

/**
 * 医生主页："vo" 为医生；页头显示医生信息，下方为医生简介（InfoFragment，首个也是唯一的页签 index 0）
 */
public class DoctorHomeActivity extends BaseActivity {
	public int index = 0;
	DoctorVo doctor;
	RoundImageView header;
	TextView name, orgname, expert;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.doctor_home);
		// "vo" is required: setView and getDoctorId read its fields without a null check.
		doctor = (DoctorVo) getIntent().getSerializableExtra("vo");
		findView();
		setView();
		// The fragment is added only on a fresh start. After recreation the FragmentManager
		// restores the existing InfoFragment, and adding another would stack a second copy.
		if (savedInstanceState == null) {
			getSupportFragmentManager().beginTransaction().add(R.id.content, new InfoFragment()).commit();
		}
	}

	@Override
	public void findView() {
		findActionBar();
		actionBar.setTitle("医生主页");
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
		header = (RoundImageView) findViewById(R.id.header);
		name = (TextView) findViewById(R.id.name);
		orgname = (TextView) findViewById(R.id.orgname);
		expert = (TextView) findViewById(R.id.expert);
	}

	void setView() {
		if (!StringUtil.isEmpty(doctor.header)) {
			header.setImageUrl(HttpApi.getImageUrl(doctor.header, 2), 2, HttpApi.getDefaultDoctorHeader(doctor.sexcode));
		} else {
			header.setImageResource(HttpApi.getDefaultDoctorHeader(doctor.sexcode));
		}
		// An empty title shows just the name. Otherwise a name A with title B shows "A(B)".
		name.setText(StringUtil.isEmpty(doctor.professionaltitle) ? doctor.name : doctor.name + "(" + doctor.professionaltitle + ")");
		// The hospital and department are joined by three spaces only when a hospital is present.
		// An empty hospital with department D shows just "D".
		orgname.setText((StringUtil.isEmpty(doctor.orgname) ? "" : doctor.orgname + "   ")
				+ (StringUtil.isEmpty(doctor.deptname) ? "" : doctor.deptname));
		expert.setText("擅长:" + (StringUtil.isEmpty(doctor.expert) ? "" : doctor.expert));
	}

	public DoctorVo getDoctor() {
		return doctor;
	}

	public void setDoctor(DoctorVo doctor) {
		this.doctor = doctor;
		setView();
	}

	public String getDoctorId() {
		return doctor.id;
	}
}
