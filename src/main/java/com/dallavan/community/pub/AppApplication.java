/*
 * Serves as the app-wide Application object: onCreate starts the JPush, Baidu map and Fresco
 * libraries, then registers a TPreferences store, an HttpApi and a ModelCache in serviceMap under
 * fixed keys. It also holds session state (login user, settings message, demographic info,
 * location, family doctor) in fields that getters fill lazily from preferences and setters write
 * back as JSON. Several recent-history lists keep the newest entry first, drop older entries equal
 * to it and cap their length. They are saved under keys that getUserIdentification suffixes with
 * the logged-in user's id. clearInfo empties this state on logout.
 */
package com.dallavan.community.pub;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.os.Build;
import android.util.Log;

import cn.jpush.android.api.JPushInterface;

import com.alibaba.fastjson.JSON;
import com.app.tanklib.AppContext;
import com.app.tanklib.BaseApplication;
import com.app.tanklib.TPreferences;
import com.app.tanklib.http.AppHttpClient;
import com.app.tanklib.util.AppLogger;
import com.app.tanklib.util.StringUtil;
import com.baidu.location.BDLocation;
import com.baidu.mapapi.SDKInitializer;
import com.dallavan.community.pub.api.HttpApi;
import com.dallavan.community.pub.cache.ModelCache;
import com.dallavan.community.pub.model.DeptModelVo;
import com.dallavan.community.pub.model.IndexDemographicinfoVo;
import com.dallavan.community.pub.model.LoginUser;
import com.dallavan.community.pub.model.SettingMsgVo;
import com.dallavan.community.pub.model.app.familydoc.DoctorVo;
import com.dallavan.community.pub.model.app.sign.SignHosVo;
import com.dallavan.community.pub.model.moitor.MonitorSetting;
import com.dallavan.community.pub.model.my.HosVo;
import com.dallavan.community.pub.view.sort.SortModel;
import com.facebook.drawee.backends.pipeline.Fresco;

import java.util.ArrayList;
import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONException;

public class AppApplication extends BaseApplication {

    /**
     * Parsed from the raw setting resource on the first getSetting call and reused afterwards.
     */
    Setting setting;

    public BDLocation getLocation() {
        return location;
    }

    public void setLocation(BDLocation location) {
        this.location = location;
    }

    /**
     * Keeps memory and preferences in step: a non-null user is stored as fastjson JSON under
     * "loginUser", and for null a null value is written in its place.
     */
    public void setLoginUser(LoginUser user) {
        loginUser = user;
        if (loginUser != null)
            TPreferences.getInstance().setStringData("loginUser",
                    JSON.toJSONString(user));
        else
            TPreferences.getInstance().setStringData("loginUser", null);
    }

    public LoginUser getLoginUser() {
        if (loginUser != null)
            return loginUser;
        // Only reached while the in-memory field is null, such as after a process restart; the
        // stored JSON is parsed once and cached, so later calls skip preferences.
        String stored = TPreferences.getInstance().getStringData("loginUser");
        if (StringUtil.isEmpty(stored))
            return null;
        loginUser = JSON.parseObject(stored, LoginUser.class);
        return loginUser;
    }


    public BDLocation location;
    public LoginUser loginUser;

    public SettingMsgVo settingMsgVo;

    public void setSettingMsg(SettingMsgVo msgVo) {
        settingMsgVo = msgVo;
        if (settingMsgVo != null)
            TPreferences.getInstance().setStringData("settingMsgVo",
                    settingMsgVo.toJsonString());
        else
            TPreferences.getInstance().setStringData("settingMsgVo", null);
    }

    /**
     * Same lazy pattern as getLoginUser, but restored through SettingMsgVo.buideJson instead of
     * fastjson, matching the toJsonString text that setSettingMsg writes.
     */
    public SettingMsgVo getSettingMsg() {
        if (settingMsgVo != null)
            return settingMsgVo;
        String stored = TPreferences.getInstance().getStringData("settingMsgVo");
        if (StringUtil.isEmpty(stored))
            return null;
        settingMsgVo = new SettingMsgVo();
        settingMsgVo.buideJson(stored);
        return settingMsgVo;
    }


