/*
 * Lists the login user's own queue entries at one hospital, a page at a time, with pull-to-refresh
 * and load-more. onCreateView reads the hospital from the "QueueHosVo" argument, binds the adapter
 * to the fragment's dataList and calls loadData(false). Each GetDataTask posts org code, id card,
 * start, length and sn to "auth/pop/queuecall/user". Its result either replaces the rows (refresh)
 * or appends them (load-more) and tells loadMoreContainer whether another page exists. The page
 * counter start is shared by onRefresh, onLoadMore and the failure paths, and the host activity
 * must be a QueueOfHosActivity, whose stopRefresh ends every result.
 */
package com.dallavan.community.pub.activity.app.queue;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.app.tanklib.http.BsoftNameValuePair;
import com.app.tanklib.model.ResultModel;
import com.app.tanklib.searchbox.SearchAdapter;
import com.app.tanklib.util.AsyncTaskUtil;
import com.app.tanklib.util.StringUtil;
import com.dallavan.community.pub.R;
import com.dallavan.community.pub.activity.base.BaseFrameFragment;
import com.dallavan.community.pub.api.HttpApi;
import com.dallavan.community.pub.model.app.queue.QueueHosVo;
import com.dallavan.community.pub.model.app.queue.QueueVo;
import com.dallavan.community.pub.util.DateUtil;

import java.util.ArrayList;
import java.util.List;

public class FragmentQueueMy extends BaseFrameFragment {
    GetDataTask getDataTask;
    View mainView;
    QueueMyAdapter adapter;
    ListView listView;
    /**
     * The same list object is handed to the adapter in findView, so adapter.clear and addData
     * change this list too.
     */
    public List<QueueVo> dataList = new ArrayList<>();
    LayoutInflater mInflater;
    ProgressBar emptyProgress;
    QueueHosVo hosVo;
    /**
     * Copied from the last non-empty page; false after the error listener resets paging.
     */
    boolean hasNext;

    @Override
    public void startHint() {
    }

    @Override
    public void endHint() {
        // A cancelled AsyncTask never reaches onPostExecute, so the flag is cleared here;
        // otherwise loadData would refuse every later request.
        AsyncTaskUtil.cancelTask(getDataTask);
        isLoadingData = false;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mainView = inflater.inflate(R.layout.base_ultralist_searchbar_nodriver, container, false);
        mInflater = inflater;
        // The caller must put a QueueHosVo under "QueueHosVo", since doInBackground reads
        // hosVo.code.
        hosVo = (QueueHosVo) getArguments().getSerializable("QueueHosVo");
        findView();
        loadData(false);
        return mainView;
    }

    private void findView() {
        initPtrFrameLayout(mainView);
        adapter = new QueueMyAdapter(getActivity(), dataList);
        emptyProgress = (ProgressBar) mainView.findViewById(R.id.emptyProgress);
        listView = (ListView) mainView.findViewById(R.id.listView);
        listView.setAdapter(adapter);
    }

    /**
     * Page counter sent as "start": it moves by one per load-more, not by length, e.g. the third
     * page sends start 3 with length 20.
     */
    int start = 1;
    int length = 20;

    private boolean isLoadingData;

    public void loadData(boolean isLoadMore) {
        // A new task starts when no load is running, or whenever isCreated is false; any previous
        // task is cancelled first, so only one request is live.
        if (!isCreated || !isLoadingData) {
            AsyncTaskUtil.cancelTask(getDataTask);
            getDataTask = new GetDataTask(isLoadMore);
            getDataTask.execute();
        }
    }

    @Override
    public void onDestroy() {
        AsyncTaskUtil.cancelTask(getDataTask);
        super.onDestroy();
    }

    private class GetDataTask extends AsyncTask<Void, Void, ResultModel<ArrayList<QueueVo>>> {
        boolean isLoadMore;

        public GetDataTask() {
        }

