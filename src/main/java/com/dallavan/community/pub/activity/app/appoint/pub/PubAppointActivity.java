/*
 * Shows the hospitals where the logged-in user can book an appointment, but only after checking
 * that the user has an ID number and a real name on file; if either is missing it opens the
 * profile screen instead. GetDataTask loads up to 1000 hospitals, sending the device location when
 * one is known, and replaces the shared datas list through PubAppointAdapter; pull-to-refresh runs
 * the load again. The search box filters that same in-memory datas list by title in SearchTask and
 * shows the matches in SearchAdapter. Tapping a row in either list opens PubAppointDeptActivity
 * with the hospital's id, title and code. Both background tasks are cancelled when the activity is
 * destroyed.
 */
package com.dallavan.community.pub.activity.app.appoint.pub;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.app.tanklib.dialog.AlertDialog;
import com.app.tanklib.http.BsoftNameValuePair;
import com.app.tanklib.model.ResultModel;
import com.app.tanklib.searchbox.SearchBox;
import com.app.tanklib.util.AsyncTaskUtil;
import com.app.tanklib.util.DensityUtil;
import com.app.tanklib.util.StringUtil;
import com.app.tanklib.view.BsoftActionBar;
import com.dallavan.community.pub.R;
import com.dallavan.community.pub.activity.base.BaseListActivity;
import com.dallavan.community.pub.activity.my.info.MyInfoActivity;
import com.dallavan.community.pub.api.HttpApi;
import com.dallavan.community.pub.cache.ModelCache;
import com.dallavan.community.pub.model.app.AppointIndexVo;
import com.dallavan.community.pub.model.my.HosVo;

import java.util.ArrayList;

/**
 * 预约挂号
 */