    public IndexDemographicinfoVo demographicinfoVo;

    /**
     * Restores from the toJsonString text written by setDemographicinfoVo; an empty stored value
     * gives null and leaves the field unset.
     */
    public IndexDemographicinfoVo getDemographicinfoVo() {
        if (demographicinfoVo != null)
            return demographicinfoVo;
        String stored = TPreferences.getInstance().getStringData("demographicinfoVo");
        if (StringUtil.isEmpty(stored))
        return null;
        demographicinfoVo = new IndexDemographicinfoVo();
        demographicinfoVo.buideJson(stored);
        return demographicinfoVo;
    }

    public void setDemographicinfoVo(IndexDemographicinfoVo demographicinfoVo) {
        this.demographicinfoVo = demographicinfoVo;
        if (demographicinfoVo != null)
            TPreferences.getInstance().setStringData("demographicinfoVo",
                    demographicinfoVo.toJsonString());
        else
            TPreferences.getInstance().setStringData("demographicinfoVo",null);
    }

    public void setFamilyDoc(DoctorVo vo){
        this.familyDoc = vo;
    }
    /**
     * Held in memory only; unlike the user, settings and demographic fields it is never written to
     * preferences, so it is gone when the process ends.
     */
    public DoctorVo familyDoc;

    public DoctorVo getFamilyDoc() {
        return familyDoc;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        JPushInterface.setDebugMode(BuildConfig.DEBUG); 	// 调试版开启日志
        JPushInterface.init(this);        // 初始化 JPush
        SDKInitializer.initialize(this);
        Fresco.initialize(this);
        // Built here with the application context; the other methods in this class reach
        // preferences through TPreferences.getInstance().
        TPreferences preferences = new TPreferences(this);
        HttpApi httpApi = new HttpApi(new AppHttpClient());
        // A JVM system property named httpapi.url, when present, replaces the static HttpApi.url,
        // so the override applies to every HttpApi instance.
        if (System.getProperty("httpapi.url") != null) {
            HttpApi.url = System.getProperty("httpapi.url");
        }
        ModelCache modelCache = new ModelCache();
        // Anything fetching these services from serviceMap must use these exact key strings.
        serviceMap.put("com.dallavan.app.preferences", preferences);
        serviceMap.put("com.dallavan.app.httpapi", httpApi);
        serviceMap.put("com.dallavan.app.service.modelcache", modelCache);
        System.out.println("BuildConfig.DEBUG==============" + BuildConfig.DEBUG);
        // AppLogger output follows the build type, so it is off in builds where BuildConfig.DEBUG
        // is false.
        AppLogger.setDebug(BuildConfig.DEBUG);
    }

