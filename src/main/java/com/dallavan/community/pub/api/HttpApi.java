/*
 * Sends form posts to one configured API base and turns JSON replies into result models, with
 * static helpers for avatar drawables and resolution-suffixed image URLs. The plain post path
 * signs its parameters in getPair by adding timestamp, user type, device and token entries and an
 * MD5 sign; the header, EHR and file posts send the caller's pairs unsigned. Replies are judged by
 * status or by getCode with doFilter, where codes -500 and -501 broadcast a logout action carrying
 * a PushInfo and code 1 means success. Wrappers report outcome in statue: 0 send error, 1 success,
 * 2 unparsable, 3 refused, 4 logout, -6 passed through.
 */
package com.dallavan.community.pub.api;

import android.content.Context;
import android.content.Intent;

import com.alibaba.fastjson.JSON;
import com.app.tanklib.AppContext;
import com.app.tanklib.TPreferences;
import com.app.tanklib.http.AppHttpClient;
import com.app.tanklib.http.BsoftNameValuePair;
import com.app.tanklib.model.NullModel;
import com.app.tanklib.model.ResultModel;
import com.app.tanklib.util.AppLogger;
import com.app.tanklib.util.MD5;
import com.app.tanklib.util.StringUtil;
import com.dallavan.community.pub.AppApplication;
import com.dallavan.community.pub.R;
import com.dallavan.community.pub.push.PushInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 网络请求工具类
 */
public class HttpApi {
    /**
     * 服务器地址端口
     */
    public static String url = "https://203.0.113.10:8081/api/";

    /**
     * Client that does the actual transport; it is set once in the constructor and used by every
     * instance post method.
     */
    AppHttpClient httpClient;

    public HttpApi(AppHttpClient httpClient) {
        this.httpClient = httpClient;
    }

    /**
     * Looks the shared instance up as a custom system service under a fixed name, first on the
     * current context and then on its application context, so it must have been registered there
     * beforehand; it throws IllegalStateException rather than returning null.
     */
    public static HttpApi getInstance() {
        Context context = AppContext.getContext();
        HttpApi api = (HttpApi) context.getSystemService("com.dallavan.app.httpapi");
        if (api == null) api = (HttpApi) context.getApplicationContext().getSystemService("com.dallavan.app.httpapi");
        if (api == null) throw new IllegalStateException("api not available");
        return api;
    }

    /**
     * 默认的医生头像
     */
    public static int getDefaultDoctorHeader(int sex) {
        // Cases 0, 1 and any unknown value fall through to the male drawable; only 2 selects the
        // female one.
        switch (sex) {
            case 0:
            case 1:
            default:
                return R.drawable.doc_header_man;// 男图标
            case 2:
                return R.drawable.doc_header_woman;// 女图标
        }
    }

    public static String getImageSuffix(){
        String imageSuffix;
        // The suffix depends on screen width: 750 pixels or less, e.g. 720, gives _720x0, and
        // anything wider, e.g. 1080, gives _1280x0.
        if (AppApplication.getWidthPixels() <= 750)
            imageSuffix = "_720x0";
        else
            imageSuffix = "_1280x0";
        return imageSuffix;
    }

    /**
     * With a null resolution and type 0 no suffix is added, so this returns the URL unchanged, or
     * null when it is empty.
     */
    public static String getUrl(String imageUrl) {
        return getImageUrl(imageUrl, null, 0);
    }

    public static String getImageUrl(String imageUrl, int type) {
        return getImageUrl(imageUrl, null, type);
    }

    /**
     * Inserts a resolution suffix before the last dot of the URL; type 4 replaces any passed
     * suffix with a width-based one, and every other type uses defaultResolution as given.
     */
    public static String getImageUrl(String imageUrl, String defaultResolution, int type) {
        // Empty or null input returns null before any suffix logic, so callers must handle a null
        // URL.
        if (StringUtil.isEmpty(imageUrl)) return null;
        switch (type) {
            case 4:
                if (AppApplication.getWidthPixels() <= 750)
                    defaultResolution = "_750x500";
                else
                    defaultResolution = "_1200x800";
                break;
            default:
                break;

        }
        // For example photo.jpg with _750x500 becomes photo_750x500.jpg; the last dot is used so
        // dots earlier in the path are left untouched.
        if (!StringUtil.isEmpty(defaultResolution)) {
            StringBuffer sb = new StringBuffer();
            sb.append(imageUrl.substring(0, imageUrl.lastIndexOf(".")));
            sb.append(defaultResolution);
            sb.append(imageUrl.substring(imageUrl.lastIndexOf("."), imageUrl.length()));
            imageUrl = sb.toString();
        }
        return imageUrl;
    }

