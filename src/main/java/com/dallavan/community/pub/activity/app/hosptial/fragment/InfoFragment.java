/*
 * Shows the introduction of the hospital held by the host HosptialHomeTabActivity, which acts as
 * shared state for this fragment. After the view exists, the fragment checks getHosVo on the host.
 * If it is null, GetDataTask requests "auth/hos/detail" with the host's getHosId as oid, stores
 * the result back through setHosVo and renders it with setClick. Otherwise the fragment renders at
 * once. The code casts getActivity(), so it must be attached to that activity type.
 */
package com.dallavan.community.pub.activity.app.hosptial.fragment;

import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.app.tanklib.http.BsoftNameValuePair;
import com.app.tanklib.model.ResultModel;
import com.app.tanklib.util.AsyncTaskUtil;
import com.app.tanklib.util.StringUtil;
import com.dallavan.community.pub.R;
import com.dallavan.community.pub.activity.app.doctor.fragment.BaseFragment;
import com.dallavan.community.pub.activity.app.hosptial.HosptialHomeTabActivity;
import com.dallavan.community.pub.api.HttpApi;
import com.dallavan.community.pub.model.my.HosVo;

public class InfoFragment extends BaseFragment {
	TextView introduce;
	GetDataTask task;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Kept in mainView because findView looks up the text view inside this layout, not in the
		// activity.
		mainView = inflater.inflate(R.layout.hos_info, container, false);
		return mainView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Runs before the task starts, because onPreExecute writes loading text into introduce.
		findView();
		// A vo already stored on the host, for example by an earlier instance of this fragment,
		// skips the network request.
		if (((HosptialHomeTabActivity) getActivity()).getHosVo() == null) {
			task = new GetDataTask();
			task.execute();
		} else {
			setClick();
		}
	}

	@Override
	public void startHint() {
		// Only records that the tab was shown. No loading is triggered from here.
		if (!isLoaded) {
			isLoaded = true;
		}
	}

	@Override
	public void endHint() {
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// task is null when the host already had the vo, so cancelTask may receive null here.
		AsyncTaskUtil.cancelTask(task);
	}

	void findView() {
		introduce = (TextView) mainView.findViewById(R.id.introduce);
	}

	void setClick() {
		// Reads the vo back from the host activity, so setHosVo must have stored a non-null value
		// first. A missing introduction shows a placeholder instead of reaching Html.fromHtml.
		String text = ((HosptialHomeTabActivity) getActivity()).getHosVo().introduce;
		introduce.setText(StringUtil.isEmpty(text) ? "暂无" : Html.fromHtml(text));
	}

	/**
	 * On failure, leaves the host's vo null, so the next onActivityCreated requests the data
	 * again.
	 */
	private class GetDataTask extends
			AsyncTask<Void, Void, ResultModel<HosVo>> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			introduce.setText("加载医院数据中...");
		}

		@Override
		protected ResultModel<HosVo> doInBackground(Void... params) {
			// The oid is read from the host when the background work runs, so the host must still
			// be attached at that point.
			return HttpApi.getInstance().parserData(HosVo.class,
					"auth/hos/detail",
					new BsoftNameValuePair("oid", String.valueOf(((HosptialHomeTabActivity) getActivity()).getHosId())),
					new BsoftNameValuePair("id", loginUser.id),
					new BsoftNameValuePair("sn", loginUser.sn));
		}

		@Override
		protected void onPostExecute(ResultModel<HosVo> result) {
			super.onPostExecute(result);
			if (result != null) {
				if (result.statue == 1) {
					if (result.data != null) {
						((HosptialHomeTabActivity) getActivity()).setHosVo(result.data);
						setClick();
					} else {
						Toast.makeText(baseContext, "数据为空", Toast.LENGTH_SHORT)
								.show();
						introduce.setText("加载失败");
					}
				} else {
					result.showToast(baseContext);
					introduce.setText("加载失败");
				}
			} else {
				// A null result gets a toast of its own, while a non-success statue relies on the
				// result's showToast.
				Toast.makeText(baseContext, "加载失败", Toast.LENGTH_SHORT).show();
				introduce.setText("加载失败");
			}
		}
	}
}
