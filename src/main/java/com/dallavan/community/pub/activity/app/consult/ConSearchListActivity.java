/*
 * Searches the consultations returned for the logged-in user's sn by keyword and lists them page
 * by page. The keyboard's search key starts a first-page query. Pull-to-refresh repeats page one,
 * and reaching the end of the list asks for the next page; all three run GetSearchDataTask. The
 * fields page, isMore and str_search are shared by these entry points and the task's result
 * handler, where isMore decides whether rows replace the list or are appended. Tapping a row opens
 * that consultation's detail screen, and leaving the screen cancels the last started request.
 */
package com.dallavan.community.pub.activity.app.consult;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.app.tanklib.http.BsoftNameValuePair;
import com.app.tanklib.model.ResultModel;
import com.app.tanklib.util.AsyncTaskUtil;
import com.app.tanklib.util.StringUtil;
import com.dallavan.community.pub.R;
import com.dallavan.community.pub.activity.adapter.m.BaseAdapter;
import com.dallavan.community.pub.activity.adapter.m.ViewHolder;
import com.dallavan.community.pub.activity.base.BaseFrameActivity;
import com.dallavan.community.pub.api.HttpApi;
import com.dallavan.community.pub.model.app.consult.ConVo;
import com.dallavan.community.pub.util.DateUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 类描述: 搜索关键字页面
 */
public class ConSearchListActivity extends BaseFrameActivity {

    SearchAdapter adapter;
    public ListView listView;
    private ImageView iv_back;
    LayoutInflater mLayoutInflater;
    private LinearLayout ll_edt;
    private EditText edt_search;
    /**
     * Cleared right before it is handed to the adapter, so a new search first blanks the visible
     * list.
     */
    private List<ConVo> dataList = new ArrayList<>();
    /**
     * One-based number of the last requested page. onLoadMore raises it before sending, and a
     * failed load-more lowers it again.
     */
    private int page = 1;
    private int pageSize = 10;
    GetSearchDataTask mTask;
    /**
     * Keyword of the current search, kept so refresh and load-more repeat the same query; it is
     * unset until the first search action.
     */
    String str_search;
    /**
     * True while the running request is a load-more, so rows are appended and failures are
     * reported in the footer instead of replacing the whole view.
     */
    boolean isMore = false;

    @Override
    protected void onCreate (Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mLayoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The layout has to be set before findView, whose findViewById calls need it; findView
        // also creates the adapter that the search listener uses.
        setContentView(R.layout.activity_con_search_list);
        findView();
        setClick();
    }

