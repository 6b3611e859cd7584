/*
 * Shows the summary and advice text of a physical exam record. The record comes from the hosting
 * PhysicalDetailActivity. When the activity is created, a GetDataTask posts that record's id with
 * the login user's id and sn to "auth/physical/sum" and fills two text views. A tap on the load
 * view starts the request again, and onDestroy cancels whichever task is current.
 */
package com.dallavan.community.pub.activity.app.physical;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.app.tanklib.http.BsoftNameValuePair;
import com.app.tanklib.model.ResultModel;
import com.app.tanklib.util.AsyncTaskUtil;
import com.app.tanklib.view.loading.LoadViewHelper;
import com.dallavan.community.pub.R;
import com.dallavan.community.pub.activity.app.doctor.fragment.BaseFragment;
import com.dallavan.community.pub.api.HttpApi;
import com.dallavan.community.pub.model.app.physical.PhysicalSum;

public class PhysicalSumFragment extends BaseFragment {
    /**
     * The latest task is kept here, and each retry replaces it, so onDestroy cancels only the most
     * recent request.
     */
    GetDataTask getDataTask;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mainView = inflater.inflate(R.layout.physical_sum, container,false);
        return mainView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // findView must run before the task starts, because the task's result handling calls
        // viewHelper.restore().
        findView();
        getDataTask = new GetDataTask();
        getDataTask.execute();
    }

    void findView() {
        viewHelper = new LoadViewHelper(mainView.findViewById(R.id.loadLay));
        // A tap on the load view (shown on empty or failed results) starts a fresh request with
        // the same parameters.
        viewHelper.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getDataTask = new GetDataTask();
                getDataTask.execute();
            }
        });
    }

    @Override
    public void startHint() {
        // Only marks the fragment as loaded; the data request is started from onActivityCreated,
        // not here.
        if(!isLoaded){
            isLoaded = true;
        }
    }

    @Override
    public void endHint() {

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        AsyncTaskUtil.cancelTask(getDataTask);
    }

    private class GetDataTask extends AsyncTask<Void,Void,ResultModel<PhysicalSum>> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showLoadingView();
        }

        @Override
        protected ResultModel<PhysicalSum> doInBackground(Void... params) {
            // Runs off the main thread and casts getActivity() to PhysicalDetailActivity, so this
            // fragment only works inside that activity, whose getRecord() must hold the record to
            // look up.
            return HttpApi.getInstance().parserData(PhysicalSum.class,"auth/physical/sum",
                    new BsoftNameValuePair("recordId",((PhysicalDetailActivity)getActivity()).getRecord().recordId),
                    new BsoftNameValuePair("id",loginUser.id),
                    new BsoftNameValuePair("sn",loginUser.sn));
        }

        @Override
        protected void onPostExecute(ResultModel<PhysicalSum> result) {
            super.onPostExecute(result);
            // Only a non-null result with statue 1 and non-null data fills the texts; a failed
            // request, a server error or missing data all show the empty view.
            if (result != null) {
                if (result.statue == 1) {
                    if (result.data != null) {
                        viewHelper.restore();
                        ((TextView)mainView.findViewById(R.id.sumup)).setText(result.data.sumup);
                        ((TextView)mainView.findViewById(R.id.advice)).setText(result.data.advice);
                    } else {
                        //数据为空
                        showEmptyView();
                    }
                } else {
                    //服务报错
                    showEmptyView();
                }
            } else {
                //请求失败
                showEmptyView();
            }
        }
    }
}
