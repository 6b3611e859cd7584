/*
 * Tests consulting the signed family doctor. openForm() opens the question form once the app knows
 * the doctor. addPicture() answers the camera or gallery request with a file that picture()
 * writes. The first test fills the form, attaches and deletes pictures, submits, and checks the
 * history, the detail page and the form's reset. The second test adds questions through HttpApi to
 * fill more than one page. It then forces a page load to fail by pointing HttpApi.url at a dead
 * port and checks the retry, the row states and the keyword search.
 */
package com.dallavan.community.pub.consult;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.*;
import android.view.inputmethod.EditorInfo;
import android.widget.*;

import com.app.tanklib.http.BsoftNameValuePair;
import com.dallavan.community.pub.*;
import com.dallavan.community.pub.activity.MainTabActivity;
import com.dallavan.community.pub.activity.app.consult.*;
import com.dallavan.community.pub.api.HttpApi;
import com.dallavan.community.pub.model.record.ImageModel;

import in.srain.cube.views.ptr.PtrFrameLayout;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.*;

import java.io.File;

/** Consulting the signed family doctor: asking with pictures, the history and its search. */
public class ConsultTest extends ConsultCase {

    /** Signs in and taps 咨询家医 on the 看医生 tab once the signed doctor is known. */
    static ConAddActivity openForm() throws Exception {
        // Waits for getFamilyDoc() before tapping lay_con; until the signed doctor has loaded, the
        // tap would not open the form.
        MainTabActivity main = tab(MOBILE, R.id.tab1);
        waitFor(() -> ((AppApplication) main.getApplication()).getFamilyDoc() != null);
        main.findViewById(R.id.lay_con).performClick();
        return next(main, ConAddActivity.class);
    }

    static View tile(ConAddActivity add, int i, int child) {
        // Returns child view `child` of the i-th picture tile in lay_pic. Child 0 is the tile's
        // image, which the tests tap to add or view.
        return ((ViewGroup) ((ViewGroup) add.findViewById(R.id.lay_pic)).getChildAt(i)).getChildAt(child);
    }

