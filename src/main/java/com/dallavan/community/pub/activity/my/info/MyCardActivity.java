/*
 * Shows the card list handed in by the caller and lets the user bind a card from the number field
 * and radio group, or unbind one by long press. Both paths go through save(), which starts a
 * SaveTask. The task builds a changed copy of the list and posts the whole copy to the server.
 * Only after a successful reply does it replace cards, refresh the adapter and send a broadcast,
 * so a failed request leaves the screen as it was.
 */
package com.dallavan.community.pub.activity.my.info;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.app.tanklib.http.BsoftNameValuePair;
import com.app.tanklib.model.NullModel;
import com.app.tanklib.model.ResultModel;
import com.app.tanklib.util.AsyncTaskUtil;
import com.app.tanklib.util.StringUtil;
import com.app.tanklib.view.BsoftActionBar;
import com.dallavan.community.pub.R;
import com.dallavan.community.pub.activity.adapter.m.BaseAdapter;
import com.dallavan.community.pub.activity.adapter.m.ViewHolder;
import com.dallavan.community.pub.activity.base.BaseActivity;
import com.dallavan.community.pub.api.HttpApi;
import com.dallavan.community.pub.model.my.MyCardVo;

import java.util.ArrayList;

/**
 * The user's bound cards ("datas"): binds a new one or unbinds one (long press), saving the whole
 * list through auth/ainfo/modify. Answers by the my.info broadcast (index 7) for a new card and by
 * my.card.del for an unbound one.
 */
public class MyCardActivity extends BaseActivity {
	/**
	 * The list on screen and the base every SaveTask copies from; it is replaced only in
	 * onPostExecute, after the server accepts a change.
	 */
	ArrayList<MyCardVo> cards;
	BaseAdapter<MyCardVo> adapter;
	RadioGroup rgType;
	EditText etNo;
	SaveTask task;

	@Override
	@SuppressWarnings("unchecked")
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_card);
		// A missing extra gives an empty list, so neither the adapter nor the copy in SaveTask
		// ever sees null.
		cards = (ArrayList<MyCardVo>) getIntent().getSerializableExtra("datas");
		if (cards == null) {
			cards = new ArrayList<MyCardVo>();
		}
		findView();
	}

	@Override
	public void findView() {
		findActionBar();
		actionBar.setTitle("我的卡");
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
		// Each row shows the card name on the first line and the number on the second, using the
		// built-in two-line layout.
		adapter = new BaseAdapter<MyCardVo>(baseContext, android.R.layout.simple_list_item_2) {
			@Override
			public void initItemView(int position, View convertView, ViewGroup parent) {
				MyCardVo vo = getItem(position);
				((TextView) ViewHolder.get(convertView, android.R.id.text1)).setText(vo.cardname);
				((TextView) ViewHolder.get(convertView, android.R.id.text2)).setText(vo.cardno);
			}
		};
		adapter.set(cards);
		ListView listView = (ListView) findViewById(R.id.listView);
		listView.setAdapter(adapter);
		listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
				new AlertDialog.Builder(baseContext).setMessage("确定要解绑该卡吗？")
						.setPositiveButton("解绑", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								// position is the row index in cards at the time of the press;
								// SaveTask removes that index from its copy.
								save(null, position);
							}
						}).setNegativeButton("取消", null).show();
				return true;
			}
		});
		rgType = (RadioGroup) findViewById(R.id.rg_type);
		etNo = (EditText) findViewById(R.id.et_no);
		findViewById(R.id.btn_bind).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String no = etNo.getText().toString().trim();
				if (StringUtil.isEmpty(no)) {
					Toast.makeText(baseContext, "请输入卡号", Toast.LENGTH_SHORT).show();
					return;
				}
				// The card type is the checked button's place in the group plus one, so the second
				// button gives "2"; the button's label becomes the card name.
				RadioButton type = (RadioButton) findViewById(rgType.getCheckedRadioButtonId());
				MyCardVo vo = new MyCardVo();
				// The id is "c" plus the current time in milliseconds, which keeps cards bound at
				// different moments apart.
				vo.id = "c" + System.currentTimeMillis();
				vo.cardtype = String.valueOf(rgType.indexOfChild(type) + 1);
				vo.cardname = type.getText().toString();
				vo.cardno = no;
				save(vo, -1);
			}
		});
	}

	/** Binds vo (first in the list), or unbinds the card at position. */
	void save(MyCardVo vo, int position) {
		// Any earlier save is cancelled before the next one starts, so only the latest change is
		// posted.
		AsyncTaskUtil.cancelTask(task);
		task = new SaveTask(vo, position);
		task.execute();
	}

	class SaveTask extends AsyncTask<Void, Void, ResultModel<NullModel>> {
		MyCardVo vo;
		int position;
		ArrayList<MyCardVo> list;

		SaveTask(MyCardVo vo, int position) {
			this.vo = vo;
			this.position = position;
			// The task works on a copy, so cards stays untouched if the request fails; a new card
			// goes to the front, and an unbind drops the pressed index.
			list = new ArrayList<MyCardVo>(cards);
			if (vo != null) {
				list.add(0, vo);
			} else {
				list.remove(position);
			}
		}

		@Override
		protected void onPreExecute() {
			actionBar.startTitleRefresh();
		}

		@Override
		protected ResultModel<NullModel> doInBackground(Void... params) {
			// The server receives the full list as JSON under "cards", not just the changed entry.
			return HttpApi.getInstance().parserData(NullModel.class, "auth/ainfo/modify",
					new BsoftNameValuePair("cards", JSON.toJSONString(list)),
					new BsoftNameValuePair("id", loginUser.id),
					new BsoftNameValuePair("sn", loginUser.sn));
		}

		@Override
		protected void onPostExecute(ResultModel<NullModel> result) {
			actionBar.endTitleRefresh();
			if (result.statue != 1) {
				result.showToast(baseContext);
				return;
			}
			// The copy becomes the list only now, after statue 1; any other status has already
			// shown the server's message and returned.
			cards = list;
			adapter.set(cards);
			adapter.notifyDataSetChanged();
			Intent intent;
			if (vo != null) {
				etNo.setText("");
				Toast.makeText(baseContext, "绑定成功", Toast.LENGTH_SHORT).show();
				intent = new Intent("com.dallavan.community.pub.my.info");
				intent.putExtra("index", 7);
				intent.putExtra("vo", vo);
				// The count is taken after adding, so a user who had two cards sees "已绑定3个".
				intent.putExtra("value", "已绑定" + cards.size() + "个");
			} else {
				Toast.makeText(baseContext, "解绑成功", Toast.LENGTH_SHORT).show();
				intent = new Intent("com.dallavan.community.pub.my.card.del");
				// Listeners read the removed row's index under the key "postion".
				intent.putExtra("postion", position);
			}
			sendBroadcast(intent);
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// A save still running is cancelled when the screen goes away.
		AsyncTaskUtil.cancelTask(task);
	}
}