    /**
     * Signed post: getPair extends and signs the parameters before sending, and transport errors
     * are caught and printed, so a null return means no reply was obtained.
     */
    public String post(String method, BsoftNameValuePair... nameValuePairs) {
        String json = null;
        try {
            AppLogger.i(url + method);
            json = httpClient.doHttpPost(url + method, getPair(nameValuePairs));
            AppLogger.i(json);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return json;
    }

    /**
     * Copies the pairs into a list without adding timestamp, token or sign and hands modelId to
     * the client's header post; like post, it returns null on any exception.
     */
    public String postHeader(String method, String modelId, BsoftNameValuePair... nameValuePairs) {
        String json = null;
        try {
            ArrayList<BsoftNameValuePair> pa = new ArrayList<BsoftNameValuePair>();
            if (nameValuePairs != null && nameValuePairs.length > 0) {
                for (int i = 0; i < nameValuePairs.length; i++) {
                    pa.add(nameValuePairs[i]);
                }
            }
            json = httpClient.doHttpPostHeader(url + method, modelId, pa);
            System.out.println(" json  " + json);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return json;
    }

    /**
     * Same unsigned copy as postHeader, forwarding the two string arrays to the client's EHR post
     * alongside the pairs.
     */
    public String postEhr(String method, String[] arrayDiagno, String[] arrayYps, BsoftNameValuePair... nameValuePairs) {
        String json = null;
        try {
            ArrayList<BsoftNameValuePair> pa = new ArrayList<BsoftNameValuePair>();
            if (nameValuePairs != null && nameValuePairs.length > 0) {
                for (int i = 0; i < nameValuePairs.length; i++) {
                    pa.add(nameValuePairs[i]);
                }
            }
            json = httpClient.doHttpPostEhr(url + method, arrayDiagno, arrayYps, pa);
            System.out.println(" json  " + json);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return json;
    }

    /**
     * Unsigned file post: each caller pair is logged as name=value before the destinations array
     * and file are handed to the client.
     */
    public String postFiles(String method, String[] destinations, String file, BsoftNameValuePair... nameValuePairs) {
        String json = null;
        try {
            ArrayList<BsoftNameValuePair> pa = new ArrayList<BsoftNameValuePair>();
            if (nameValuePairs != null && nameValuePairs.length > 0) {
                for (int i = 0; i < nameValuePairs.length; i++) {
                    pa.add(nameValuePairs[i]);
                    AppLogger.i(nameValuePairs[i].getName() + "=" + nameValuePairs[i].getValue());
                }
            }
            json = httpClient.doHttpPostFiles(url + method, destinations, file, pa);
            System.out.println(" json  " + json);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return json;
    }

    /**
     * Builds the signed parameter list: four fixed entries first, then caller pairs whose value is
     * not empty; empty-valued pairs are dropped, so they are neither sent nor part of the sign.
     */
    public ArrayList<BsoftNameValuePair> getPair(BsoftNameValuePair... nameValuePairs) {
        ArrayList<BsoftNameValuePair> pa = new ArrayList<BsoftNameValuePair>();

        StringBuffer signSb = new StringBuffer();

        // A millisecond timestamp makes the sign differ between otherwise identical calls.
        String timestamp = "" + System.currentTimeMillis();
        pa.add(new BsoftNameValuePair("timestamp", timestamp));
        pa.add(new BsoftNameValuePair("utype", "1"));
        // Device id and token are read from preferences that are stored elsewhere; if they are
        // empty they are still added and signed.
        pa.add(new BsoftNameValuePair("device", TPreferences.getInstance().getStringData("deviceId")));
        pa.add(new BsoftNameValuePair("token", TPreferences.getInstance().getStringData("token")));
        if (nameValuePairs != null && nameValuePairs.length > 0) {
            for (int i = 0; i < nameValuePairs.length; i++) {
                if (!StringUtil.isEmpty(nameValuePairs[i].getValue()))
                    pa.add(nameValuePairs[i]);
            }
        }
        // Sorting fixes the order of values in the sign string, so both sides can join them the
        // same way; the order is whatever the pair type's comparison defines.
        Collections.sort(pa);
        for (BsoftNameValuePair dallavanNameValuePair : pa) {
            signSb.append(dallavanNameValuePair.getValue());
            // the session token is masked in the log
            AppLogger.i(dallavanNameValuePair.getName() + "="
                    + ("token".equals(dallavanNameValuePair.getName()) ? "***" : dallavanNameValuePair.getValue()));
        }
        // The sign is an MD5 of the bare values joined with no separator, e.g. values a, b, c hash
        // the string abc; it is appended after the loop, so it is never part of its own input.
        String sign = MD5.getMD5(signSb.toString());
        AppLogger.i("signMD5=" + sign);
        pa.add(new BsoftNameValuePair("sign", sign));
        return pa;
    }

    /**
     * Map counterpart of the signing step: keys are sorted in natural string order and their
     * values are hashed joined without separators, e.g. {b=2, a=1} hashes 12; unlike getPair it
     * adds no fixed entries and keeps empty values.
     */
    public static String getSign(Map<String, String> parameters) {
        List<String> keys = new ArrayList<String>(parameters.keySet());
        Collections.sort(keys);
        StringBuffer sign = new StringBuffer();
        for (int i = 0; i < keys.size(); i++) {
            sign.append(parameters.get(keys.get(i)));
        }
        return MD5.getMD5(sign.toString());
    }

    /**
     * -88 is returned when the object is null or has no integer code, a value none of the callers'
     * checks (1, -6, -500, -501) match.
     */
    public int getCode(JSONObject ob) {
        int code = -88;
        try {
            if (ob != null) {
                code = ob.getInt("code");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return code;
    }

    /**
     * Returns true only for code 1; -500 and -501 first broadcast the logout action and then
     * return false, and a missing code also returns false.
     */
    public boolean status(JSONObject ob) {
        boolean b = false;

        if (ob != null) {
            // The -500 prompt leaves login unset, while the -501 branch below sets login to 1, the
            // only field besides the text that differs between the two broadcasts.
            if (ob.optInt("code") == -500) {
                PushInfo pushInfo = new PushInfo();
                pushInfo.description = "您的账号在其他设备上登陆,请重新登录!";
                pushInfo.title = "提示";
                Intent intent = new Intent();
                intent.setAction("com.dallavan.community.pub.logout.action");
                intent.putExtra("pushInfo", pushInfo);
                AppContext.getContext().sendBroadcast(intent);
                return b;
            } else if (ob.optInt("code") == -501) {
                PushInfo pushInfo = new PushInfo();
                pushInfo.description = "账号验证失败，请重新登录!";
                pushInfo.title = "提示";
                pushInfo.login = 1;
                Intent intent = new Intent();
                intent.setAction("com.dallavan.community.pub.logout.action");
                intent.putExtra("pushInfo", pushInfo);
                AppContext.getContext().sendBroadcast(intent);
                return b;
            }

            if (ob.optInt("code", -1) == 1) {
                b = true;
            } else {
                b = false;
            }
        }
        return b;
    }

    /**
     * Fills the caller's model: a null reply leaves statue as it was, a reply accepted by status
     * gives 1, any other code gives 3 with msg copied when present, and unparsable JSON gives 2.
     */
    public ResultModel<NullModel> postEhr(ResultModel<NullModel> mList, String _method, String[] arrayDiagno,
                                          String[] arrayLisRep, BsoftNameValuePair... nameValuePairs) {
        String json = null;
        try {
            json = postEhr(_method, arrayDiagno, arrayLisRep, nameValuePairs);
        } catch (Exception e) {
            e.printStackTrace();
            mList.statue = 0;
            return mList;
        }
        if (json == null)
            return mList;

        try {
            JSONObject ob = new JSONObject(json);
            if (status(ob)) {
                mList.statue = 1;
            } else {
                mList.statue = 3;
                if (!ob.isNull("msg")) {
                    mList.message = ob.getString("msg");
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
            mList.statue = 2;
        }
        return mList;
    }

    /**
     * Same status mapping as the EHR wrapper, applied to the file post reply.
     */
    public ResultModel<NullModel> postFiles(ResultModel<NullModel> mList, String _method, String[] destinations, String file, BsoftNameValuePair... nameValuePairs) {
        String json = null;
        try {
            json = postFiles(_method, destinations, file, nameValuePairs);
        } catch (Exception e) {
            e.printStackTrace();
            mList.statue = 0;
            return mList;
        }
        if (json == null)
            return mList;
        try {
            JSONObject ob = new JSONObject(json);
            if (status(ob)) {
                mList.statue = 1;
            } else {
                mList.statue = 3;
                if (!ob.isNull("msg")) {
                    mList.message = ob.getString("msg");
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
            mList.statue = 2;
        }
        return mList;
    }

    /**
     * Posts to upload/header and needs both success and a data field: success with null data still
     * yields 3, otherwise data is returned as a string with statue 1.
     */
    public ResultModel<String> postHeader(String modelId, BsoftNameValuePair... nameValuePairs) {
        ResultModel<String> mList = new ResultModel<String>();
        String json = null;
        try {
            json = postHeader("upload/header", modelId, nameValuePairs);
        } catch (Exception e) {
            e.printStackTrace();
            mList.statue = 0;
            return mList;
        }
        if (json == null)
            return mList;
        try {
            JSONObject ob = new JSONObject(json);
            if (status(ob)) {
                if (!ob.isNull("data")) {
                    mList.statue = 1;
                    mList.data = ob.getString("data");
                } else {
                    mList.statue = 3;
                    if (!ob.isNull("msg")) {
                        mList.message = ob.getString("msg");
                    }
                }
            } else {
                mList.statue = 3;
                if (!ob.isNull("msg")) {
                    mList.message = ob.getString("msg");
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
            mList.statue = 2;
        }
        return mList;
    }

    /**
     * Signed post whose reply is only passed to status, so apart from the request itself its sole
     * effect is the logout broadcast on -500 or -501.
     */
    public void get(String _method, BsoftNameValuePair... nameValuePairs) {
        String json = null;
        try {
            json = post(_method, nameValuePairs);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (json == null)
            return;
        try {
            JSONObject ob = new JSONObject(json);
            status(ob);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Generic single-object call: doFilter handles -6, -500 and -501 first, and only when it
     * returns null is code 1 treated as success, with data mapped onto clazz by fastjson.
     */
    public ResultModel parserData(Class clazz, String _method, BsoftNameValuePair... nameValuePairs) {
        ResultModel mList = new ResultModel();
        String json = null;
        try {
            json = post(_method, nameValuePairs);
        } catch (Exception e) {
            e.printStackTrace();
            mList.statue = 0;
            return mList;
        }
        if (json == null)
            return mList;
        try {
            JSONObject ob = new JSONObject(json);
            int code = getCode(ob);
            ResultModel fList = doFilter(code, ob);
            if (fList != null) {
                mList = fList;
            } else {
                if (code == 1) {
                    mList.statue = 1;
                    // A successful reply without data still gives statue 1, with a fixed
                    // empty-data message and no data set.
                    if (!ob.isNull("data")) {
                        mList.data = JSON.parseObject(ob.getString("data"), clazz);
                    } else {
                        mList.message = "数据为空";
                    }
                } else {
                    mList.statue = 3;
                    if (!ob.isNull("msg")) {
                        mList.message = ob.getString("msg");
                    }
                }
            }
        } catch (Exception e) {
            // Any exception is caught here, so a fastjson failure to map data onto clazz also ends
            // as statue 2, not only malformed JSON.
            e.printStackTrace();
            mList.statue = 2;
        }
        return mList;
    }

    /**
     * List variant of parserData: the same filtering and status mapping, plus hasnextpage copied
     * from the reply (false when absent) and data parsed as a list of clazz.
     */
    public ResultModel parserArray(Class clazz, String _method, BsoftNameValuePair... nameValuePairs) {
        ResultModel mList = new ResultModel();
        String json = null;
        try {
            json = post(_method, nameValuePairs);
        } catch (Exception e) {
            e.printStackTrace();
            mList.statue = 0;
            return mList;
        }
        if (json == null)
            return mList;
        try {
            JSONObject ob = new JSONObject(json);
            int code = getCode(ob);
            ResultModel fList = doFilter(code, ob);
            if (fList != null) {
                mList = fList;
            } else {
                if (code == 1) {
                    mList.statue = 1;
                    mList.hasnextpage = ob.optBoolean("hasnextpage");
                    if (!ob.isNull("data")) {
                        mList.list = JSON.parseArray(ob.getString("data"), clazz);
                    } else {
                        mList.message = "数据为空";
                    }
                } else {
                    mList.statue = 3;
                    if (!ob.isNull("msg")) {
                        mList.message = ob.getString("msg");
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            mList.statue = 2;
        }
        return mList;
    }

    /**
     * Returns a fresh model for codes that need special handling and null for all others, which
     * tells the parsers to go on: -6 keeps statue -6 with msg, while -500 and -501 broadcast
     * logout and return statue 4.
     */
    public ResultModel doFilter(int code, JSONObject ob) {
        ResultModel mList = null;
        if (code == -6) {
            mList = new ResultModel();
            mList.statue = -6;
            if (!ob.isNull("msg")) {
                try {
                    mList.message = ob.getString("msg");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        } else if (code == -500) {
            // Builds the same intent and PushInfo as status does for -500, so the logout receiver
            // gets identical extras whichever path detected the code.
            PushInfo pushInfo = new PushInfo();
            pushInfo.description = "您的账号在其他设备上登陆,请重新登录!";
            pushInfo.title = "提示";
            Intent intent = new Intent();
            intent.setAction("com.dallavan.community.pub.logout.action");
            intent.putExtra("pushInfo", pushInfo);
            AppContext.getContext().sendBroadcast(intent);

            mList = new ResultModel();
            mList.statue = 4;
        } else if (code == -501) {
            PushInfo pushInfo = new PushInfo();
            pushInfo.description = "账号验证失败，请重新登录!";
            pushInfo.title = "提示";
            pushInfo.login = 1;
            Intent intent = new Intent();
            intent.setAction("com.dallavan.community.pub.logout.action");
            intent.putExtra("pushInfo", pushInfo);
            AppContext.getContext().sendBroadcast(intent);

            mList = new ResultModel();
            mList.statue = 4;
        }
        return mList;
    }
}
