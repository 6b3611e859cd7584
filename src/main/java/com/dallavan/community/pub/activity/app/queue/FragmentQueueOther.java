/*
 * Shows a two-level department picker for the hospital given in the "QueueHosVo" argument. A
 * GetDataTask started in onCreateView posts org code, keyword and sn to "auth/pop/queuecall/dept".
 * Its result goes through showView, which builds or feeds the top-level adapter and fills the
 * child list from the first department. Choosing another top-level department refills the child
 * list, and tapping a child opens QueueFormOtherActivity with that child and the hospital. endHint
 * cancels the task, startHint restarts it if it was cancelled, and failures only show toasts.
 */
package com.dallavan.community.pub.activity.app.queue;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.app.tanklib.http.BsoftNameValuePair;
import com.app.tanklib.model.ResultModel;
import com.app.tanklib.util.AsyncTaskUtil;
import com.dallavan.community.pub.R;
import com.dallavan.community.pub.activity.adapter.queue.QueueDeptAdapter;
import com.dallavan.community.pub.activity.app.doctor.fragment.BaseFragment;
import com.dallavan.community.pub.api.HttpApi;
import com.dallavan.community.pub.model.app.queue.QueueDeptVo;
import com.dallavan.community.pub.model.app.queue.QueueHosVo;

import java.util.ArrayList;
import java.util.List;

public class FragmentQueueOther extends BaseFragment {
    private GetDataTask getDataTask;
    View mainView;
    ProgressBar emptyProgress;
    public List<QueueDeptVo> dataList = new ArrayList<>();
    ListView list_depts;
    private ListView list_sub_depts;
    /**
     * Both lists use QueueDeptAdapter and differ only in the last constructor argument; they are
     * null until the first result arrives for the current view.
     */
    QueueDeptAdapter adapter;
    QueueDeptAdapter subAdapter;
    private LayoutInflater mInflater;
    QueueHosVo hosVo;
    @Override
    public void startHint() {
        // A load that endHint cancelled starts again when the departments show.
        if (getDataTask != null && getDataTask.isCancelled()) {
            getDataTask = new GetDataTask();
            getDataTask.execute();
        }
    }

    @Override
    public void endHint() {
        AsyncTaskUtil.cancelTask(getDataTask);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mainView = inflater.inflate(R.layout.queue_hos_detail_other, container, false);
        mInflater = inflater;
        hosVo = (QueueHosVo) getArguments().getSerializable("QueueHosVo");
        findView();
        // The task starts as soon as the view exists, since showView needs both lists found by
        // findView.
        getDataTask = new GetDataTask();
        getDataTask.execute();

        return mainView;
    }

    private void findView() {
        emptyProgress = ((ProgressBar) mainView.findViewById(R.id.emptyProgress));
        list_depts = (ListView) mainView.findViewById(R.id.list_dept);
        list_sub_depts = (ListView) mainView.findViewById(R.id.list_subdept);
        // A new view (the fragment kept, e.g. in a pager) needs new adapters on its lists.
        adapter = null;
        subAdapter = null;

    }

    @Override
    public void onDestroy() {
        AsyncTaskUtil.cancelTask(getDataTask);
        super.onDestroy();
    }

    private class GetDataTask extends AsyncTask<String, Void, ResultModel<ArrayList<QueueDeptVo>>> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showLoadingView();
        }

        @Override
        protected ResultModel<ArrayList<QueueDeptVo>> doInBackground(String... params) {
            return HttpApi.getInstance().parserArray(QueueDeptVo.class, "auth/pop/queuecall/dept",
                    new BsoftNameValuePair("orgcode", hosVo.code + ""),
                    new BsoftNameValuePair("keyword", ""),
                    new BsoftNameValuePair("sn", loginUser.sn));
        }

        @Override
        protected void onPostExecute(ResultModel<ArrayList<QueueDeptVo>> result) {
            super.onPostExecute(result);
            if (result != null) {
                if (result.statue == 1) {
                    // A non-empty list reaches showView; an empty list, a server error (with its
                    // message) or a failed request only shows a toast and leaves the lists as they
                    // were.
                    if (result.list != null && result.list.size() > 0) {
                        showView(result.list);
                    } else {
                        Toast.makeText(getActivity(), "暂无科室数据", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(getActivity(), result.message, Toast.LENGTH_SHORT).show();
                }
            } else {
                //请求失败
                Toast.makeText(getActivity(), "请求失败", Toast.LENGTH_SHORT).show();
            }
        }
    }

    private void showView(List<QueueDeptVo> result) {
        // Both adapters are created on the first result for each view only. Later results go
        // through addData on the existing adapters.
        if (adapter == null) {
            adapter = new QueueDeptAdapter(getActivity(), result,2);
            list_depts.setAdapter(adapter);
            list_depts.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
                    // Tapping the already selected department does nothing; another one moves the
                    // selection and shows its children.
                    if (adapter.getCurrIndex() != position) {
                        adapter.changeState(position);
                        setSubData(adapter.getItem(position).child);
                    }
                }
            });
        } else {
            adapter.addData(result);
        }

        // Runs after every result, and the caller has already checked that the list is non-empty,
        // so index 0 exists; the child list always starts with the first department's children.
        setSubData(result.get(0).child);
    }

    private void setSubData(List<QueueDeptVo> sublist){
        // The toast only warns; the child adapter is still created or updated with this list.
        if(sublist == null || sublist.size() == 0){
            Toast.makeText(getActivity(), "该科室暂无二级科室数据", Toast.LENGTH_SHORT).show();
        }

        // The first call for a view creates the child adapter and its click listener; later calls
        // hand the new list to addData on the existing adapter.
        if(subAdapter == null){
            subAdapter = new QueueDeptAdapter(getActivity(),sublist,3);
            list_sub_depts.setAdapter(subAdapter);
            list_sub_depts.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
                    // The form screen receives the chosen child department and the hospital as
                    // extras under "QueueDeptVo" and "QueueHosVo".
                    Intent i = new Intent(getActivity(),QueueFormOtherActivity.class);
                    i.putExtra("QueueDeptVo",subAdapter.getItem(position));
                    i.putExtra("QueueHosVo",hosVo);
                    startActivity(i);
                }
            });
        }else{
            subAdapter.addData(sublist);
        }
    }
}
