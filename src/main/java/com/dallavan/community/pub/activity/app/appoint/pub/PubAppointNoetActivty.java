/*
 * Shows the signed-in user's history of public appointments as a paged list, supports
 * pull-to-refresh and "load more", and lets a pending appointment be cancelled. onCreate calls
 * findView, which builds the action bar, footer and adapter, then starts GetDataTask for page 1. A
 * footer tap bumps pageNo and runs MoreTask, which appends the next page. A confirmed cancel runs
 * CancelTask, which posts one appointment and restyles its row. All three tasks share pageNo,
 * pageSize, dataList, adapter and footerView and read loginUser's sn and id, and onDestroy cancels
 * whichever task fields are set.
 */
package com.dallavan.community.pub.activity.app.appoint.pub;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.app.tanklib.dialog.AlertDialogWithButton;
import com.app.tanklib.http.BsoftNameValuePair;
import com.app.tanklib.model.NullModel;
import com.app.tanklib.model.ResultModel;
import com.app.tanklib.util.AsyncTaskUtil;
import com.app.tanklib.util.StringUtil;
import com.app.tanklib.view.BsoftActionBar;
import com.app.tanklib.view.FooterView;
import com.dallavan.community.pub.AppApplication;
import com.dallavan.community.pub.R;
import com.dallavan.community.pub.activity.app.seek.MapActivity;
import com.dallavan.community.pub.activity.base.BaseListActivity;
import com.dallavan.community.pub.api.HttpApi;
import com.dallavan.community.pub.model.my.PubNoteVo;
import com.dallavan.community.pub.util.DateUtil;

import java.util.ArrayList;
import java.util.List;

public class PubAppointNoetActivty extends BaseListActivity {

    /**
     * Each task is kept in a field so onDestroy can cancel the most recent one of each kind.
     */
    GetDataTask task;
    MoreTask moreTask;
    CancelTask cancelTask;

