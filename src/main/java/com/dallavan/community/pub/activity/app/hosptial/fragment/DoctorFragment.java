/*
 * Loads the hospital's departments, then each department's doctors, on a background thread, merges
 * them into DeptDoctorVo groups and shows them in an ExpandableListView with every group open. The
 * hospital id comes from the host HosptialHomeTabActivity, so this fragment relies on that
 * activity. The LoadViewHelper wraps the list to show loading, empty and error states, and a tap
 * on it starts a fresh load.
 */
package com.dallavan.community.pub.activity.app.hosptial.fragment;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;

import com.app.tanklib.bitmap.IndexUrlCache;
import com.app.tanklib.http.BsoftNameValuePair;
import com.app.tanklib.model.ResultModel;
import com.app.tanklib.util.AsyncTaskUtil;
import com.app.tanklib.view.loading.LoadViewHelper;
import com.dallavan.community.pub.R;
import com.dallavan.community.pub.activity.adapter.DoctorDeptAdapter;
import com.dallavan.community.pub.activity.app.doctor.fragment.BaseFragment;
import com.dallavan.community.pub.activity.app.hosptial.HosptialHomeTabActivity;
import com.dallavan.community.pub.api.HttpApi;
import com.dallavan.community.pub.model.DeptDoctorVo;
import com.dallavan.community.pub.model.DeptModelVo;
import com.dallavan.community.pub.model.DoctorVo;
import com.dallavan.community.pub.model.app.PubDeptVo;

import java.util.ArrayList;

/**
 * 医院主页-->医生：按科室分组的本院医生（auth/hos/list/dept，再逐科室 auth/appoint/pub/doctorslistbyid），
 * 点击医生进入医生主页
 */
public class DoctorFragment extends BaseFragment {
	ExpandableListView listView;
	/**
	 * The last started load, cancelled in onDestroy.
	 */
	GetDataTask task;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mainView = inflater.inflate(R.layout.hos_doclist, container, false);
		return mainView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		urlMap = new IndexUrlCache(100);
		listView = (ExpandableListView) mainView.findViewById(R.id.listView);
		viewHelper = new LoadViewHelper(listView);
		viewHelper.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A retry needs a new task, because an AsyncTask instance executes only once.
				task = new GetDataTask();
				task.execute();
			}
		});
		task = new GetDataTask();
		task.execute();
	}

	@Override
	public void startHint() {
	}

	@Override
	public void endHint() {
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		AsyncTaskUtil.cancelTask(task);
	}

	private class GetDataTask extends AsyncTask<Void, Void, ResultModel<ArrayList<DeptDoctorVo>>> {
		String hosId;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Read on the UI thread before doInBackground starts; hosted by any other activity,
			// this cast throws.
			hosId = ((HosptialHomeTabActivity) getActivity()).getHosId();
			showLoadingView();
		}

		@Override
		protected ResultModel<ArrayList<DeptDoctorVo>> doInBackground(Void... params) {
			ResultModel<ArrayList<PubDeptVo>> depts = HttpApi.getInstance().parserArray(PubDeptVo.class, "auth/hos/list/dept",
					new BsoftNameValuePair("oid", hosId),
					new BsoftNameValuePair("id", loginUser.id),
					new BsoftNameValuePair("sn", loginUser.sn));
			// The result takes the department call's status and message, so a failure there
			// returns with no list.
			ResultModel<ArrayList<DeptDoctorVo>> result = new ResultModel<ArrayList<DeptDoctorVo>>();
			result.statue = depts.statue;
			result.message = depts.message;
			// A success with a null department list reaches onPostExecute with a null list and
			// shows the empty view.
			if (depts.statue != 1 || depts.list == null) {
				return result;
			}
			result.list = new ArrayList<DeptDoctorVo>();
			for (PubDeptVo group : depts.list) {
				// One request per department, made one after another; three groups of four
				// departments cost 1 + 12 requests.
				for (DeptModelVo dept : group.list) {
					ResultModel<ArrayList<DoctorVo>> docs = HttpApi.getInstance().parserArray(DoctorVo.class,
							"auth/appoint/pub/doctorslistbyid",
							new BsoftNameValuePair("orgid", dept.orgid),
							new BsoftNameValuePair("deptid", dept.id),
							new BsoftNameValuePair("deptcode", dept.code),
							new BsoftNameValuePair("id", loginUser.id),
							new BsoftNameValuePair("sn", loginUser.sn));
					// The first failing department ends the whole load with its status, so
					// onPostExecute shows the error view even though earlier groups were already
					// collected.
					if (docs.statue != 1) {
						result.statue = docs.statue;
						result.message = docs.message;
						return result;
					}
					// Departments without doctors are left out, so a group position always has at
					// least one child.
					if (docs.list != null && docs.list.size() > 0) {
						DeptDoctorVo vo = new DeptDoctorVo();
						vo.title = dept.title;
						vo.list = docs.list;
						result.list.add(vo);
					}
				}
			}
			return result;
		}

		@Override
		protected void onPostExecute(ResultModel<ArrayList<DeptDoctorVo>> result) {
			super.onPostExecute(result);
			if (result.statue == 1) {
				if (result.list != null && result.list.size() > 0) {
					viewHelper.restore();
					listView.setAdapter(new DoctorDeptAdapter(baseContext, DoctorFragment.this, result.list));
					// Every group is opened, so all doctors show without tapping a department.
					for (int i = 0; i < result.list.size(); i++) {
						listView.expandGroup(i);
					}
				} else {
					showEmptyView();
				}
			} else {
				// Any non-success status shows the error view without the server's message.
				showErrorView();
			}
		}
	}
}