public class PubAppointActivity extends BaseListActivity {
    /**
     * The current hospital-load task; a new instance is created for each load because an AsyncTask
     * can only be executed once.
     */
    GetDataTask task;
    SearchTask searchTask;
    PubAppointAdapter adapter;
    SearchAdapter searchAdapter;
    boolean firstLoad = true;
    /**
     * Backing list of the main adapter and the data source for SearchTask, so search only covers
     * hospitals already loaded; add swaps this reference, addData appends to it.
     */
    public ArrayList<HosVo> datas = new ArrayList<HosVo>();
    LayoutInflater mLayoutInflater;
    AlertDialog dialog;
    SearchBox searchBox;
    View headerView;
    AppointIndexVo indexVo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.base_ultralist_searchbar);
        // ID number is checked before real name; either gap shows a toast, opens MyInfoActivity
        // and finishes, so findView and the first load never run.
        if (StringUtil.isEmpty(loginUser.idcard)) {
            Toast.makeText(baseContext, "证件号码还未填写，请先完善才能使用预约挂号功能！", Toast.LENGTH_SHORT).show();
            Intent intent = new Intent(baseContext, MyInfoActivity.class);
            startActivity(intent);
            finish();
        } else if (StringUtil.isEmpty(loginUser.realname)) {
            Toast.makeText(baseContext, "姓名还未填写，请先完善才能使用预约挂号功能！", Toast.LENGTH_SHORT).show();
            Intent intent = new Intent(baseContext, MyInfoActivity.class);
            startActivity(intent);
            finish();
        } else {
            // The inflater must be set before findView, since initHeader and both adapters inflate
            // with it.
            mLayoutInflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            findView();

            task = new GetDataTask();
            task.execute();
        }
    }

    void initHeader() {
        // The history entry opens HistoryActivity for a result under request code 100.
        headerView = mLayoutInflater.inflate(R.layout.pubappoint_header, null);
        headerView.findViewById(R.id.history).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(baseContext, HistoryActivity.class);
                startActivityForResult(intent, 100);
            }
        });
    }

    @Override
    public void findView() {
        findActionBar();
        actionBar.setTitle("预约挂号");
        actionBar.setBackAction(new BsoftActionBar.Action() {
            @Override
            public void performAction(View view) {
                finish();
            }

            @Override
            public int getDrawable() {
                return R.drawable.btn_back;
            }
        });
        actionBar.addAction(new BsoftActionBar.Action() {

            @Override
            public void performAction(View view) {
                openSearch();
            }

            @Override
            public int getDrawable() {
                return R.drawable.btn_top_search;
            }
        });
        initHeader();
        // The header is created in initHeader first, so that it exists when it is added to the
        // list view below.
        adapter = new PubAppointAdapter();
        initListView(adapter);
        // With the header at list position 0, list positions are one ahead of adapter positions;
        // row clicks stay correct because each listener captures its item in getView.
        listView.addHeaderView(headerView);

        searchBox = (SearchBox) findViewById(R.id.searchbox);
        // Voice input for the search box is bound to this activity.
        searchBox.enableVoiceRecognition(this);

        searchAdapter = new SearchAdapter();
        searchBox.setSearchAdapter(searchAdapter);

    }

    @Override
    public void onRefresh() {
        task = new GetDataTask();
        task.execute();
    }

    /**
     * Counts only adapter rows, so the header alone still counts as empty.
     */
    @Override
    public boolean isEmpty() {
        return adapter.getCount() == 0;
    }

    public void openSearch() {

        // The search box is revealed from the action bar view, and its listeners below are set
        // again on every open.
        searchBox.revealFromMenuItem(R.id.actionbar, this);

        searchBox.setMenuListener(new SearchBox.MenuListener() {

            @Override
            public void onMenuClick() {
                //Hamburger has been clicked
                Toast.makeText(baseContext, "Menu click", Toast.LENGTH_LONG).show();
            }

        });

        searchBox.setSearchListener(new SearchBox.SearchListener() {

            @Override
            public void onSearchOpened() {
            }

            @Override
            public void onSearchClosed() {
                closeSearch();
            }

            @Override
            public void onSearchTermChanged() {
            }

            @Override
            public void onSearch(String searchTerm) {
                searchTask = new SearchTask();
                searchTask.execute(searchBox.getSearchText());
            }

            @Override
            public void onSearchCleared() {

            }

        });
    }

    protected void closeSearch() {
        // Results are cleared before hiding, so the next opening of the box starts without stale
        // matches.
        searchAdapter.clear();
        searchBox.hideCircularly(this);
    }

    void setView(AppointIndexVo vo) {
        // Any non-empty iscompleted value shows the dialog that sends the user to MyInfoActivity
        // and finishes this screen; only an empty one stores vo in indexVo.
        if (!StringUtil.isEmpty(vo.iscompleted)) {
            dialog = new AlertDialog(baseContext).build(false, getDialogWidth()).message("请先完善个人信息！").color(R.color.actionbar_bg).setButton("确定", new OnClickListener() {

                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    Intent intent = new Intent(baseContext, MyInfoActivity.class);
                    startActivity(intent);
                    finish();
                }
            });
            dialog.show();
        } else {
            indexVo = vo;
        }

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Both the load task and the search task are passed to AsyncTaskUtil for cancellation as
        // the activity goes away.
        AsyncTaskUtil.cancelTask(task);
        AsyncTaskUtil.cancelTask(searchTask);
    }

    class SearchAdapter extends com.app.tanklib.searchbox.SearchAdapter {

        /**
         * Replaced rather than changed in place by addDatas, which copies the incoming list.
         */
        public ArrayList<HosVo> resultDatas = new ArrayList<HosVo>();

        public SearchAdapter() {

        }

        /**
         * Left empty: matching is done by SearchTask, not by this adapter.
         */
        @Override
        public void filter(String title) {

        }

        public void addDatas(ArrayList<HosVo> datas) {
            // A null or empty input leaves an empty list, so getCount returns 0 and earlier
            // results disappear.
            if (null != datas && datas.size() > 0) {
                resultDatas = new ArrayList<HosVo>(datas);
            } else {
                resultDatas = new ArrayList<HosVo>();
            }
            notifyDataSetChanged();
        }

        public void clear() {
            resultDatas.clear();
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return resultDatas.size();
        }

        @Override
        public HosVo getItem(int position) {
            return resultDatas.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parentViewGroup) {
            SearchAdapter.ViewHolder holder;
            // A new row is inflated only when there is no view to reuse; recycled rows get their
            // holder back from the view tag.
            if (convertView == null) {
                holder = new SearchAdapter.ViewHolder();
                convertView = mLayoutInflater.inflate(R.layout.seek_list_searchitem, null);
                holder.title = (TextView) convertView.findViewById(R.id.title);
                holder.orgname = (TextView) convertView.findViewById(R.id.orgname);
                convertView.setTag(holder);
            } else {
                holder = (SearchAdapter.ViewHolder) convertView.getTag();
            }

            final HosVo item = getItem(position);
            holder.title.setText(item.title);
            // Search rows show only the title; the organisation line is always hidden.
            holder.orgname.setVisibility(View.GONE);
            convertView.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(baseContext, PubAppointDeptActivity.class);
                    // The same three extras as the main list (oid from id, title, hospitalid from
                    // code), so the department screen gets the same keys from both paths.
                    intent.putExtra("oid", item.id);
                    intent.putExtra("title", item.title);
                    intent.putExtra("hospitalid", item.code);
                    startActivity(intent);
                    // After launching, the keyboard is hidden and the search box is closed if it
                    // is still open, so returning shows the hospital list.
                    hideInput();
                    if (searchBox.searchOpen()) //close search if open
                        searchBox.toggleSearch();
                }
            });

            return convertView;
        }

        public class ViewHolder {
            public TextView title, orgname;
        }
    }

    class PubAppointAdapter extends BaseAdapter {
        /**
         * Pixel sizes for 1 dp and 8 dp, computed once for the screen density.
         */
        int dp1, dp8;

        public PubAppointAdapter() {
            dp1 = DensityUtil.dip2px(baseContext, 1);
            dp8 = DensityUtil.dip2px(baseContext, 8);
        }

        /**
         * Appends to datas; a null argument resets datas to a new empty list instead of appending.
         */
        public void addData(ArrayList<HosVo> data) {
            if (data != null) {
                datas.addAll(data);
            } else {
                datas = new ArrayList<HosVo>();
            }
            notifyDataSetChanged();
        }

        /**
         * Makes the caller's list the backing list itself, with no copy, so later changes to that
         * list show in the adapter.
         */
        public void add(ArrayList<HosVo> data) {
            if (data != null) {
                datas = data;
            } else {
                datas = new ArrayList<HosVo>();
            }
            notifyDataSetChanged();
        }

        public void clear() {
            datas.clear();
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return datas.size();
        }

        @Override
        public HosVo getItem(int position) {
            return datas.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parentViewGroup) {
            ViewHolder holder;
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = mLayoutInflater.inflate(R.layout.pubappoint_item, null);
                holder.title = (TextView) convertView.findViewById(R.id.title);
                holder.rank = (TextView) convertView.findViewById(R.id.rank);
                holder.address = (TextView) convertView.findViewById(R.id.address);
                holder.distance = (TextView) convertView.findViewById(R.id.distance);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            final HosVo item = getItem(position);
            holder.title.setText(item.title);
            // The rank code is turned into a display name from the cached hospital-level list and
            // only its first two characters are shown; a name shorter than two characters leaves
            // the badge visible but blank.
            if (!StringUtil.isEmpty(item.rank)) {
                holder.rank.setVisibility(View.VISIBLE);
                String levelStr = ModelCache.getInstance().getDisplayName(item.rank, ModelCache.getInstance().getHosLevelList());
                holder.rank.setText(!StringUtil.isEmpty(levelStr) && levelStr.length() >= 2 ? levelStr.substring(0, 2)
                        : "");
                holder.rank.setPadding(dp8, 0, dp8, 0);
            } else {
                holder.rank.setVisibility(View.GONE);
            }
            holder.address.setText(item.address);
            if (!StringUtil.isEmpty(item.distance)) {
                holder.distance.setVisibility(View.VISIBLE);
                // Distance arrives as metres in a string and is shown in kilometres with two
                // decimals, e.g. "2350" gives 2350 / 1000 = 2.35, shown as "2.35km".
                holder.distance.setText(String.format("%.2f", Float.valueOf(item.distance) / 1000) + "km");
            } else {
                holder.distance.setVisibility(View.GONE);
            }

            // The listener is set again on every bind, so a recycled row opens the hospital it now
            // shows rather than the earlier one.
            convertView.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(baseContext, PubAppointDeptActivity.class);
                    intent.putExtra("oid", item.id);
                    intent.putExtra("title", item.title);
                    intent.putExtra("hospitalid", item.code);
                    startActivity(intent);
                }
            });

            return convertView;
        }

        public class ViewHolder {
            public TextView title, rank, address, distance;
        }
    }

    private class GetDataTask extends AsyncTask<Void, Void, ResultModel<ArrayList<HosVo>>> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Starts the title spinner and the loading view; both are ended in onPostExecute.
            actionBar.startTitleRefresh();
            showLoadingView();
        }

        @Override
        protected ResultModel<ArrayList<HosVo>> doInBackground(Void... params) {
            // Longitude and latitude are sent as text, or as empty strings when there is no
            // location fix; start 1 and length 1000 ask for one page of up to 1000 hospitals,
            // together with the user's id and sn.
            return HttpApi.getInstance().parserArray(HosVo.class, "auth/appoint/pub/hospitals",
                    new BsoftNameValuePair("longitude", application.getLocation() == null ? "" : application.getLocation().getLongitude()
                            + ""), new BsoftNameValuePair("latitude", application.getLocation() == null ? "" : application.getLocation().getLatitude()
                    + ""), new BsoftNameValuePair("start", "1"), new BsoftNameValuePair("length", "1000"), new BsoftNameValuePair("id", loginUser.id),
                    new BsoftNameValuePair("sn", loginUser.sn));
        }

        @Override
        protected void onPostExecute(ResultModel<ArrayList<HosVo>> result) {
            super.onPostExecute(result);
            if (null != result) {
                // Status 1 with a non-empty list restores the content view and replaces the data;
                // status 1 with no rows shows the empty view; any other status or a null result
                // shows the error view.
                if (result.statue == 1) {
                    if (result.list != null && result.list.size() > 0) {
                        viewHelper.restore();
                        adapter.add(result.list);
                    } else {
                        showEmptyView();
                    }
                } else {
                    showErrorView();
                }
            } else {
                showErrorView();
            }
            // Runs in every branch, so the title spinner and pull-to-refresh always stop.
            actionBar.endTitleRefresh();
            frame.refreshComplete();
        }
    }

    private class SearchTask extends AsyncTask<String, Void, ArrayList<HosVo>> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            searchBox.showLoading(true);
        }

        @Override
        protected ArrayList<HosVo> doInBackground(String... params) {
            // Matching is a case-sensitive substring test on the title via indexOf, e.g. "Central"
            // matches "Central Hospital" but not "central clinic"; an empty term matches every
            // row.
            ArrayList<HosVo> list = new ArrayList<HosVo>();
            if (datas != null && datas.size() > 0) {
                for (HosVo vo : datas) {
                    if (-1 != vo.title.indexOf(params[0]))
                        list.add(vo);
                }
            }
            return list;
        }

        @Override
        protected void onPostExecute(ArrayList<HosVo> result) {
            super.onPostExecute(result);
            // No matches still calls addDatas(null), which clears the previous results, and then
            // shows the empty-result toast.
            if (result != null && result.size() > 0) {
                searchAdapter.addDatas(result);
            } else {
                searchAdapter.addDatas(null);
                Toast.makeText(baseContext, "搜索结果为空", Toast.LENGTH_SHORT).show();
            }
            // The loading indicator is turned off after the results are shown, whether or not
            // anything matched.
            searchBox.showLoading(false);
        }
    }

    void hideInput() {
        searchBox.hideInput();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // While the search box is open, Back only closes it and the key is consumed; otherwise the
        // default Back handling runs.
        if (keyCode == KeyEvent.KEYCODE_BACK && searchBox.searchOpen()) {
            //close search
            searchBox.toggleSearch();
            return true;
        } else
            return super.onKeyDown(keyCode, event);
    }

}