        public GetDataTask(boolean isLoadMore) {
            this.isLoadMore = isLoadMore;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // isLoadingData is set here and cleared in onPostExecute (or by endHint, which
            // cancels the task), which is what loadData checks.
            isLoadingData = true;
            showLoadingView();
        }

        @Override
        protected ResultModel<ArrayList<QueueVo>> doInBackground(Void... params) {
            return HttpApi.getInstance().parserArray(QueueVo.class, "auth/pop/queuecall/user",
                    new BsoftNameValuePair("orgcode", "" + hosVo.code),
                    new BsoftNameValuePair("idcard", loginUser.idcard),
                    new BsoftNameValuePair("start", "" + start),
                    new BsoftNameValuePair("length", "" + length),
                    new BsoftNameValuePair("sn", loginUser.sn)
            );
        }

        @Override
        protected void onPostExecute(ResultModel<ArrayList<QueueVo>> result) {
            super.onPostExecute(result);
            isLoadingData = false;
            // The pull-to-refresh frame is told to stop on every result, failures included.
            frame.refreshComplete();

            if (result != null) {
                if (result.statue == 1) {
                    // An empty first page shows the empty view; an empty later page ends load-more
                    // with no further pages.
                    if (result == null || result.list == null || result.list.size() <= 0) {
                        if (!isLoadMore) {
                            showEmptyView();
                        } else {
                            loadMoreContainer.loadMoreFinish(true, false);
                        }
                    } else {
                        viewHelper.restore();
                        if (!isLoadMore) {
                            // A refresh drops the old rows before adding; a load-more keeps them
                            // and appends.
                            adapter.clear();
                        }
                        adapter.addData(result.list);

                        hasNext = result.hasnextpage;
                        // The server's hasnextpage decides whether load-more stays enabled.
                        loadMoreContainer.loadMoreFinish(false, hasNext);
                    }
                } else {
                    if (!isLoadMore) {
                        showErrorView(result.message);
                    } else {
                        // Undoes the increment made in onLoadMore, so the next load-more asks for
                        // the same page again, e.g. start goes 2 to 3, the request fails, start
                        // returns to 2, and the retry sends 3 again.
                        start--;
                        loadMoreContainer.loadMoreError(0, "加载失败");
                    }
                }
            } else {//请求失败
                if (!isLoadMore) {
                    showErrorView();
                } else {
                    // The same rollback applies when the request returned no result at all.
                    start--;
                    loadMoreContainer.loadMoreError(0, "加载失败");
                }
            }

            ((QueueOfHosActivity) getActivity()).stopRefresh();
        }
    }

