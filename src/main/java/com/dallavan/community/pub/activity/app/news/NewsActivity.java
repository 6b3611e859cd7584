/*
 * Shows health news as scrollable tabs, one per subscribed column, and lets the user change which
 * columns they subscribe to. onCreate starts DataTask, which loads the column list, the
 * subscription string and the first page of default news; the result fills allColumns and
 * subColumns, and initValidata rebuilds the pager and tabs. The add button swaps the pager for a
 * grid of columns backed by ItemAdapter; complete sends the chosen codes through SetTask, which on
 * success stores them and rebuilds the tabs the same way. The column with gbcode "-1" is the
 * default: it is always kept as a tab and never offered in the grid.
 */
package com.dallavan.community.pub.activity.app.news;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.app.tanklib.bitmap.IndexUrlCache;
import com.app.tanklib.http.BsoftNameValuePair;
import com.app.tanklib.model.ResultModel;
import com.app.tanklib.util.AsyncTaskUtil;
import com.app.tanklib.util.StringUtil;
import com.app.tanklib.view.BsoftActionBar;
import com.dallavan.community.pub.R;
import com.dallavan.community.pub.activity.base.BaseActivity;
import com.dallavan.community.pub.api.HttpApi;
import com.dallavan.community.pub.model.healthnew.HealthNew;
import com.dallavan.community.pub.model.healthnew.NewColumn;
import com.dallavan.community.pub.model.healthnew.NewsInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

public class NewsActivity extends BaseActivity {

    private TabLayout tab_layout;

    /**
     * Only one of pageLay (tabs and pager) and dialogLay (column grid) is visible at a time; add,
     * close and initValidata switch between them.
     */
    LinearLayout pageLay,dialogLay;
    GridView gridView;
    TextView complete;
    ImageView close;
    ItemAdapter adapter;

    private ViewPager info_viewpager; //ViewPager

    private List<Fragment> fragments;
    private NewsPagerAdapter mPagerAdater;

    /**
     * Starts empty rather than null so an ItemAdapter built before the first load can iterate it;
     * DataTask replaces it with the server list.
     */
    ArrayList<NewColumn> allColumns = new ArrayList<NewColumn>();
    /**
     * Null until a load or save succeeds, so initValidata must not run before then.
     */
    ArrayList<NewColumn> subColumns;