    LayoutInflater mLayoutInflater;
    /**
     * Page counter, starting at 1, sent as the "start" parameter. onRefresh resets it, a footer
     * tap raises it, and a failed MoreTask lowers it again.
     */
    int pageNo = 1;
    /**
     * A page of exactly this many rows means another page may follow, which is the footer's
     * signal.
     */
    int pageSize = 50;
    FooterView footerView;
    NoteAdapter adapter;
    /**
     * Backing list for NoteAdapter. addData(List) swaps in the fetched list itself, so later
     * appends and removals act on that list.
     */
    private List<PubNoteVo> dataList = new ArrayList<PubNoteVo>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.base_ultralist_nodriver);
        // Used by getView to inflate note_item rows.
        mLayoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        findView();
        // The first load runs after findView, because its callbacks use actionBar, adapter and
        // footerView.
        task = new GetDataTask();
        task.execute();
    }

    @Override
    public void findView() {
        findActionBar();
        actionBar.setTitle("历史预约");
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

        // The footer is built here but only GetDataTask attaches it, after a full first page.
        footerView = new FooterView(baseContext);
        footerView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // pageNo is raised before the task runs because doInBackground reads it. From page
                // 1, a tap requests start=2, and if that fails MoreTask puts it back to 1.
                pageNo++;
                moreTask = new MoreTask();
                moreTask.execute();
            }
        });

        adapter = new NoteAdapter();
        initListView(adapter);
    }

    @Override
    public void onRefresh() {
        // A refresh asks for page 1 again, and GetDataTask replaces the list rather than
        // appending.
        pageNo = 1;
        task = new GetDataTask();
        task.execute();
    }

    @Override
    public boolean isEmpty() {
        // Reports the list as empty when the adapter holds no rows.
        return adapter.getCount() == 0;
    }

    /**
     * 取消预约
     *
     * @param view
     * @param index
     */
    public void cancel(TextView view, int index) {
        // CancelTask resolves the row's item from index in its constructor, so index must still be
        // valid in dataList when this is called.
        cancelTask = new CancelTask(view, index);
        cancelTask.execute();
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // All three fields are passed here, whether or not each task was ever started.
        AsyncTaskUtil.cancelTask(task);
        AsyncTaskUtil.cancelTask(moreTask);
        AsyncTaskUtil.cancelTask(cancelTask);
    }

    class NoteAdapter extends BaseAdapter {

        AlertDialogWithButton dialogWithButton;

        public NoteAdapter() {
        }

        /**
         * Replaces the whole list for the first page or a refresh. A null result leaves an empty
         * list rather than the old rows.
         */
        public void addData(List<PubNoteVo> msgs) {
            if (msgs != null) {
                dataList = msgs;
            } else {
                dataList = new ArrayList<PubNoteVo>();
            }
            notifyDataSetChanged();
        }

        /**
         * Appends a later page. A null list adds nothing, but the view is still notified.
         */
        public void addMoreData(List<PubNoteVo> msgs) {
            if (msgs != null) {
                dataList.addAll(msgs);
            }
            notifyDataSetChanged();
        }

        public void addData(PubNoteVo vo) {
            dataList.add(vo);
            notifyDataSetChanged();
        }

        public void remove(int index) {
            dataList.remove(index);
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return dataList.size();
        }

        @Override
        public PubNoteVo getItem(int position) {
            return dataList.get(position);
        }

        @Override
        public long getItemId(int position) {
            // A row's id is just its position, so ids shift when rows are removed.
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            final ViewHolder holder;
            // A new row is inflated and its child views looked up once, with the holder stored as
            // the tag. A recycled row reuses that holder.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = mLayoutInflater.inflate(R.layout.note_item, null);
                holder.createdatefmt = (TextView) convertView.findViewById(R.id.createdatefmt);
                holder.hospname = (TextView) convertView.findViewById(R.id.hospname);
                holder.docname = (TextView) convertView.findViewById(R.id.docname);
                holder.deptype = (TextView) convertView.findViewById(R.id.deptype);
                holder.timeperiod = (TextView) convertView.findViewById(R.id.timeperiod);
                holder.addressLay = (RelativeLayout) convertView.findViewById(R.id.addressLay);
                holder.appointsource = (TextView) convertView.findViewById(R.id.appointsource);
                holder.name = (TextView) convertView.findViewById(R.id.name);
                holder.statue = (TextView) convertView.findViewById(R.id.statue);
                holder.num = (TextView) convertView.findViewById(R.id.num);
                holder.bottomView = (LinearLayout) convertView.findViewById(R.id.bottomView);

                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            final PubNoteVo item = dataList.get(position);

            // createdate is formatted to full date and time, and appointtime below to date only.
            holder.createdatefmt.setText("提交时间：" + DateUtil.dateFormate(item.createdate, "yyyy-MM-dd HH:mm:ss"));
            // The hospital name is passed through getTextLimit with 14 as the limit.
            holder.hospname.setText(StringUtil.getTextLimit(item.orgname, 14));
            holder.docname.setText(item.doctorname);
            holder.deptype.setText(item.deptname);

            // An empty patient name shows the label alone.
            holder.name.setText("就诊人   " + (StringUtil.isEmpty(item.name) ? "" : item.name));
            holder.appointsource.setText("来源:" + getSource(item.appointsource, item.orgname));
            holder.timeperiod.setText(DateUtil.dateFormate(item.appointtime, "yyyy-MM-dd")
                    + "   " + item.startdate + "-" + item.enddate);

            // Tapping the address area opens MapActivity with this row's orgid under the "oid"
            // key.
            holder.addressLay.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(baseContext, MapActivity.class);
                    intent.putExtra("oid", item.orgid);
                    startActivity(intent);
                }
            });

            // A recycled view may still carry the cancel listener of a status-1 row, so it is
            // cleared before the status is applied.
            holder.statue.setOnClickListener(null);
            // Status 1 is pending and gets a cancel button, 2 means visited, and 3 means
            // cancelled. Any other value hides the bottom area.
            switch (item.appointstatus) {
                case 1:
                    holder.statue.setText("取消预约");
                    holder.statue.setTextColor(baseContext.getResources().getColor(R.color.gray_text));
                    holder.statue.setBackgroundResource(R.drawable.bigbut_white_linegray);
                    holder.statue.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The confirm dialog is 80% of the screen width, so a 1080-pixel
                            // screen gives 864.
                            dialogWithButton = new AlertDialogWithButton(baseContext)
                                    .build(true, AppApplication.getWidthPixels() * 80 / 100).title("提示")
                                    .message("您确定要取消预约吗？").color(R.color.actionbar_bg)
                                    .setPositiveButton("确定", new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            // The row's own status view and position are captured
                                            // from getView, so CancelTask restyles this exact
                                            // view.
                                            cancel(holder.statue, position);
                                            dialogWithButton.dismiss();
                                        }
                                    }).setNegativeButton("取消");
                            dialogWithButton.show();
                        }
                    });
                    holder.bottomView.setVisibility(View.VISIBLE);
                    break;
                case 2:
                    holder.statue.setText("已就诊");
                    holder.statue.setTextColor(getResources().getColor(R.color.actionbar_bg));
                    holder.statue.setBackgroundResource(R.color.transparent);
                    holder.bottomView.setVisibility(View.VISIBLE);

                    break;
                case 3:
                    holder.statue.setText("已取消");
                    holder.statue.setTextColor(getResources().getColor(R.color.gray_text));
                    holder.statue.setBackgroundResource(R.color.transparent);
                    holder.bottomView.setVisibility(View.VISIBLE);
                    break;
                default:
                    holder.bottomView.setVisibility(View.GONE);
                    break;
            }


            return convertView;
        }

        public String getCardStr(String idcard) {
            String temp = "";
            if (StringUtil.isEmpty(idcard)) {
                temp = "";
            } else if (idcard.length() > 4) {
                try {
                    temp = idcard.substring(0, idcard.length() - 4);
                    temp += "****";
                } catch (Exception e) {
                    temp = "";
                }
            } else {
                temp = "";
            }
            return temp;
        }

        /**
         * Source codes 1 to 4 map to fixed labels. Any other code falls back to orgname with
         * everything up to and including the first "市" cut off, so "A市B" gives "B", and a name
         * without "市" is returned whole.
         */
        String getSource(int source, String orgname) {
            String res = orgname;
            switch (source) {
                case 1:
                    res = "电话";
                    break;
                case 2:
                    res = "web";
                    break;
                case 3:
                    res = "app";
                    break;
                case 4:
                    res = "微信";
                    break;
                default:
                    if (-1 != orgname.indexOf("市")) {
                        res = orgname.substring(orgname.indexOf("市") + 1);
                    }
                    break;

            }
            return res;
        }

        /**
         * Holds the row's child views so recycled rows skip findViewById.
         */
        public class ViewHolder {
            public TextView createdatefmt;//提交时间

            public TextView deptype;//科室

            public TextView docname;//医生姓名

            public TextView depname;//科室姓名

            public TextView hospname;//医院姓名

            public TextView timeperiod;//时间

            public RelativeLayout addressLay;//按钮

            public TextView appointsource;//来源
            public TextView name;//姓名
            public TextView statue;//状态
            public TextView num;//号
            public LinearLayout bottomView;//底部布局


        }
    }


    /**
     * Fetches page pageNo and appends it, without the loading view or title refresh that
     * GetDataTask shows.
     */
    private class MoreTask extends AsyncTask<Void, Void, ResultModel<ArrayList<PubNoteVo>>> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected ResultModel<ArrayList<PubNoteVo>> doInBackground(Void... params) {
            // Sends the same request as GetDataTask, with the page number as "start" and pageSize
            // as "length".
            return HttpApi.getInstance().parserArray(PubNoteVo.class, "auth/appoint/pub/notelist",
                    new BsoftNameValuePair("start", String.valueOf(pageNo)),
                    new BsoftNameValuePair("length", String.valueOf(pageSize)),
                    new BsoftNameValuePair("sn", loginUser.sn),
                    new BsoftNameValuePair("id", loginUser.id));
        }

        @Override
        protected void onPostExecute(ResultModel<ArrayList<PubNoteVo>> result) {
            super.onPostExecute(result);
            if (null != result) {
                if (result.statue == 1) {
                    if (result.list != null && result.list.size() > 0) {
                        adapter.addMoreData(result.list);
                        // A page shorter than pageSize is the last one, so the footer is taken
                        // away to stop further loads.
                        if (result.list.size() < pageSize) {
                            listView.removeFooterView(footerView);
                        }
                    } else {
                        // An empty page also ends paging, and no rows are added.
                        listView.removeFooterView(footerView);
                        Toast.makeText(baseContext, "数据为空", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    // The counter is put back so the next footer tap asks for the same page again.
                    // A null result below does the same.
                    pageNo--;
                    result.showToast(baseContext);
                }
            } else {
                pageNo--;
                Toast.makeText(baseContext, "加载失败", Toast.LENGTH_SHORT).show();
            }
        }

    }

    /**
     * Loads page pageNo, which is 1 on create and refresh, and replaces the list. A failure or
     * empty page switches to the error or empty view instead.
     */
    private class GetDataTask extends AsyncTask<Void, Void, ResultModel<ArrayList<PubNoteVo>>> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The loading view and title spinner are shown here, and every outcome below ends the
            // spinner and the pull-to-refresh.
            showLoadingView();
            actionBar.startTitleRefresh();
        }

        @Override
        protected ResultModel<ArrayList<PubNoteVo>> doInBackground(Void... params) {
            return HttpApi.getInstance().parserArray(PubNoteVo.class, "auth/appoint/pub/notelist",
                    new BsoftNameValuePair("start", String.valueOf(pageNo)),
                    new BsoftNameValuePair("length", String.valueOf(pageSize)),
                    new BsoftNameValuePair("sn", loginUser.sn),
                    new BsoftNameValuePair("id", loginUser.id));
        }

        @Override
        protected void onPostExecute(ResultModel<ArrayList<PubNoteVo>> result) {
            super.onPostExecute(result);
            if (null != result) {
                if (result.statue == 1) {
                    if (result.list != null && result.list.size() > 0) {
                        // The list view is restored from the loading, empty or error state before
                        // rows are shown.
                        viewHelper.restore();
                        adapter.addData(result.list);
                        // The footer is added only when a full page of pageSize rows came back,
                        // because a shorter first page means there is nothing more to load. A
                        // refresh first takes away the footer an earlier load added.
                        listView.removeFooterView(footerView);
                        if (result.list.size() == pageSize) {
                            listView.addFooterView(footerView);
                        }
                    } else {
                        // A successful but empty reply shows the empty view. The adapter is not
                        // touched on this path.
                        showEmptyView();
                    }
                } else {
                    showErrorView();
                }
            } else {
                showErrorView();
            }
            actionBar.endTitleRefresh();
            frame.refreshComplete();
        }

    }

    /**
     * Cancels one appointment on the server and updates the tapped row's status view directly.
     */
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
            // While the request runs the button reads as in progress. Its click listener stays
            // attached during this time.
            textView.setText("取消中...");
        }

        @Override
        protected ResultModel<NullModel> doInBackground(Void... params) {
            // The item was taken by its row index at the tap, so a list replaced meanwhile does not
            // change which appointment is cancelled.
            return HttpApi.getInstance().parserData(NullModel.class, "auth/appoint/pub/cancel",
                    new BsoftNameValuePair("relaname", item.name),
                    new BsoftNameValuePair("workid", item.workid),
                    new BsoftNameValuePair("idcard", item.idcard),
                    new BsoftNameValuePair("cardtype", item.cardtype),
                    new BsoftNameValuePair("hospitalid", item.orgcode),
                    new BsoftNameValuePair("seqcode", item.seqcode),
                    new BsoftNameValuePair("orgname", item.orgname),
                    new BsoftNameValuePair("deptname", item.deptname),
                    new BsoftNameValuePair("doctorname", item.doctorname),
                    new BsoftNameValuePair("ordertime", item.startdate + "-"
                            + item.enddate),
                    new BsoftNameValuePair("worktime", DateUtil.dateFormate(item.appointtime, "yyyy-MM-dd")),
                    new BsoftNameValuePair("sn", loginUser.sn),
                    new BsoftNameValuePair("id", loginUser.id));
        }

        @Override
        protected void onPostExecute(ResultModel<NullModel> result) {
            super.onPostExecute(result);
            // On success the view takes the same look getView gives status 3, and its listener is
            // removed so the row can't be cancelled twice.
            if (null != result) {
                if (result.statue == 1) {
                    textView.setText("已取消");
                    textView.setTextColor(getResources().getColor(R.color.gray_text));
                    textView.setBackgroundResource(R.color.transparent);
                    textView.setOnClickListener(null);

                    // 3 is the status that getView draws as cancelled. The adapter is not
                    // notified, because the visible view is already updated.
                    item.appointstatus = 3;

                } else {
                    // On a server refusal the label is restored, and the listener still attached
                    // lets the user try again.
                    result.showToast(baseContext);
                    textView.setText("取消预约");
                }
            } else {
                // When no result came back the user sees a failure toast and the button label is
                // restored.
                Toast.makeText(baseContext, "加载失败", Toast.LENGTH_SHORT).show();
                textView.setText("取消预约");
            }
        }
    }
}