    /** Taps the "+" tile, picks the source and answers the camera or gallery with a picture. */
    static void addPicture(ConAddActivity add, String source) throws Exception {
        // The last child of lay_pic is the "+" tile. The test keeps that view, because the same
        // view receives the picture once the result comes back.
        View tile = tile(add, ((ViewGroup) add.findViewById(R.id.lay_pic)).getChildCount() - 1, 0);
        tile.performClick();
        tap(dialogView(), source);
        Intent asked = shadowOf(add).getNextStartedActivity();
        Intent data = null;
        // A camera request names its output file in EXTRA_OUTPUT, so the picture is written there
        // and the result carries no data. A gallery request instead gets the uri of a cached png
        // in its result.
        if (asked.hasExtra(MediaStore.EXTRA_OUTPUT)) {
            picture(new File(((Uri) asked.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()));
        } else {
            data = new Intent().setData(Uri.fromFile(picture(new File(add.getCacheDir(), "g.png"))));
        }
        shadowOf(add).receiveResult(asked, Activity.RESULT_OK, data);
        // Loading the picture is not immediate, so the test waits for the tile's ImageModel tag to
        // hold a bitmap.
        waitFor(() -> ((ImageModel) tile.getTag()).bitmap != null);
    }

    @Test
    public void askWithPicturesThenSeeItInTheHistory() throws Exception {
        ConAddActivity add = openForm();
        TextView tip = add.findViewById(R.id.top_tips);
        waitFor(tip::isShown);
        assertEquals("您有1条新的咨询回复", tip.getText().toString());
        toast(add, R.id.btn_add, "咨询内容不能为空，请输入");
        EditText et = add.findViewById(R.id.et_content);
        // Types 160 characters into the field; the field keeps 150, and the counter shows the
        // 150/150 limit.
        et.setText(new String(new char[160]).replace('\0', '咳'));
        assertEquals(150, et.length());
        assertEquals("150/150", text(add, R.id.tv_num));
        et.setText("孩子咳嗽三天了，需要去医院吗？");

        tile(add, 0, 0).performClick();
        tap(dialogView(), "拍照");
        // External storage starts out unmounted, so the camera choice gives a toast and starts
        // nothing.
        assertEquals("SD卡不可用!", ShadowToast.getTextOfLatestToast());
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Registers MediaScanner under MediaStore.AUTHORITY, so the camera request can get a uri
        // for its output file.
        Robolectric.setupContentProvider(MediaScanner.class, MediaStore.AUTHORITY);
        // Even values of i use the gallery and odd values use the camera, so two pictures come
        // from each source.
        for (int i = 0; i < 4; i++) addPicture(add, i % 2 == 0 ? "从相册选择" : "拍照");
        ViewGroup pics = add.findViewById(R.id.lay_pic);
        // Four pictures give exactly four children, so the "+" tile is gone at the limit.
        assertEquals(4, pics.getChildCount());
        assertEquals("4/4", text(add, R.id.tv_num2));

        tile(add, 1, 0).performClick();
        ImageActivity viewer = next(add, ImageActivity.class);
        assertNotNull(find(viewer.findViewById(R.id.actionbar), "2/4"));
        tap(viewer, "删除");
        answer(add, viewer);
        assertEquals("3/4", text(add, R.id.tv_num2));
        // Deleting one picture brings the "+" tile back, so the child count stays at 4 while the
        // counter drops to 3/4.
        assertEquals(4, pics.getChildCount());

        add.findViewById(R.id.btn_add).performClick();
        waitForToast("保存成功！");
        ConListActivity list = next(add, ConListActivity.class);
        ListView rows = rows(list, R.id.listView);
        assertEquals("孩子咳嗽三天了，需要去医院吗？", line(rows, 0, R.id.tv_content));
        assertEquals("待回复", line(rows, 0, R.id.tv_state));
        tapRow(rows, 0);
        ConDetailActivity detail = next(list, ConDetailActivity.class);
        assertEquals(3, ((ViewGroup) row(rows(detail, R.id.listView), 0).findViewById(R.id.lay_pic)).getChildCount());
        assertEquals("医生正在认真回复中，请耐心等待", text(detail, R.id.top_tips));

        // the form starts over: a new picture counts from zero
        assertEquals("", et.getText().toString());
        // After a save, the form holds only the "+" tile and the counter starts again from zero.
        assertEquals(1, pics.getChildCount());
        addPicture(add, "从相册选择");
        // Child 1 of a filled tile removes its picture, and the counter returns to 0/4.
        tile(add, 0, 1).performClick();
        assertEquals("0/4", text(add, R.id.tv_num2));
        tip.performClick();
        next(add, ConListActivity.class);
    }

    @Test
    public void historyPagesAndSearch() throws Exception {
        ConAddActivity add = openForm();
        for (int i = 0; i < 9; i++) {
            // Posts nine questions straight through HttpApi. Together with the existing history
            // they fill more than one page, so 孩子接种疫苗 is not yet on the first page of 10.
            HttpApi.getInstance().postFiles("upload/doctoradvisory/addAdvisory", new String[0], "pictures",
                    new BsoftNameValuePair("advisory", "问题" + i), new BsoftNameValuePair("sn", "SN10001"),
                    new BsoftNameValuePair("doctorid", "FD001"));
        }
        tap(add, "历史");
        ConListActivity list = next(add, ConListActivity.class);
        ListView rows = rows(list, R.id.listView);
        assertEquals(10, count(rows));
        assertEquals(-1, rowOf(rows, R.id.tv_content, "孩子接种疫苗"));
        // scrolled to its end the list asks for the next page, and asks for the same one again after a failure
        String url = HttpApi.url;
        try {
            // Port 1 on the local host refuses the connection, so the next-page request fails. The
            // finally block puts back the real url so that the retry reaches the backend.
            HttpApi.url = "http://127.0.0.1:1/api/";
            // Measuring and laying the list out 20000 px tall brings its end into view, which
            // makes the list ask for the next page.
            rows.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
            rows.layout(0, 0, 480, 20000);
            waitFor(() -> find(decor(list), "加载失败，点击重试") != null);
        } finally {
            HttpApi.url = url;
        }
        tap(list, "加载失败，点击重试");
        // Tapping the retry text loads the same page again, and the old question then appears
        // below the first rows.
        waitFor(() -> rowOf(rows, R.id.tv_content, "孩子接种疫苗") > 0);
        View done = row(rows, rowOf(rows, R.id.tv_content, "孩子接种疫苗"));
        assertEquals("已评价", text(done, R.id.tv_state));
        // A rated question keeps its v_hint view invisible, while a question with an unread answer
        // shows it.
        assertEquals(View.INVISIBLE, done.findViewById(R.id.v_hint).getVisibility());
        View asked = row(rows, rowOf(rows, R.id.tv_content, "最近早上测血压"));
        assertEquals("已回复", text(asked, R.id.tv_state));
        assertEquals(View.VISIBLE, asked.findViewById(R.id.v_hint).getVisibility());
        assertEquals("进行中", line(rows, rowOf(rows, R.id.tv_content, "最近上下楼梯"), R.id.tv_state));

        action(list, 0);
        ConSearchListActivity search = next(list, ConSearchListActivity.class);
        PtrFrameLayout frame = search.findViewById(R.id.ptrFrameLayout);
        // With zero minimum loading time and zero close duration, a pull with no keyword ends at
        // once; the assert right after autoRefresh relies on this.
        frame.setLoadingMinTime(0);
        frame.setDurationToCloseHeader(0);
        frame.autoRefresh();
        assertFalse(frame.isRefreshing());
        EditText keyword = search.findViewById(R.id.con_search);
        ListView found = search.findViewById(R.id.con_search_listView);
        // Searching with an empty keyword only raises a toast.
        keyword.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        assertEquals("搜索内容不能为空", ShadowToast.getTextOfLatestToast());
        keyword.setText("疫苗");
        keyword.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        waitFor(() -> count(found) > 0);
        assertEquals(1, count(found));
        tapRow(found, 0);
        ConDetailActivity detail = next(search, ConDetailActivity.class);
        waitFor(() -> shown(detail, R.id.btn_check_eval));
        // a search without a match leaves none of the last search's rows
        keyword.setText("骨折");
        keyword.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        waitFor(() -> find(decor(search), "暂无数据") != null);
        assertEquals(0, count(found));
    }
}