    NewsInfo newsInfo;
    /**
     * Subscribed codes in the form ",code1,code2,"; an empty or null value is treated as
     * subscribed to every column.
     */
    String ownersub;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.health_news);
        mLayoutInflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        findView();

        urlMap = new IndexUrlCache(500);

        // Kept in a field so onDestroy can cancel it if the activity closes mid-request.
        task = new DataTask();
        task.execute();
    }

    /**
     * Read by the default-column fragment so it can show the news DataTask already fetched; null
     * until a result with news has been stored.
     */
    public ArrayList<HealthNew> getNews() {
        if(newsInfo!=null && newsInfo.news!=null) {
            return newsInfo.news;
        }
        return null;
    }


    @Override
    public void findView(){
        findActionBar();
        actionBar.setTitle("健康资讯");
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
        tab_layout = (TabLayout)findViewById(R.id.tab_layout);
        info_viewpager=(ViewPager)findViewById(R.id.info_viewpager);

        // The listener reads pageLay, dialogLay and gridView only at click time, after the
        // assignments below. A new ItemAdapter on each open re-reads ownersub, so choices
        // abandoned with close are dropped.
        findViewById(R.id.add).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pageLay.setVisibility(View.GONE);
                dialogLay.setVisibility(View.VISIBLE);
                adapter = new ItemAdapter();
                gridView.setAdapter(adapter);
            }
        });

        pageLay = (LinearLayout)findViewById(R.id.pageLay);
        dialogLay = (LinearLayout)findViewById(R.id.dialogLay);

        complete = (TextView)findViewById(R.id.complete);
        complete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // adapter exists only after the add button was used, which is what makes the grid
                // and this button reachable.
                String result = adapter.getResult();
                // Nothing is sent for an empty selection; the user stays on the grid.
                if(StringUtil.isEmpty(result)) {
                    Toast.makeText(baseContext,"你还未选择",Toast.LENGTH_SHORT).show();
                } else {
                    setTask = new SetTask();
                    setTask.execute();
                }
            }
        });
        close = (ImageView)findViewById(R.id.close);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pageLay.setVisibility(View.VISIBLE);
                dialogLay.setVisibility(View.GONE);
            }
        });
        gridView = (GridView)findViewById(R.id.gridView);
        // A transparent selector leaves each item's own background as the only sign of selection.
        gridView.setSelector(new ColorDrawable(android.graphics.Color.TRANSPARENT));
    }
    /**
     * Rebuilds every tab from subColumns. Fresh fragments are made on each call, each told its
     * column through the "gbcode" argument, and the page is switched back from the grid, which is
     * how a successful save returns the user to the news.
     */
    private void initValidata() {
        tab_layout.removeAllTabs();
        pageLay.setVisibility(View.VISIBLE);
        dialogLay.setVisibility(View.GONE);
        fragments = new ArrayList<Fragment>();
        for(int i = 0;i<subColumns.size();i++){
            NewsFragment oneFragment = new NewsFragment();
            Bundle bundle = new Bundle();
            bundle.putString("gbcode",subColumns.get(i).gbcode);
            oneFragment.setArguments(bundle);
            fragments.add(oneFragment);
        }
        mPagerAdater = new NewsPagerAdapter(getSupportFragmentManager(), baseContext);
        mPagerAdater.setTitles(subColumns);
        mPagerAdater.setFragments(fragments);
        info_viewpager.setAdapter(mPagerAdater);

        // setupWithViewPager creates one tab per pager page; scrollable mode keeps many columns
        // usable on narrow screens.
        tab_layout.setupWithViewPager(info_viewpager);
        tab_layout.setTabMode(TabLayout.MODE_SCROLLABLE);
    }

    /**
     * flagMap holds the codes currently ticked; its value is always 1 and only the keys matter.
     * For example ownersub ",12,7," splits into "", "12", "7", the empty piece is skipped, and 12
     * and 7 start ticked. With no ownersub every non-default column starts ticked, matching the
     * tabs DataTask shows in that case.
     */
    class ItemAdapter extends BaseAdapter {
        HashMap<String,Integer> flagMap = new HashMap<String, Integer>();
        ArrayList<NewColumn> columns;
        public ItemAdapter(){
            if(!StringUtil.isEmpty(ownersub)) {
                String[] sub = ownersub.split(",");
                if (sub != null && sub.length > 0) {
                    for (int i = 0; i < sub.length; i++) {
                        if(!StringUtil.isEmpty(sub[i]))
                            flagMap.put(sub[i], 1);
                    }
                }
            } else {
                for(NewColumn nc : allColumns) {
                    if(!"-1".equals(nc.gbcode))
                        flagMap.put(nc.gbcode,1);
                }
            }

            // The default "-1" column is left out so it cannot be unsubscribed.
            columns = new ArrayList<NewColumn>();
            for(NewColumn nc : allColumns) {
                if(!"-1".equals(nc.gbcode))
                    columns.add(nc);
            }
        }

        // Selected column codes as ",code1,code2,", or null when nothing is selected
        public String getResult() {
            String result = null;
            // Returning null here makes the complete button show its toast instead of saving.
            if(flagMap.size() == 0) {
            } else {
                // The leading and trailing commas let callers match whole codes with
                // indexOf(",code,"). HashMap key order is not fixed, so the codes may come out in
                // any order.
                StringBuffer sb = new StringBuffer();
                sb.append(",");
                Set<String> st = flagMap.keySet();
                for(String s : st) {
                    if("-1".equals(s))
                        continue;
                    sb.append(s).append(",");
                }
                result =sb.toString();
            }
            return result;
        }

        @Override
        public int getCount() {
            return columns.size();
        }

        @Override
        public NewColumn getItem(int position) {
            return columns.get(position);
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
                convertView = mLayoutInflater.inflate(R.layout.health_new_column_item, null);
                holder.text = (TextView) convertView.findViewById(R.id.text);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            final NewColumn item = columns.get(position);
            holder.text.setText(item.title);
            // Ticked columns get white text on one background and unticked ones black text on the
            // other.
            if(flagMap.containsKey(item.gbcode)){
                holder.text.setTextColor(getResources().getColor(R.color.white));
                holder.text.setBackgroundResource(R.drawable.health_new_column_textbg1);
            } else{
                holder.text.setTextColor(getResources().getColor(R.color.black));
                holder.text.setBackgroundResource(R.drawable.health_new_column_textbg2);
            }

            // The listener is set on every bind because a recycled row may now show a different
            // column.
            convertView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View arg0) {
                    // Tapping toggles membership, and notifyDataSetChanged redraws the row in its
                    // new style.
                    if(flagMap.containsKey(item.gbcode)){
                        flagMap.remove(item.gbcode);
                    } else{
                        flagMap.put(item.gbcode,1);
                    }
                    notifyDataSetChanged();
                }
            });
            return convertView;
        }

        public class ViewHolder {
            public TextView text;
        }
    }

    /**
     * Saves the ticked columns and, on success, makes them the new set of tabs.
     */
    class SetTask extends AsyncTask<Void, Object, ResultModel<NewsInfo>> {
        // Read on the UI thread: grid taps during the save change neither what is sent nor kept.
        String columns = adapter.getResult();

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            actionBar.startTitleRefresh();
        }

        @Override
        protected ResultModel<NewsInfo> doInBackground(Void... arg0) {
            // Sends the user's id and sn with the comma-wrapped code string to the column update
            // endpoint.
            return HttpApi.getInstance().parserData(NewsInfo.class, "auth/pop/health/news/column/update",
                    new BsoftNameValuePair("id",loginUser.id),
                    new BsoftNameValuePair("sn",loginUser.sn),
                    new BsoftNameValuePair("columns",columns));
        }

        @Override
        protected void onPostExecute(ResultModel<NewsInfo> result) {
            if (result != null) {
                if (result.statue == 1) {
                    Toast.makeText(baseContext,"设置成功",Toast.LENGTH_SHORT).show();
                    // The sent string becomes the local subscription so the tabs match without
                    // reloading from the server.
                    ownersub = columns;
                    subColumns = new ArrayList<NewColumn>();
                    for(NewColumn nc : allColumns) {
                        if("-1".equals(nc.gbcode)) {
                            subColumns.add(nc);
                            continue;
                        }
                        // Matching on the comma-wrapped code avoids partial hits: with ownersub
                        // ",12,7," column "1" searches ",1," and is not found, while column "7"
                        // is.
                        if(-1 != ownersub.indexOf("," + nc.gbcode + ",")) {
                            subColumns.add(nc);
                        }
                    }
                    initValidata();
                } else {
                    result.showToast(application);
                }
            }
            // Runs whether or not the request succeeded, so the title spinner always stops.
            actionBar.endTitleRefresh();
        }
    }

    class DataTask extends AsyncTask<Void, Object, ResultModel<NewsInfo>> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            actionBar.startTitleRefresh();
        }
        @Override
        protected ResultModel<NewsInfo> doInBackground(Void... arg0) {
            // An empty column value with page 1 and size 20 loads the default news shown by the
            // "-1" tab, along with the column list and subscription string.
            return HttpApi.getInstance().parserData(NewsInfo.class, "auth/pop/health/news"
                    , new BsoftNameValuePair("id",loginUser.id),
                    new BsoftNameValuePair("sn",loginUser.sn),new BsoftNameValuePair("column", ""),
                    new BsoftNameValuePair("pageNo", "1"), new BsoftNameValuePair("pageSize", "20"));
        }
        @Override
        protected void onPostExecute(ResultModel<NewsInfo> result) {
            if (result != null) {
                if (result.statue == 1) {
                    if (result.data != null) {
                        newsInfo = result.data;
                        // With no columns the tabs are not built at all, but the news is still
                        // kept for getNews.
                        if(newsInfo.columns!=null&&newsInfo.columns.size()>0) {
                            allColumns = newsInfo.columns;
                            // No stored subscription means every column, including the default,
                            // becomes a tab.
                            if(StringUtil.isEmpty(newsInfo.ownersub)) {
                                subColumns = newsInfo.columns;
                            } else {
                                ownersub = newsInfo.ownersub;
                                subColumns = new ArrayList<NewColumn>();
                                for(NewColumn nc : newsInfo.columns) {
                                    if("-1".equals(nc.gbcode)) {
                                        subColumns.add(nc);
                                        continue;
                                    }
                                    if(-1 != newsInfo.ownersub.indexOf("," + nc.gbcode + ",")) {
                                        subColumns.add(nc);
                                    }
                                }
                            }
                            initValidata();
                        }
                    }
                } else {
                    result.showToast(application);
                }
            }
            actionBar.endTitleRefresh();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Both tasks are cancelled so their results are not applied to a destroyed activity.
        AsyncTaskUtil.cancelTask(task);
        AsyncTaskUtil.cancelTask(setTask);
        urlMap.cleanAll();
    }

    LayoutInflater mLayoutInflater;
    SetTask setTask;
    DataTask task;
}
