/*
 * Shows the logged-in user's appointment notes in a pull-to-refresh list, one page at a time, and
 * lets a row cancel its appointment. GetDataTask fetches the page in pageNo and passes the rows to
 * the adapter's addData. It runs on first display, on a pull-down refresh and from the error
 * button. MoreTask appends the next page through addMoreData when the list footer is clicked.
 * CancelTask is started through the public cancel method, and the adapter is given this fragment.
 * All tasks share pageNo, pageSize, the adapter and the footer, and onDestroy cancels the last
 * instance of each.
 */
package com.dallavan.community.pub.activity.my.note;

import android.os.AsyncTask;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.app.tanklib.http.BsoftNameValuePair;
import com.app.tanklib.model.NullModel;
import com.app.tanklib.model.ResultModel;
import com.app.tanklib.pulltorefresh.PullToRefreshBase;
import com.app.tanklib.pulltorefresh.PullToRefreshListView;
import com.app.tanklib.util.AsyncTaskUtil;
import com.app.tanklib.view.EmptyLayout;
import com.app.tanklib.view.FooterView;
import com.dallavan.community.pub.R;
import com.dallavan.community.pub.activity.adapter.NoteAdapter;
import com.dallavan.community.pub.activity.app.doctor.fragment.BaseFragment;
import com.dallavan.community.pub.api.HttpApi;
import com.dallavan.community.pub.model.my.PubNoteVo;

import java.util.ArrayList;

public class PubAppointFragment extends BaseFragment {

    /**
     * One-based page number sent as "start". A refresh resets it to 1 and a footer click raises
     * it. A failed MoreTask lowers it again. For example, after page 1 a click makes it 2; if that
     * request fails it drops back to 1, so the next click asks for page 2 again.
     */
    int pageNo = 1;
    /**
     * Sent as "length" and also used to guess whether more rows exist: only a returned list of
     * exactly 50 keeps the footer.
     */
    int pageSize = 50;
    ArrayList<PubNoteVo> dataList;
    NoteAdapter adapter;
    ProgressBar emptyProgress;
    PullToRefreshListView mPullRefreshListView;
    ListView listView;

    FooterView footerView;
    /**
     * Each field keeps only the most recently started task of its kind, because a new start
     * overwrites it, so onDestroy can cancel only those.
     */
    GetDataTask task;
    MoreTask moreTask;
    CancelTask cancelTask;