    /**
     * Registers a receiver for the app's own broadcasts. From Android 13 it is registered as not
     * exported (apps targeting Android 14 must pass an export flag for non-system actions); below
     * it, only senders holding the app's signature permission reach it. Either way other apps
     * cannot deliver these actions.
     */
    public static void registerAppReceiver(Context context, BroadcastReceiver receiver, IntentFilter filter) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            context.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            context.registerReceiver(receiver, filter, "com.dallavan.community.pub.DYNAMIC_RECEIVER_NOT_EXPORTED_PERMISSION", null);
        }
    }

    /**
     * Chooses a hotline by searching the current location's address text for a city name; the
     * checks run in the order 杭州, 上海, 深圳 and the first match wins. No location, or no match, gives
     * the first number; an address containing 上海 but not 杭州 returns 4000000002.
     */
    public String getCallPhone() {
        String phone = "";
        if (location == null)
            return "4000000001";
        if (-1 != location.getAddrStr().indexOf("杭州")) {
            phone = "4000000001";
        } else if (-1 != location.getAddrStr().indexOf("上海")) {
            phone = "4000000002";
        } else if (-1 != location.getAddrStr().indexOf("深圳")) {
            phone = "4000000003";
        } else {
            phone = "4000000001";
        }
        return phone;
    }

    /**
     * @return tag字符串
     */
    @Override
    public String getTag() {
        return "mhealthp";
    }

    //我的监测设置
    public ArrayList<MonitorSetting> getMonitorSetting(){
        // Returns the cached list first, then the current user's stored JSON, and only when
        // neither exists builds the nine defaults below. The defaults are stored at once, so the
        // next load reads them back.
        if(monitorSetting != null){
            return monitorSetting;
        }else {
            String setting = TPreferences.getInstance().getStringData(getUserIdentification("monitorSetting"));
            if(StringUtil.isEmpty(setting)){
                // An entry's index in this list is the position changeMonitor takes, so reordering
                // the defaults changes which entry a given position refers to.
                monitorSetting = new ArrayList<MonitorSetting>();
                monitorSetting.add(new MonitorSetting(R.drawable.icon_monitor_xy_big,"血压",1,1));
                monitorSetting.add(new MonitorSetting(R.drawable.icon_monitor_xt_big,"血糖",0,2));
                monitorSetting.add(new MonitorSetting(R.drawable.icon_monitor_tz_big,"体重",1,3));
                monitorSetting.add(new MonitorSetting(R.drawable.icon_monitor_sg_big,"身高",0,4));
                monitorSetting.add(new MonitorSetting(R.drawable.icon_monitor_xd_big,"BMI",0,5));
                monitorSetting.add(new MonitorSetting(R.drawable.icon_monitor_xl_big,"心率",0,6));
                monitorSetting.add(new MonitorSetting(R.drawable.icon_monitor_yw_big,"腰围",0,7));
                monitorSetting.add(new MonitorSetting(R.drawable.icon_monitor_xd_big,"运动指数",0,8));
                monitorSetting.add(new MonitorSetting(R.drawable.icon_monitor_xyang_big,"血氧",0,9));
                if(monitorSetting != null
                        && monitorSetting.size() > 0){
                    JSONArray jsonArray = new JSONArray();
                    for(MonitorSetting vo : monitorSetting){
                        jsonArray.put(vo.toJson());
                    }
                    TPreferences.getInstance().setStringData(getUserIdentification("monitorSetting"), jsonArray.toString());
                }
                return monitorSetting;
            }else {
                // Parsed with fastjson from the objects MonitorSetting.toJson wrote, so those two
                // formats must stay compatible.
                monitorSetting = (ArrayList<MonitorSetting>) JSON.parseArray(setting, MonitorSetting.class);
                return monitorSetting;
            }
        }
    }

    /**
     * Does nothing until getMonitorSetting has filled the list. position indexes that list, and a
     * value out of range throws IndexOutOfBoundsException. After the flag changes, the whole list
     * is rewritten under the per-user key.
     */
    public void changeMonitor(int position,int flag){
        if(monitorSetting != null
                && monitorSetting.size()>0){
            monitorSetting.get(position).flag = flag;
            JSONArray jsonArray = new JSONArray();
            for(MonitorSetting vo : monitorSetting){
                jsonArray.put(vo.toJson());
            }
            TPreferences.getInstance().setStringData(getUserIdentification("monitorSetting"), jsonArray.toString());
        }
    }
    public ArrayList<MonitorSetting> monitorSetting;



    //最近搜索的医院
    public ArrayList<String> getHisSearchHosQueue(){
        // Unlike the other history getters this one never returns null: when nothing is stored, an
        // empty list is cached and returned, so a later add builds on it.
        if(hisSearchHosQueue != null){
            return hisSearchHosQueue;
        }else {
            hisSearchHosQueue = new ArrayList<>();
            String stored = TPreferences.getInstance().getStringData(getUserIdentification("hisSearchHosQueue"));
            if(!StringUtil.isEmpty(stored)){
                // Stored as a JSON list; a value saved before that is still split at "-".
                if (stored.startsWith("[")) {
                    hisSearchHosQueue.addAll(JSON.parseArray(stored, String.class));
                } else {
                    // A value saved as "a-b" loads as [a, b]; a title that itself contains "-" is
                    // split into several entries here.
                    hisSearchHosQueue.addAll(Arrays.asList(stored.split("-")));
                }
            }
            return hisSearchHosQueue;
        }
    }

    public void addHisSearchHosQueue(String title){
        // Builds a fresh list with title first, followed by up to two earlier titles not equal to
        // it, so at most three are kept. From [A, B, C, D], adding C gives [C, A, B]. If the queue
        // was never loaded through getHisSearchHosQueue, only title is kept and it overwrites the
        // stored value.
        ArrayList<String> datas = new ArrayList<>();
        int count = 0;
        datas.add(title);
        AppLogger.i("addHisSearchHosQueue: "+title);
            if(hisSearchHosQueue != null){
                AppLogger.i("addHisSearchHosQueue: "+hisSearchHosQueue.size());
                  for(String vo : hisSearchHosQueue){
                      if(!title.equals(vo)){
                          datas.add(vo);
                          Log.e("1", "addHisSearchHosQueue: "+vo );
                          count++;
                      }
                      // Checked after every element, so an entry equal to title is skipped without
                      // counting toward the limit.
                      if(count == 2){
                          break;
                      }
                  }
            }
        hisSearchHosQueue = datas;
        if(hisSearchHosQueue != null
                && hisSearchHosQueue.size()>0){
            // Written as a JSON array, which the "[" test in getHisSearchHosQueue recognizes.
            TPreferences.getInstance().setStringData(getUserIdentification("hisSearchHosQueue"), JSON.toJSONString(hisSearchHosQueue));
        }
    }
    public ArrayList<String> hisSearchHosQueue;




    /**
     * Drops every cached history list before setLoginUser(null), so later getters read keys
     * without a user id. The stored histories stay in preferences under the old user's key and
     * reappear when that user logs in again. Login user, settings message and demographic info are
     * also overwritten in preferences, while location and family doctor exist only in memory.
     */
    public void clearInfo(){
        hisSearchHos = null;
        hisSearchCity = null;
        hisAppointHos = null;
        hisFeeQueryHos = null;
        hisSignHos = null;
        monitorSetting = null;
        hisSearchHosQueue = null;
        setLoginUser(null);
        setLocation(null);
        setSettingMsg(null);
        setDemographicinfoVo(null);
        setFamilyDoc(null);
    }

    /**
     * Appends the logged-in user's id to key so each user gets a separate preferences entry. With
     * id 42, "hisSignHos" becomes "hisSignHos42"; with no user the bare key is used. getLoginUser
     * may read preferences the first time.
     */
    public String getUserIdentification(String key){
        return key + (getLoginUser() == null ? "" : getLoginUser().id);
    }

    /**
     * 签约医院历史
     */
    public void addHisSignHos(SignHosVo vo){
        // Keeps at most three entries, newest first, with duplicates removed by orgname: adding B
        // to [A, B, C] gives [B, A, C]. It starts from the in-memory list only, so if
        // getHisSignHos has not loaded the list yet, the stored history is replaced by [vo].
        if(hisSignHos == null)
            hisSignHos = new ArrayList<>();
        ArrayList<SignHosVo> datas = new ArrayList<>();
        datas.add(vo);
        int count = 0;
        for(SignHosVo hvo : hisSignHos){
            if(!hvo.orgname.equals(vo.orgname)) {
                datas.add(hvo);
                ++count;
            }
            if(count == 2)
                break;
        }
        hisSignHos = datas;
        if(hisSignHos != null
                && hisSignHos.size()>0){
            JSONArray jsonArray = new JSONArray();
            for(SignHosVo hvo : hisSignHos){
                jsonArray.put(hvo.toJson());
            }
            TPreferences.getInstance().setStringData(getUserIdentification("hisSignHos"), jsonArray.toString());
        }
    }
    /**
     * Clears the cache and only the current user's stored entry; entries saved under other users'
     * keys are left as they are.
     */
    public void clearHisSignHos(){
        hisSignHos = null;
        TPreferences.getInstance().setStringData(getUserIdentification("hisSignHos"), null);
    }
    public ArrayList<SignHosVo> hisSignHos;
    public ArrayList<SignHosVo> getHisSignHos(){
        if(hisSignHos != null)
            return hisSignHos;
        // Rebuilds each entry with SignHosVo.buideJson from the toJson objects that addHisSignHos
        // writes. Returns null when nothing is stored, when the array is empty or when the text is
        // not valid JSON; in that last case only a stack trace is printed.
        String stored = TPreferences.getInstance().getStringData(getUserIdentification("hisSignHos"));
        if(!StringUtil.isEmpty(stored)) {
            try {
                JSONArray jsonArray = new JSONArray(stored);
                if(jsonArray != null && jsonArray.length() > 0){
                    hisSignHos = new ArrayList<>();
                    for (int i = 0; i < jsonArray.length(); i++) {
                        SignHosVo vo = new SignHosVo();
                        vo.buideJson(jsonArray.getJSONObject(i));
                        hisSignHos.add(vo);
                    }
                    return hisSignHos;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * 费用查询
     */
    public void clearHisFeeQueryHos(){
        // Clears the cache and the current user's stored fee-query history.
        hisFeeQueryHos = null;
        TPreferences.getInstance().setStringData(getUserIdentification("hisFeeQueryHos"), null);
    }
    public ArrayList<com.dallavan.community.pub.model.app.onedaylist.HosVo> hisFeeQueryHos;
    public ArrayList<com.dallavan.community.pub.model.app.onedaylist.HosVo> getHisFeeQueryHos(){
        // Same load pattern as getHisSignHos, but it uses the onedaylist HosVo rather than the
        // my.HosVo imported at the top.
        if(hisFeeQueryHos != null)
            return hisFeeQueryHos;
        String stored = TPreferences.getInstance().getStringData(getUserIdentification("hisFeeQueryHos"));
        if(!StringUtil.isEmpty(stored)) {
            try {
                JSONArray jsonArray = new JSONArray(stored);
                if(jsonArray != null && jsonArray.length() > 0){
                    hisFeeQueryHos = new ArrayList<>();
                    for (int i = 0; i < jsonArray.length(); i++) {
                        com.dallavan.community.pub.model.app.onedaylist.HosVo vo = new com.dallavan.community.pub.model.app.onedaylist.HosVo();
                        vo.buideJson(jsonArray.getJSONObject(i));
                        hisFeeQueryHos.add(vo);
                    }
                    return hisFeeQueryHos;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return null;
    }
    public void addHisFeeQueryHos(com.dallavan.community.pub.model.app.onedaylist.HosVo vo){
        // Same rule as addHisSignHos: newest first, duplicates removed by orgname, at most three
        // entries, built from the in-memory list only.
        if(hisFeeQueryHos == null)
            hisFeeQueryHos = new ArrayList<>();
        ArrayList<com.dallavan.community.pub.model.app.onedaylist.HosVo> datas = new ArrayList<>();
        datas.add(vo);
        int count = 0;
        for(com.dallavan.community.pub.model.app.onedaylist.HosVo hvo : hisFeeQueryHos){
            if(!hvo.orgname.equals(vo.orgname)) {
                datas.add(hvo);
                ++count;
            }
            if(count == 2)
                break;
        }
        hisFeeQueryHos = datas;
        if(hisFeeQueryHos != null
                && hisFeeQueryHos.size()>0){
            JSONArray jsonArray = new JSONArray();
            for(com.dallavan.community.pub.model.app.onedaylist.HosVo hvo : hisFeeQueryHos){
                jsonArray.put(hvo.toJson());
            }
            TPreferences.getInstance().setStringData(getUserIdentification("hisFeeQueryHos"), jsonArray.toString());
        }
    }

    public void clearHisSearchHos(){
        // Clears the cache and the current user's stored hospital search history.
        hisSearchHos = null;
        TPreferences.getInstance().setStringData(getUserIdentification("hisSearchHos"), null);
    }

    /**
     * 预约挂号的关键字历史
     */
    public ArrayList<HosVo> hisAppointHos;
    public ArrayList<HosVo> getHisAppointHos(){
        // Same lazy load as the other history getters, cached in hisAppointHos once parsed.
        if(hisAppointHos != null)
            return hisAppointHos;
        String stored = TPreferences.getInstance().getStringData(getUserIdentification("hisAppointHos"));
        if(!StringUtil.isEmpty(stored)) {
            try {
                JSONArray jsonArray = new JSONArray(stored);
                if(jsonArray != null && jsonArray.length() > 0){
                    hisAppointHos = new ArrayList<>();
                    for (int i = 0; i < jsonArray.length(); i++) {
                        HosVo vo = new HosVo();
                        vo.buideJson(jsonArray.getJSONObject(i));
                        hisAppointHos.add(vo);
                    }
                    return hisAppointHos;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return null;
    }
    public void addHisAppointHos(HosVo vo){
        // Removes duplicates by title rather than orgname and keeps at most three entries; the
        // list must already be loaded, or the stored history is replaced by [vo].
        if(hisAppointHos == null)
            hisAppointHos = new ArrayList<>();
        ArrayList<HosVo> datas = new ArrayList<>();
        datas.add(vo);
        int count = 0;
        for(HosVo hvo : hisAppointHos){
            if(!hvo.title.equals(vo.title)) {
                datas.add(hvo);
                ++count;
            }
            if(count == 2)
                break;
        }
        hisAppointHos = datas;
        if(hisAppointHos != null
                && hisAppointHos.size()>0){
            JSONArray jsonArray = new JSONArray();
            for(HosVo hvo : hisAppointHos){
                jsonArray.put(hvo.toJson());
            }
            TPreferences.getInstance().setStringData(getUserIdentification("hisAppointHos"), jsonArray.toString());
        }
    }

    /**
     * 预约挂号的科室关键字历史
     */
    public ArrayList<DeptModelVo> getHisAppointDept(String orgId){
        // Not cached: every call reads preferences. Each org has its own list because orgId is
        // part of the key; for orgId "7" and user id 42 the key is "hisAppointDept742".
        String stored = TPreferences.getInstance().getStringData(getUserIdentification("hisAppointDept" + orgId));
        if(!StringUtil.isEmpty(stored)) {
            try {
                JSONArray jsonArray = new JSONArray(stored);
                if(jsonArray != null && jsonArray.length() > 0){
                    ArrayList<DeptModelVo> datas = new ArrayList<>();
                    for (int i = 0; i < jsonArray.length(); i++) {
                        DeptModelVo vo = new DeptModelVo();
                        vo.buideJson(jsonArray.getJSONObject(i));
                        datas.add(vo);
                    }
                    return datas;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return null;
    }
    public void addHisAppointDept(DeptModelVo lvo){
        // Reads the stored list for lvo's org fresh from preferences, so unlike the other add
        // methods it does not need an earlier getter call. The result is lvo followed by up to two
        // stored entries with other titles.
        ArrayList<DeptModelVo> datas = getHisAppointDept(lvo.orgid);
        ArrayList<DeptModelVo> mAppSearchDepts = new ArrayList<>();
        mAppSearchDepts.add(lvo);
        int count = 0;
        if(datas != null && datas.size() > 0) {
            for (DeptModelVo vo : datas) {
                if(!vo.title.equals(lvo.title)){
                    mAppSearchDepts.add(vo);
                    count++;
                }
                if(count == 2){
                    break;
                }
            }
        }
        datas = mAppSearchDepts;
        if(datas != null && datas.size() > 0) {
            JSONArray jsonArray = new JSONArray();
            for (DeptModelVo vo : datas) {
                jsonArray.put(vo.toJson());
            }
            TPreferences.getInstance().setStringData(getUserIdentification("hisAppointDept" + lvo.orgid), jsonArray.toString());
        }
    }



    public ArrayList<HosVo> hisSearchHos;
    /**
     * Same lazy load as getHisAppointHos, but from the hisSearchHos key.
     */
    public ArrayList<HosVo> getHisSearchHos(){
        if(hisSearchHos != null)
            return hisSearchHos;
        String stored = TPreferences.getInstance().getStringData(getUserIdentification("hisSearchHos"));
        if(!StringUtil.isEmpty(stored)) {
            try {
                JSONArray jsonArray = new JSONArray(stored);
                if(jsonArray != null && jsonArray.length() > 0){
                    hisSearchHos = new ArrayList<>();
                    for (int i = 0; i < jsonArray.length(); i++) {
                        HosVo vo = new HosVo();
                        vo.buideJson(jsonArray.getJSONObject(i));
                        hisSearchHos.add(vo);
                    }
                    return hisSearchHos;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return null;
    }
    public void addHisSearchHos(HosVo vo){
        // Caps the list at five entries, because up to four older titles follow the new one:
        // adding F to [A, B, C, D, E] gives [F, A, B, C, D].
        if(hisSearchHos == null)
            hisSearchHos = new ArrayList<>();
        ArrayList<HosVo> datas = new ArrayList<>();
        datas.add(vo);
        int count = 0;
        for(HosVo hvo : hisSearchHos){
            if(!hvo.title.equals(vo.title)) {
                datas.add(hvo);
                ++count;
            }
            if(count == 4)
                break;
        }
        hisSearchHos = datas;
        if(hisSearchHos != null
                && hisSearchHos.size()>0){
            JSONArray jsonArray = new JSONArray();
            for(HosVo hvo : hisSearchHos){
                jsonArray.put(hvo.toJson());
            }
            TPreferences.getInstance().setStringData(getUserIdentification("hisSearchHos"), jsonArray.toString());
        }
    }

    public void clearHisSearchCity(){
        // Clears the cache and the current user's stored city history.
        hisSearchCity = null;
        TPreferences.getInstance().setStringData(getUserIdentification("hisSearchCity"), null);
    }
    public ArrayList<SortModel> hisSearchCity;
    public ArrayList<SortModel> getHisSearchCity(){
        // Rebuilds each city with SortModel.buideJson; like the other history getters it returns
        // null on empty or invalid stored text.
        if(hisSearchCity != null)
            return hisSearchCity;
        String stored = TPreferences.getInstance().getStringData(getUserIdentification("hisSearchCity"));
        if(!StringUtil.isEmpty(stored)) {
            try {
                JSONArray jsonArray = new JSONArray(stored);
                if(jsonArray != null && jsonArray.length() > 0){
                    hisSearchCity = new ArrayList<>();
                    for (int i = 0; i < jsonArray.length(); i++) {
                        SortModel vo = new SortModel();
                        vo.buideJson(jsonArray.getJSONObject(i));
                        hisSearchCity.add(vo);
                    }
                    return hisSearchCity;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return null;
    }
    public void addHisSearchCity(SortModel vo){
        // Cities are deduplicated by name and capped at five, as in addHisSearchHos, starting from
        // the in-memory list only.
        if(hisSearchCity == null)
            hisSearchCity = new ArrayList<>();
        ArrayList<SortModel> datas = new ArrayList<>();
        datas.add(vo);
        int count = 0;
        for(SortModel hvo : hisSearchCity){
            if(!hvo.name.equals(vo.name)) {
                datas.add(hvo);
                ++count;
            }
            if(count == 4)
                break;
        }
        hisSearchCity = datas;
        if(hisSearchCity != null
                && hisSearchCity.size()>0){
            JSONArray jsonArray = new JSONArray();
            for(SortModel hvo : hisSearchCity){
                jsonArray.put(hvo.toJson());
            }
            TPreferences.getInstance().setStringData(getUserIdentification("hisSearchCity"), jsonArray.toString());
        }
    }

    /**
     * Static, so one count is shared by all code in the process; it is neither per user nor saved
     * to preferences.
     */
    public static int messageCount = 0;
    public Setting getSetting(){
        // On first use, reads the bundled raw setting resource through AppContext and parses it
        // with fastjson. An empty resource gives null, and the next call reads the resource again.
        if(setting != null){
            return setting;
        } else {
            String dataJson = StringUtil.readFileFromRaw(AppContext.getContext(), R.raw.setting);
            if(!StringUtil.isEmpty(dataJson)){
                setting = JSON.parseObject(dataJson,Setting.class);
                return setting;
            }
        }
        return null;
    }
}
