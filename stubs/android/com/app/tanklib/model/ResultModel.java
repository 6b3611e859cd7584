/*
 * Stand-in for the in-house library com.app.tanklib (not served by any registry): the result of
 * one server call (statue 1 = success). Written from the app's callers.
 */
package com.app.tanklib.model;

import android.content.Context;
import android.text.TextUtils;
import android.widget.Toast;

public class ResultModel<T> {
    /** 1 success, 0 no answer, 2 unreadable answer, 3 refused by the server, 4 forced logout. */
    public int statue;
    public String message;
    public T data;
    public T list;
    /** Whether the server has another page (its "hasnextpage" flag, read by HttpApi.parserArray). */
    public boolean hasnextpage;

    /** Toasts the server's message, or a text for the status; nothing for a forced logout (its dialog shows). */
    public void showToast(Context context) {
        if (statue == 4) {
            return;
        }
        String text = message;
        if (TextUtils.isEmpty(text)) {
            text = statue == 0 ? "网络异常，请稍后重试" : statue == 2 ? "数据解析错误" : "请求失败，请稍后重试";
        }
        Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
    }
}
