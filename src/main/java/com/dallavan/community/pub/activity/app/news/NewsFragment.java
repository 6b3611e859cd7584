/*
 * Lists the news of one column inside a NewsActivity tab. The column code arrives as the "gbcode"
 * argument; the default "-1" column reuses the news the activity already loaded, while any other
 * column fetches its own first page through GetDataTask, which also serves pull-to-refresh.
 * GetDataTask switches the base list between loading, content, empty and error views, and tapping
 * a row opens the article in WebActivity.
 */
package com.dallavan.community.pub.activity.app.news;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.app.tanklib.http.BsoftNameValuePair;
import com.app.tanklib.model.ResultModel;
import com.app.tanklib.util.AsyncTaskUtil;
import com.app.tanklib.util.StringUtil;
import com.dallavan.community.pub.R;
import com.dallavan.community.pub.activity.WebActivity;
import com.dallavan.community.pub.activity.base.BaseListFragment;
import com.dallavan.community.pub.api.HttpApi;
import com.dallavan.community.pub.model.healthnew.HealthNew;
import com.dallavan.community.pub.model.healthnew.NewsInfo;
import com.dallavan.community.pub.util.DateUtil;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.ArrayList;
import java.util.Date;

public class NewsFragment extends BaseListFragment {

    ItemAdapter adapter;
    ArrayList<HealthNew> dataList = new ArrayList<HealthNew>();
    LayoutInflater mLayoutInflater;
    GetDataTask getDataTask;
    /**
     * "-1" marks the default column and stays the value when the fragment has no arguments.
     */
    String gbcode = "-1";
    private View.OnClickListener mErrorClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            getDataTask = new GetDataTask();
            getDataTask.execute();
        }
    };
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        mainView = inflater.inflate(R.layout.base_ultralist_noactionbar, container, false);
        Bundle bundle=getArguments();
        if(bundle!=null){
            gbcode=bundle.getString("gbcode");
        }
        System.out.println("gbcode "+gbcode);
        System.out.println("onCreateView");
        return mainView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        System.out.println("onActivityCreated start");
        mLayoutInflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        findView();
        // The cast assumes the host is NewsActivity. If the activity has no news yet, this list
        // stays empty and no request is made.
        if("-1".equals(gbcode)){
            // The default column shows the news already loaded by the activity
            ArrayList<HealthNew> news=((NewsActivity)getActivity()).getNews();
            if(news!=null&&news.size()>0){
                dataList=news;
                adapter.notifyDataSetChanged();
            }
        }else {
            getDataTask = new GetDataTask();
            getDataTask.execute();
        }
        System.out.println("onActivityCreated  end");

    }
    @Override
    public void startHint() {
        System.out.println("startHint");
        // Only flips isLoaded the first time; later calls change nothing.
        if (!isLoaded) {
            isLoaded = true;
        }
    }
    @Override
    public void endHint() {

    }
    public void findView() {
        adapter = new ItemAdapter();
        initListView(adapter,mainView);
    }

    @Override
    public void onRefresh() {
        getDataTask = new GetDataTask();
        getDataTask.execute();
    }
    @Override
    public boolean isEmpty() {
        // Decided by the current dataList through the adapter.
        return adapter.getCount() == 0;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops a pending load from touching a destroyed fragment.
        AsyncTaskUtil.cancelTask(getDataTask);
    }

    class ItemAdapter extends BaseAdapter {

        public ItemAdapter() {

        }

        @Override
        public int getCount() {
            return dataList.size();
        }

        @Override
        public HealthNew getItem(int position) {
            return dataList.get(position);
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
                convertView = mLayoutInflater.inflate(R.layout.health_news_item, null);
                holder.title = (TextView) convertView.findViewById(R.id.title);
                holder.date = (TextView) convertView.findViewById(R.id.date);
                holder.count = (TextView) convertView.findViewById(R.id.count);
                holder.image = (SimpleDraweeView) convertView.findViewById(R.id.image);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            final HealthNew item = dataList.get(position);
            // The title is passed a 10-character limit, and createdon is read as milliseconds
            // since the epoch.
            holder.title.setText(StringUtil.getTextLimit(item.title,10));
            holder.date.setText(DateUtil.getString(new Date(item.createdon)));
            // With no image URL the image view is not given a new source.
            if (!StringUtil.isEmpty(item.imgurl)) {
                holder.image.setImageURI(Uri.parse(item.imgurl));
            }
            holder.count.setText(String.valueOf(item.count));
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The view count rises only on this device and is redrawn by
                    // notifyDataSetChanged after the detail page is launched.
                    item.count++;
                    Intent web = new Intent(baseContext, WebActivity.class);
                    web.putExtra("title", "资讯详情");
                    // The detail page is addressed by the article id appended to a fixed base URL.
                    web.putExtra("url", "http://203.0.113.10:8081/view/newdetail/" + item.id);
                    startActivity(web);
                    notifyDataSetChanged();
                }
            });
            return convertView;
        }

        public class ViewHolder {
            public TextView title;
            public TextView date;
            public TextView count;
            public SimpleDraweeView image;
        }
    }

    private class GetDataTask extends AsyncTask<Void, Void, ResultModel<NewsInfo>> {


        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showLoadingView();
        }

        @Override
        protected ResultModel<NewsInfo> doInBackground(Void... params) {
            System.out.println("doInBackground  gbcode  "+gbcode);
            // Requests page 1 with 20 items of this fragment's column, identified by the user's id
            // and sn.
            return HttpApi.getInstance().parserData(NewsInfo.class, "auth/pop/health/news"
                    , new BsoftNameValuePair("column", gbcode), new BsoftNameValuePair("pageNo", "1"),
                    new BsoftNameValuePair("pageSize", "20")
                    , new BsoftNameValuePair("id",loginUser.id),
                    new BsoftNameValuePair("sn",loginUser.sn));
        }

        @Override
        protected void onPostExecute(ResultModel<NewsInfo> result) {
            super.onPostExecute(result);
            if (result != null) {
                if (result.statue == 1) {
                    // Only a non-empty list replaces dataList; a successful but empty answer shows
                    // the empty view and leaves the old list in place.
                    if (result.data != null && result.data.news != null && result.data.news.size() > 0) {
                        dataList = result.data.news;
                        viewHelper.restore();
                        adapter.notifyDataSetChanged();
                    } else {
                        showEmptyView();

                    }
                } else {
                    showErrorView();
                }
            } else {
                showErrorView();
            }
            // Always called so a pull-to-refresh gesture ends whatever the outcome.
            frame.refreshComplete();
        }
    }

}