    private void setClick () {
        edt_search.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction (TextView v, int actionId, KeyEvent event) {
                boolean handled = false;
                // Only the keyboard's search action is consumed; returning false for any other
                // action leaves it to default handling.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    //执行搜索操作
                    str_search = edt_search.getText().toString();
                    // Old results are cleared even when the new keyword is empty, so an empty
                    // search leaves a blank list plus the toast.
                    dataList.clear();
                    adapter.set(dataList);
                    adapter.notifyDataSetChanged();
                    if ( ! StringUtil.isEmpty(str_search)) {
                        // A new keyword restarts paging in replace mode; the start parameter
                        // carries the page number, here the literal 1.
                        page = 1;
                        isMore = false;
                        mTask = new GetSearchDataTask();
                        mTask.execute(new String[]{"1", pageSize + "", str_search});
                    }
                    else {
                        Toast.makeText(baseContext, "搜索内容不能为空", Toast.LENGTH_LONG).show();
                    }
                    handled = true;
                }
                return handled;
            }
        });
    }

    @Override
    public void findView () {
        iv_back = (ImageView) findViewById(R.id.iv_search_back);
        iv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick (View v) {
                back();
            }
        });
        ll_edt = (LinearLayout) findViewById(R.id.rl_con_search);
        edt_search = (EditText) findViewById(R.id.con_search);
        listView = (ListView) findViewById(R.id.con_search_listView);
        initPtrFrameLayout();
        adapter = new SearchAdapter(baseContext, R.layout.item_con);
        listView.setAdapter(adapter);
    }

    /**
     * Parameters are start, length and keyword, in that order and all as strings; the request runs
     * off the main thread and onPostExecute updates the list back on it.
     */
    private class GetSearchDataTask extends AsyncTask<String, Void, ResultModel<ArrayList<ConVo>>> {

        @Override
        protected void onPreExecute () {
            super.onPreExecute();
            showLoadingView();
        }

        @Override
        protected ResultModel<ArrayList<ConVo>> doInBackground (String... params) {
            return HttpApi.getInstance().parserArray(ConVo.class, "auth/doctoradvisory/findAdvisoryByUser", new BsoftNameValuePair("sn", loginUser.sn),
                    new BsoftNameValuePair("start", params[0]), new BsoftNameValuePair("length", params[1]), new BsoftNameValuePair("keyword", params[2]));
        }

        @Override
        protected void onPostExecute (ResultModel<ArrayList<ConVo>> result) {
            super.onPostExecute(result);
            if (result != null) {
                if (result.statue == 1) {
                    if (result.list != null && result.list.size() > 0) {
                        viewHelper.restore();
                        if ( ! isMore) adapter.set(result.list);
                        else adapter.addAll(result.list);
                        // A full page means more rows may exist: with pageSize 10, a reply of 10
                        // rows keeps load-more enabled, while 7 rows turn it off.
                        int size = result.list.size();
                        loadMoreContainer.loadMoreFinish(false, size >= pageSize);
                        adapter.notifyDataSetChanged();
                    }
                    else {
                        // No rows on the first page shows the empty state; no rows on a later page
                        // only marks the end of the data.
                        if ( ! isMore) showEmptyView();
                        else loadMoreContainer.loadMoreFinish(true, false);
                    }
                }
                else {
                    String msg = result.message;
                    if (StringUtil.isEmpty(msg)) msg = "";
                    if ( ! isMore) showErrorView(msg);
                    else {
                        // Undo the increment from onLoadMore so the next load-more asks for the
                        // same page again; for example, a failed request for page 3 leaves page at
                        // 2.
                        page--;
                        loadMoreContainer.loadMoreError(0, msg);
                    }
                }
            }
            // Reached for every outcome, including a null result, so the pull-to-refresh header
            // always finishes.
            frame.refreshComplete();
        }
    }

    @Override
    public void onRefresh () {
        isMore = false;
        page = 1;
        // Without a keyword the refresh sends nothing and only ends the pull indicator.
        if (StringUtil.isEmpty(str_search)) {
            frame.refreshComplete();
            return;
        }
        mTask = new GetSearchDataTask();
        mTask.execute(new String[]{1 + "", pageSize + "", str_search});
    }

    @Override
    protected void onLoadMore () {
        isMore = true;
        // The page is raised before the request is sent, and onPostExecute lowers it again if the
        // server reports an error.
        page = page + 1;
        if ( ! StringUtil.isEmpty(str_search)) {
            mTask = new GetSearchDataTask();
            mTask.execute(new String[]{page + "", pageSize + "", str_search});
        }
    }

    @Override
    public boolean isEmpty () {
        // True when the adapter holds no rows.
        return adapter.getCount() <= 0;
    }

    class SearchAdapter extends BaseAdapter<ConVo> {

        public SearchAdapter (Context context, int layoutID) {
            super(context, layoutID);
        }

        @Override
        public void initItemView (final int position, View convertView, ViewGroup parent) {
            final ConVo item = getItem(position);
            TextView tvContent = ViewHolder.get(convertView, R.id.tv_content);
            TextView tvState = ViewHolder.get(convertView, R.id.tv_state);
            TextView tvTime = ViewHolder.get(convertView, R.id.tv_time);
            View vHint = ViewHolder.get(convertView, R.id.v_hint);
            tvContent.setText(item.advisory);
            // A readstatus of 1 hides the hint marker; INVISIBLE keeps its space, so read rows
            // stay aligned with unread ones.
            vHint.setVisibility(item.readstatus == 1 ? View.INVISIBLE : View.VISIBLE);
            // The state supplies both the label text and its background resource.
            ConVo.State state = item.state();
            tvState.setText(state.text);
            tvState.setBackgroundResource(state.background);
            tvTime.setText(DateUtil.getDateTime(item.advisorydate));
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick (View v) {
                    Intent intent = new Intent(baseContext, ConDetailActivity.class);
                    // The detail screen receives the record's id under the key id.
                    intent.putExtra("id", item.id);
                    startActivity(intent);
                }
            });
        }
    }

    @Override
    public void onDestroy () {
        super.onDestroy();
        // Only the task last stored in mTask is cancelled, since each search, refresh or load-more
        // overwrites the field.
        AsyncTaskUtil.cancelTask(mTask);
    }
}