    /**
     * Stays false until a load returns at least one row. While it is false, GetDataTask's
     * onPreExecute starts the pull-to-refresh spinner itself.
     */
    boolean firstLoad = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        mainView = inflater.inflate(
                R.layout.base_refreshlist_noactionbar_nodriver, container, false);
        return mainView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Must run before the first task, because the task's callbacks use mPullRefreshListView,
        // adapter and listView, which findView sets.
        findView();
        task = new GetDataTask();
        task.execute();
    }

    @Override
    public void startHint() {
        // Only records the flag; loading is not started here but in onActivityCreated.
        if (!isLoaded) {
            isLoaded = true;
        }
    }

    @Override
    public void endHint() {

    }

    void findView() {
        emptyProgress = (ProgressBar) mainView.findViewById(R.id.emptyProgress);
        mPullRefreshListView = (PullToRefreshListView) mainView
                .findViewById(R.id.pull_refresh_list);
        // Only pulling down refreshes; further pages come from the footer click, not from pulling
        // up.
        mPullRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        mPullRefreshListView
                .setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

                    @Override
                    public void onRefresh(
                            PullToRefreshBase<ListView> refreshView) {
                        // Update the LastUpdatedLabel
                        String label = DateUtils.formatDateTime(baseContext,
                                System.currentTimeMillis(),
                                DateUtils.FORMAT_SHOW_TIME
                                        | DateUtils.FORMAT_SHOW_DATE
                                        | DateUtils.FORMAT_ABBREV_ALL);
                        refreshView.getLoadingLayoutProxy()
                                .setLastUpdatedLabel(label);

                        // A refresh always restarts from page 1. The separate progress bar is
                        // hidden because the pull header already shows progress.
                        pageNo = 1;
                        emptyProgress.setVisibility(View.GONE);
                        task = new GetDataTask();
                        task.execute();
                    }
                });

        footerView = new FooterView(baseContext);
        footerView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // The number is raised before the request so MoreTask sends the next page;
                // MoreTask undoes this if the request fails.
                pageNo++;
                moreTask = new MoreTask();
                moreTask.execute();
            }
        });

        listView = mPullRefreshListView.getRefreshableView();
        adapter = new NoteAdapter(baseContext,this);
        listView.setAdapter(adapter);

        mEmptyLayout = new EmptyLayout(getActivity(), listView);
        // The retry path does not reset pageNo, so it reloads whatever page pageNo holds at that
        // moment.
        mEmptyLayout.setErrorButtonClickListener(mErrorClickListener);
    }

    private View.OnClickListener mErrorClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            task = new GetDataTask();
            task.execute();
        }
    };

    /**
     * The row's item is looked up in the adapter by index when the task is built on the UI thread.
     * The background request then uses that fixed item.
     */
    public void cancel(final TextView textView, int index) {
        cancelTask = new CancelTask(textView, index);
        cancelTask.execute();
    }

    private class GetDataTask extends
            AsyncTask<Void, Void, ResultModel<ArrayList<PubNoteVo>>> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Before any row has loaded, the refresh header is opened from code; after a pull-down
            // it is already showing.
            if (!firstLoad) {
                mPullRefreshListView.setRefreshing();
            }
            showLoadingView();
        }

        @Override
        protected ResultModel<ArrayList<PubNoteVo>> doInBackground(
                Void... params) {
            // MoreTask sends the same request, so the two differ only in when pageNo was changed
            // before they ran. The login fields are read on the background thread.
            return HttpApi.getInstance()
                    .parserArray(
                            PubNoteVo.class,
                            "auth/appoint/pub/notelist",
                            new BsoftNameValuePair("start", String
                                    .valueOf(pageNo)),
                            new BsoftNameValuePair("length", String
                                    .valueOf(pageSize)),
                            new BsoftNameValuePair("sn", loginUser.sn),
                            new BsoftNameValuePair("id", loginUser.id));
        }

        protected void onPostExecute(ResultModel<ArrayList<PubNoteVo>> result) {
            super.onPostExecute(result);
            if (result != null) {
                // A statue of 1 is treated as success. Any other status, or a null result, shows
                // the error view.
                if (result.statue == 1) {
                    if (result.list != null && result.list.size() > 0) {
                        adapter.addData(result.list);
                        // Only a full page suggests more rows exist, so the footer is offered only
                        // then, and a refresh first takes away the one an earlier load added.
                        listView.removeFooterView(footerView);
                        if (result.list.size() == pageSize) {
                            listView.addFooterView(footerView);
                        }
                        firstLoad = true;
                    } else {
                        // Because firstLoad stays false here, the next load opens the refresh
                        // header from code again.
                        showEmptyView();
                    }
                } else {
                    showErrorView();
                }
            } else {
                showErrorView();
            }
            // Call onRefreshComplete when the list has been refreshed.
            mPullRefreshListView.onRefreshComplete();
        }
    }

    private class MoreTask extends
            AsyncTask<Void, Void, ResultModel<ArrayList<PubNoteVo>>> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected ResultModel<ArrayList<PubNoteVo>> doInBackground(
                Void... params) {
            return HttpApi.getInstance()
                    .parserArray(
                            PubNoteVo.class,
                            "auth/appoint/pub/notelist",
                            new BsoftNameValuePair("start", String
                                    .valueOf(pageNo)),
                            new BsoftNameValuePair("length", String
                                    .valueOf(pageSize)),
                            new BsoftNameValuePair("sn", loginUser.sn),
                            new BsoftNameValuePair("id", loginUser.id));
        }

        protected void onPostExecute(ResultModel<ArrayList<PubNoteVo>> result) {
            super.onPostExecute(result);
            if (result != null) {
                if (result.statue == 1) {
                    if (result.list != null && result.list.size() > 0) {
                        adapter.addMoreData(result.list);
                        // A short page is taken as the last one, so the footer is removed. A full
                        // page keeps it for another click.
                        if (result.list.size() < pageSize) {
                            listView.removeFooterView(footerView);
                        }
                    } else {
                        // An empty page also ends paging, but pageNo keeps its raised value.
                        listView.removeFooterView(footerView);
                        Toast.makeText(baseContext, "数据为空", Toast.LENGTH_SHORT)
                                .show();
                    }
                } else {
                    // Undoes the increment from the footer click so the next click retries the
                    // same page.
                    pageNo--;
                    result.showToast(baseContext);
                }
            } else {
                pageNo--;
                Toast.makeText(baseContext, "加载失败", Toast.LENGTH_SHORT).show();
            }
        }
    }

    private class CancelTask extends AsyncTask<Void, Void, ResultModel<NullModel>> {
        TextView textView;

        PubNoteVo item;

        public CancelTask(TextView textView, int index) {
            this.textView = textView;
            this.item = adapter.getItem(index);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Gives feedback while the request runs. Both failure branches put the original button
            // text back.
            textView.setText("取消中...");
        }

        @Override
        protected ResultModel<NullModel> doInBackground(Void... params) {
            // The request is built only from the item captured at construction; its orgcode is
            // sent under the name "hospitalid".
            return HttpApi.getInstance()
                    .parserData(
                            NullModel.class,
                            "auth/appoint/pub/cancel",
                            new BsoftNameValuePair("nid", String.valueOf(item.id)),
                            new BsoftNameValuePair("workid", item.workid),
                            new BsoftNameValuePair("idcard", item.idcard),
                            new BsoftNameValuePair("cardtype", item.cardtype),
                            new BsoftNameValuePair("hospitalid", item.orgcode),
                            new BsoftNameValuePair("seqcode", item.seqcode),
                            new BsoftNameValuePair("sn", loginUser.sn),
                            new BsoftNameValuePair("id", loginUser.id));
        }

        protected void onPostExecute(ResultModel<NullModel> result) {
            super.onPostExecute(result);
            if (result != null) {
                if (result.statue == 1) {
                    textView.setText("已取消");
                    textView.setTextColor(getResources().getColor(R.color.gray_text));
                    textView.setBackgroundResource(R.color.transparent);
                    // Removing the listener stops the same row from sending a second cancel
                    // request.
                    textView.setOnClickListener(null);
                    // Marks the cancelled item itself as well, so it keeps its state beyond this
                    // TextView.
                    item.appointstatus = 3;
                } else {
                    result.showToast(baseContext);
                    textView.setText("取消预约");
                }
            } else {
                Toast.makeText(baseContext, "加载失败", Toast.LENGTH_SHORT).show();
                textView.setText("取消预约");
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Each field may still be null if that kind of task never ran. Each is passed to
        // AsyncTaskUtil as it is.
        AsyncTaskUtil.cancelTask(task);
        AsyncTaskUtil.cancelTask(moreTask);
        AsyncTaskUtil.cancelTask(cancelTask);
    }
}
