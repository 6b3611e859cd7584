/*
 * Shows a doctor's introduction inside DoctorHomeActivity, taking the doctor from the host
 * activity or fetching it over HTTP and storing it back there. Loading starts in onActivityCreated
 * when the host's index is 0, and otherwise on the first startHint call. GetDataTask sends did, id
 * and sn to auth/doctor/detail, hands the result to the activity and then calls setClick to render
 * it. Any running task is cancelled in onDestroy.
 */
package com.dallavan.community.pub.activity.app.doctor.fragment;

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
import com.dallavan.community.pub.activity.app.doctor.DoctorHomeActivity;
import com.dallavan.community.pub.api.HttpApi;
import com.dallavan.community.pub.model.DoctorVo;

/**
 * 医生主页-->医生简介
 */

public class InfoFragment extends BaseFragment {
    TextView introduce;
    /**
     * Holds the last started fetch so onDestroy can cancel it; it stays null when the doctor was
     * already on the activity.
     */
    GetDataTask task;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        mainView = inflater.inflate(R.layout.doc_info, container, false);
        return mainView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // This must run before either branch, since both setClick and GetDataTask's onPreExecute
        // write to introduce.
        findView();
        // Only index 0 loads here; any other index waits for startHint.
        if (((DoctorHomeActivity)getActivity()).index == 0) {
            if(((DoctorHomeActivity)getActivity()).getDoctor() == null){
                task = new GetDataTask();
                task.execute();
            }else {
                setClick();
            }
        }
    }

    private class GetDataTask extends AsyncTask<Void, Void, ResultModel<DoctorVo>> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            introduce.setText("加载医生数据中...");
        }

        @Override
        protected ResultModel<DoctorVo> doInBackground(Void... params) {
            // Runs off the main thread; did comes from the host activity, while id and sn come
            // from loginUser.
            return HttpApi.getInstance().parserData(DoctorVo.class, "auth/doctor/detail",
                    new BsoftNameValuePair("did", String.valueOf(((DoctorHomeActivity)getActivity()).getDoctorId())),
                    new BsoftNameValuePair("id", loginUser.id),
                    new BsoftNameValuePair("sn", loginUser.sn));
        }

        @Override
        protected void onPostExecute(ResultModel<DoctorVo> result) {
            super.onPostExecute(result);
            // Each failure case (null result, statue other than 1, or missing data) leaves the
            // failure text in introduce; only a non-1 statue shows the server's own toast.
            if (result != null) {
                if (result.statue == 1) {
                    if (result.data != null) {
                        ((DoctorHomeActivity)getActivity()).setDoctor(result.data);
                        setClick();
                    } else {
                        Toast.makeText(baseContext, "数据为空", Toast.LENGTH_SHORT).show();
                        introduce.setText("加载失败");
                    }
                } else {
                    result.showToast(baseContext);
                    introduce.setText("加载失败");
                }
            } else {
                Toast.makeText(baseContext, "加载失败", Toast.LENGTH_SHORT).show();
                introduce.setText("加载失败");
            }
        }
    }

    @Override
    public void startHint() {
        // isLoaded becomes true on the first call whatever the index, so later calls do nothing
        // even if the fetch failed; for index 0 the load already ran in onActivityCreated.
        if (!isLoaded) {
            if (((DoctorHomeActivity)getActivity()).index != 0) {
                if(((DoctorHomeActivity)getActivity()).getDoctor() == null){
                    task = new GetDataTask();
                    task.execute();
                }else {
                    setClick();
                }
            }
            isLoaded = true;
        }
    }

    @Override
    public void endHint() {
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops a running fetch when the fragment goes away; task is still null here if no fetch
        // was started.
        AsyncTaskUtil.cancelTask(task);
    }

    void findView() {
        introduce = (TextView) mainView.findViewById(R.id.introduce);
    }

    void setClick() {
        // Requires getDoctor() to be non-null. Both callers check this, or reach here only after
        // setDoctor. A missing introduction shows a placeholder instead of reaching Html.fromHtml.
        String text = ((DoctorHomeActivity)getActivity()).getDoctor().introduce;
        introduce.setText(StringUtil.isEmpty(text) ? "暂无" : Html.fromHtml(text));
    }


}