    /**
     * Resets paging to the first page and reloads it as a refresh.
     */
    private View.OnClickListener mErrorClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            start = 1;
            hasNext = false;
            loadData(false);
        }
    };

    /**
     * Row adapter over the shared dataList; getView reuses row views through a ViewHolder kept in
     * the view's tag.
     */
    public class QueueMyAdapter extends SearchAdapter {

        public Context context;
        public List<QueueVo> data;

        public QueueMyAdapter(Context context, List<QueueVo> data) {
            this.context = context;
            this.data = data;
        }

        public void addData(List<QueueVo> list) {
            if (list != null && list.size() > 0) {
                data.addAll(list);
            }
            // notifyDataSetChanged runs even when the list is null or empty, so the view is
            // redrawn either way.
            notifyDataSetChanged();
        }

        public void addData(QueueVo vo) {
            data.add(vo);
            notifyDataSetChanged();
        }

        public void remove(int index) {
            data.remove(index);
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return data.size();
        }

        @Override
        public QueueVo getItem(int position) {
            return data.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = LayoutInflater.from(context).inflate(R.layout.queue_my_item, null);
                holder.tv_last_refresh = (TextView) convertView.findViewById(R.id.tv_last_refresh);
                holder.tv_patient = (TextView) convertView.findViewById(R.id.tv_patient);
                holder.tv_time_towait = (TextView) convertView.findViewById(R.id.tv_time_towait);
                holder.tv_orgname = (TextView) convertView.findViewById(R.id.tv_orgname);
                holder.tv_wait_num = (TextView) convertView.findViewById(R.id.tv_wait_num);
                holder.tv_my_num = (TextView) convertView.findViewById(R.id.tv_my_num);
                holder.v_divider = (TextView) convertView.findViewById(R.id.v_divider);
                holder.tv_divider_bottom = (TextView) convertView.findViewById(R.id.tv_divider_bottom);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            QueueVo item = getItem(position);
            // updateTime is parsed as "yyyy-MM-dd HH:mm:ss" and shown as hours and minutes, so a
            // time of 14:05:30 shows as 14:05.
            holder.tv_last_refresh.setText(DateUtil.formatDateStr(item.updateTime, "yyyy-MM-dd HH:mm:ss", "HH:mm"));
            // Rows are reused, so each text is set in both branches; skipping the empty branch
            // would leave the previous row's text.
            if (!StringUtil.isEmpty(item.deptname)) {
                holder.tv_orgname.setText(item.deptname);
            } else {
                holder.tv_orgname.setText("");
            }
            if (!StringUtil.isEmpty(item.patientname)) {
                holder.tv_patient.setText("就诊人：" + item.patientname);
            } else {
                holder.tv_patient.setText("");
            }

            // Divider and wait tips are shown together only when waitTips has text, and hidden
            // together otherwise.
            if (!StringUtil.isEmpty(item.waitTips)) {
                holder.v_divider.setVisibility(View.VISIBLE);
                holder.tv_time_towait.setVisibility(View.VISIBLE);
                holder.tv_time_towait.setText(item.waitTips);
            } else {
                holder.v_divider.setVisibility(View.GONE);
                holder.tv_time_towait.setVisibility(View.GONE);
            }

            // waitnum goes through padNumber, while mynum is shown exactly as received.
            holder.tv_wait_num.setText(padNumber(item.waitnum));
            holder.tv_my_num.setText(item.mynum);
            // The bottom divider is hidden on the last row only, so the list has no trailing line.
            if (position == getCount() - 1) {
                holder.tv_divider_bottom.setVisibility(View.GONE);
            } else {
                holder.tv_divider_bottom.setVisibility(View.VISIBLE);
            }

            return convertView;
        }

        // Pads the queue number to at least three digits
        private String padNumber(String data) {
            // An empty value gives an empty string instead of padded zeros.
            if (StringUtil.isEmpty(data)) {
                return "";
            } else {
                StringBuilder b = new StringBuilder();
                int length = data.length();
                // Examples: "7" becomes "007", "42" becomes "042", "123" and "1024" are
                // unchanged.
                if (length == 1) {
                    b.append("00").append(data);
                } else if (length == 2) {
                    b.append("0").append(data);
                } else {
                    b.append(data);
                }
                return b.toString();
            }
        }

        /**
         * Does nothing, so a search query leaves the rows unchanged.
         */
        @Override
        public void filter(String query) {
        }

        public void clear() {
            data.clear();
            notifyDataSetChanged();
        }

        /**
         * Every view here is held as a TextView, v_divider included, so the layout's views with
         * these ids must be TextViews.
         */
        public class ViewHolder {
            public TextView tv_last_refresh;
            public TextView tv_patient;
            public TextView tv_time_towait;
            public TextView tv_orgname;
            public TextView tv_wait_num;
            public TextView tv_my_num;
            public TextView v_divider;
            public TextView tv_divider_bottom;

        }

    }

    @Override
    public void onRefresh() {
        // Pull-to-refresh always restarts from the first page.
        start = 1;
        loadData(false);
    }

    @Override
    protected void onLoadMore() {
        // start advances before the request, so the task sends the next page number; while
        // another load runs, loadData sends none, so start stays.
        if (!isLoadingData) {
            start++;
        }
        loadData(true);
    }

    @Override
    public boolean isEmpty() {
        // Delegates to the adapter, which reports empty when dataList has no rows.
        return adapter.isEmpty();
    }
}
