/*
 * Turns the "type" extra into one calculator screen and computes the answer on the device when the
 * button is tapped. type indexes TITLES, LABELS1 and LABELS2 as type - 1, so it must be 1 to 4,
 * and a missing extra gives 1. A null in LABELS2 marks a one-input calculator: findView hides its
 * second row and calculate neither requires nor parses the second field.
 */
package com.dallavan.community.pub.activity.app.healthtools;

import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.app.tanklib.view.BsoftActionBar;
import com.dallavan.community.pub.R;
import com.dallavan.community.pub.activity.base.BaseActivity;
import com.dallavan.community.pub.util.DateUtil;

import java.util.Date;
import java.util.Locale;

/**
 * Health calculators computed on the device; extra "type": 1 insulin dose, 2 due date, 3 BMI,
 * 4 waist-hip ratio.
 */
public class CalculateActivity extends BaseActivity {

	static final String[] TITLES = {"胰岛素计算", "预产期自测", "体质指数", "腰臀比自测"};
	static final String[] LABELS1 = {"体重(公斤)", "末次月经日期", "身高(厘米)", "腰围(厘米)"};
	/**
	 * The insulin and due-date entries are null because those types take one input.
	 */
	static final String[] LABELS2 = {null, null, "体重(公斤)", "臀围(厘米)"};

	int type;
	EditText input1, input2;
	TextView result;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_calculate);
		type = getIntent().getIntExtra("type", 1);
		findView();
	}

	@Override
	public void findView() {
		findActionBar();
		actionBar.setTitle(TITLES[type - 1]);
		actionBar.setBackAction(new BsoftActionBar.Action() {
			@Override
			public int getDrawable() {
				return R.drawable.btn_back;
			}

			@Override
			public void performAction(View view) {
				back();
			}
		});
		input1 = (EditText) findViewById(R.id.input1);
		input2 = (EditText) findViewById(R.id.input2);
		result = (TextView) findViewById(R.id.result);
		((TextView) findViewById(R.id.label1)).setText(LABELS1[type - 1]);
		if (LABELS2[type - 1] == null) {
			findViewById(R.id.lay2).setVisibility(View.GONE);
		} else {
			((TextView) findViewById(R.id.label2)).setText(LABELS2[type - 1]);
		}
		if (type == 2) {
			// The due-date type switches the first field to date input, because calculate parses
			// it as yyyy-MM-dd rather than as a number.
			input1.setInputType(InputType.TYPE_CLASS_DATETIME | InputType.TYPE_DATETIME_VARIATION_DATE);
			input1.setHint("如 2024-01-31");
		}
		findViewById(R.id.calculate).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				calculate();
			}
		});
	}

	void calculate() {
		String text1 = input1.getText().toString().trim();
		String text2 = input2.getText().toString().trim();
		if (text1.length() == 0) {
			Toast.makeText(baseContext, "请输入" + LABELS1[type - 1], Toast.LENGTH_SHORT).show();
			return;
		}
		// The second field is only required where the type has a second label.
		if (LABELS2[type - 1] != null && text2.length() == 0) {
			Toast.makeText(baseContext, "请输入" + LABELS2[type - 1], Toast.LENGTH_SHORT).show();
			return;
		}
		if (type == 2) {
			// A text that does not match yyyy-MM-dd gives null here and only a toast follows.
			Date date = DateUtil.getDateTime("yyyy-MM-dd", text1);
			if (date == null) {
				Toast.makeText(baseContext, "日期格式应为 yyyy-MM-dd", Toast.LENGTH_SHORT).show();
				return;
			}
			// Naegele's rule: 280 days after the first day of the last period.
			result.setText("预产期：" + DateUtil.getDateTime(DateUtil.format3, date.getTime() + 280L * 24 * 3600 * 1000));
			return;
		}
		// b starts at 1 so one-input types pass the b <= 0 check unchanged.
		double a, b = 1;
		try {
			a = Double.parseDouble(text1);
			if (LABELS2[type - 1] != null)
				b = Double.parseDouble(text2);
		} catch (NumberFormatException e) {
			// A parse failure in either field sets a to 0, which the next check rejects, even if
			// the first field had parsed.
			a = 0;
		}
		if (a <= 0 || b <= 0) {
			Toast.makeText(baseContext, "请输入正确的数值", Toast.LENGTH_SHORT).show();
			return;
		}
		if (type == 1) {
			// The range is 0.4 to 0.6 units per kilogram; for 60 kg it reads 24.0 ~ 36.0.
			result.setText(String.format(Locale.CHINA, "建议每日胰岛素总量：%.1f ~ %.1f 单位\n（按每公斤体重0.4~0.6单位估算，具体用量请遵医嘱）", a * 0.4, a * 0.6));
		} else if (type == 3) {
			// a is height in centimetres and b weight in kilograms; 170 cm and 65 kg give 65 / 1.7
			// / 1.7 = 22.5.
			double bmi = b / (a / 100) / (a / 100);
			// The bands are below 18.5, 18.5 to under 24, 24 to under 28, and 28 or more, so 22.5
			// is rated 正常.
			String level = bmi < 18.5 ? "偏瘦" : bmi < 24 ? "正常" : bmi < 28 ? "超重" : "肥胖";
			result.setText(String.format(Locale.CHINA, "体质指数(BMI)：%.1f\n评估：%s（正常范围18.5~23.9）", bmi, level));
		} else {
			// Waist over hip, for example 80 / 95 = 0.84.
			double ratio = a / b;
			// Central obesity starts above 0.85 for women and 0.9 for men.
			double limit = loginUser != null && loginUser.sexcode == 2 ? 0.85 : 0.9;
			// The standard text is chosen from limit itself, so it always names the threshold that
			// was applied; 0.84 is normal under both 0.85 and 0.9.
			result.setText(String.format(Locale.CHINA, "腰臀比：%.2f\n评估：%s（标准：%s）", ratio,
					ratio > limit ? "中心性肥胖" : "正常", limit == 0.9 ? "男性不超过0.9" : "女性不超过0.85"));
		}
	}
}
