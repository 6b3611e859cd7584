// Part of the backend stand-in (stubs/server): the app's real backend cannot be had.
package backend;

import backend.BackendServer.Refusal;
import backend.BackendServer.Req;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.function.Predicate;

import static backend.BackendServer.by;
import static backend.BackendServer.fmt;
import static backend.BackendServer.page;
import static backend.BackendServer.pick;
import static backend.BackendServer.sorted;

/** Family doctors and signing, consultations with the signed doctor, queue calls and regions. */
class Care {
    static void register(BackendServer s) {
        s.on("auth/doctoradvisory/signDoctor", r -> {
            JSONObject sign = signing(s, r.user.getString("idcard"), null);
            if (sign == null) return null;
            JSONObject vo = doctorVo(s, familyDoctor(s, sign.getString("docId")));
            vo.put("rid", sign.get("rid"));
            return vo;
        });
        s.on("auth/sign/listDocByRegion", r -> {
            String street = r.need("regionid", "请选择地址");
            return page(doctors(s, d -> d.getJSONArray("streets").contains(street)), r);
        });
        s.on("auth/sign/searchDocByName", r -> page(doctors(s, d -> d.getString("name").contains(r.s("key"))), r));
        s.on("auth/sign/getDocById", r -> {
            JSONObject sign = s.find("signings", "rid", r.s("rid"));
            if (sign != null && !sign.getString("docId").equals(r.s("id"))) sign = null;
            return docInfo(s, r.need("id", "缺少医生编号"), sign);
        });
        s.on("auth/sign/getDocInfoById", r -> docInfo(s, r.need("id", "缺少医生编号"), signing(s, r.user.getString("idcard"), r.s("id"))));
        s.on("auth/sign/getResidentByIdcard", r -> {
            JSONObject sign = signing(s, r.need("idcard", "缺少证件号码"), null);
            if (sign == null) return null;
            JSONObject vo = pick(sign, "rid", "realname", "idcard", "nationality", "cardtype", "mobile", "sexcode", "birthdate", "address",
                    "streetid", "docId", "signdate", "expiredate");
            vo.put("docName", familyDoctor(s, sign.getString("docId")).get("name"));
            return vo;
        });
        s.on("auth/sign/applySign", r -> {
            String idcard = r.need("idcard", "请输入证件号码");
            r.need("realname", "请输入姓名");
            r.need("mobile", "请输入手机号码");
            String street = r.need("streetid", "请选择地址");
            JSONObject doc = familyDoctor(s, r.need("docId", "请选择签约医生"));
            if (!doc.getJSONArray("streets").contains(street)) throw new Refusal(0, "该医生不负责所选街道");
            if (signing(s, idcard, null) != null) throw new Refusal(0, "该居民已签约家庭医生");
            JSONObject sign = new JSONObject();
            for (String k : new String[]{"realname", "idcard", "nationality", "cardtype", "mobile", "address", "detailadr", "provinceid",
                    "provincename", "cityid", "cityname", "districtid", "districtname", "streetid", "streetname", "birthdate"}) sign.put(k, r.s(k));
            sign.put("rid", s.nextId());
            sign.put("uid", r.uid());
            sign.put("docId", doc.get("id"));
            sign.put("sexcode", r.i("sexcode", 0));
            sign.put("signdate", System.currentTimeMillis());
            sign.put("expiredate", BackendServer.add(System.currentTimeMillis(), Calendar.YEAR, 1));
            s.list("signings").add(sign);
            s.message(r.uid(), 5, "签约成功", r.s("realname") + "已与" + doc.getString("name") + "医生签约家庭医生服务。");
            return true;
        });

        // consultations; status as the detail screen reads it: 1 waiting for the doctor, 2 closed (may be evaluated),
        // 3 the doctor asks (the user may reply), 4 answered (the user may close), 5 to be evaluated, 6 evaluated
        s.on("auth/doctoradvisory/findAdvisoryByUser", r -> {
            JSONArray out = new JSONArray();
            for (JSONObject a : sorted(s.mine("advisories", r), (x, y) -> Long.compare(firstMsg(y).getLongValue("contentdate"), firstMsg(x).getLongValue("contentdate")))) {
                if (a.getIntValue("deleted") == 1) continue;
                boolean hit = r.s("keyword").isEmpty();
                for (Object m : a.getJSONArray("messages")) hit |= ((JSONObject) m).getString("content").contains(r.s("keyword"));
                if (!hit) continue;
                JSONObject vo = pick(a, "id", "readstatus", "status", "doctorid");
                vo.put("advisory", firstMsg(a).get("content"));
                vo.put("advisorydate", firstMsg(a).get("contentdate"));
                vo.put("doctorname", familyDoctor(s, a.getString("doctorid")).get("name"));
                out.add(vo);
            }
            return page(out, r);
        });
        s.on("auth/doctoradvisory/getAdvisory", r -> {
            JSONObject a = advisory(s, r, r.need("id", "缺少咨询编号"));
            a.put("readstatus", 1);
            return advisoryVo(s, r, a);
        });
        s.on("auth/doctoradvisory/saveAdvisory", r -> {
            JSONObject a = advisory(s, r, r.need("parentid", "缺少咨询编号"));
            String text = r.need("advisory", "咨询内容不能为空");
            if (a.getIntValue("status") != 3) throw new Refusal(0, "当前状态不能回复");
            a.getJSONArray("messages").add(newMsg(s, text, new JSONArray()));
            a.put("status", 1);
            return advisoryVo(s, r, a);
        });
        s.on("auth/doctoradvisory/closeAdvisory", r -> {
            JSONObject a = advisory(s, r, r.need("id", "缺少咨询编号"));
            if (a.getIntValue("status") != 4) throw new Refusal(0, "当前状态不能关闭");
            a.put("status", 2);
            return advisoryVo(s, r, a);
        });
        s.on("auth/doctoradvisory/evaluate", r -> {
            JSONObject a = advisory(s, r, r.need("id", "缺少咨询编号"));
            if (a.getIntValue("status") != 2 && a.getIntValue("status") != 5) throw new Refusal(0, "该咨询不能评价");
            JSONObject e = new JSONObject();
            e.put("score", r.i("score", 5));
            e.put("content", r.s("content"));
            e.put("createdate", System.currentTimeMillis());
            a.put("evaluate", e);
            a.put("status", 6);
            return null;
        });
        s.on("auth/doctoradvisory/delete", r -> {
            advisory(s, r, r.need("id", "缺少咨询编号")).put("deleted", 1);
            return null;
        });
        s.on("auth/doctoradvisory/countNewAdvisory", r -> {
            int n = 0;
            for (JSONObject a : s.mine("advisories", r)) if (a.getIntValue("deleted") == 0 && a.getIntValue("readstatus") == 0) n++;
            return n;
        });
        s.on("upload/doctoradvisory/addAdvisory", r -> {
            String text = r.need("advisory", "咨询内容不能为空");
            JSONObject doc = familyDoctor(s, r.need("doctorid", "请选择咨询医生"));
            JSONObject a = new JSONObject();
            a.put("id", s.nextId());
            a.put("uid", r.uid());
            a.put("doctorid", doc.getString("code"));
            a.put("status", 1);
            a.put("readstatus", 1);
            JSONArray messages = new JSONArray();
            messages.add(newMsg(s, text, pictures(s, r, new JSONArray())));
            a.put("messages", messages);
            s.list("advisories").add(a);
            return null;
        });
        s.on("upload/doctoradvisory/updateAdvisory", r -> {
            JSONObject a = advisory(s, r, r.need("id", "缺少咨询编号"));
            String text = r.need("advisory", "咨询内容不能为空");
            for (Object o : a.getJSONArray("messages")) {
                JSONObject m = (JSONObject) o;
                if (!m.getString("id").equals(r.s("id"))) continue;
                if (m.getIntValue("type") != 1) throw new Refusal(0, "只能修改自己的咨询");
                List<String> keep = Arrays.asList(r.s("oldurls").split(","));
                JSONArray pics = new JSONArray();
                for (Object p : m.getJSONArray("pictures")) if (keep.contains(((JSONObject) p).getString("fileurl"))) pics.add(p);
                m.put("content", text);
                m.put("pictures", pictures(s, r, pics));
                return null;
            }
            throw new Refusal(0, "咨询不存在");
        });

        // queue calls
        s.on("auth/pop/queuecall/user", r -> {
            String orgcode = r.need("orgcode", "缺少医院编码");
            String idcard = r.s("idcard").isEmpty() ? r.user.getString("idcard") : r.s("idcard");
            JSONArray out = new JSONArray();
            for (JSONObject t : s.where("queueTickets", t -> orgcode.equals(t.getString("orgcode")) && idcard.equals(t.getString("idcard")))) {
                JSONObject dept = queueDept(s, orgcode, t.getString("deptcode"));
                int current = dept.getIntValue("current"), ahead = t.getIntValue("mynum") - current;
                JSONObject vo = pick(t, "patientname");
                vo.put("updateTime", fmt(System.currentTimeMillis(), "yyyy-MM-dd HH:mm:ss"));
                vo.put("deptname", dept.get("deptname"));
                vo.put("mynum", t.getString("mynum"));
                vo.put("waitnum", String.valueOf(current));
                vo.put("waitTips", ahead > 0 ? "前面还有" + ahead + "人，预计等待" + ahead * 10 + "分钟"
                        : ahead == 0 ? "正在叫号，请到" + dept.getString("room") + "就诊" : "已过号，请到分诊台重新排队");
                out.add(vo);
            }
            return page(out, r);
        });
        s.on("auth/pop/queuecall/dept", r -> {
            String orgcode = r.need("orgcode", "缺少医院编码");
            JSONArray out = new JSONArray();
            for (JSONObject d : s.where("queueDepts", d -> orgcode.equals(d.getString("orgcode")))) {
                JSONArray child = new JSONArray();
                for (Object c : d.getJSONArray("child")) {
                    if (((JSONObject) c).getString("deptname").contains(r.s("keyword"))) child.add(pick((JSONObject) c, "deptcode", "deptname", "room"));
                }
                JSONObject vo = pick(d, "deptcode", "deptname");
                vo.put("child", child);
                if (!child.isEmpty()) out.add(vo);
            }
            return out;
        });
        s.on("auth/pop/queuecall/info", r -> {
            JSONObject dept = queueDept(s, r.need("orgcode", "缺少医院编码"), r.need("deptcode", "缺少科室编码"));
            JSONArray numbers = new JSONArray();
            JSONArray patients = dept.getJSONArray("patients");
            for (int i = 0; i < patients.size(); i++) {
                JSONObject n = new JSONObject();
                n.put("mynum", String.format("%03d", dept.getIntValue("current") + i));
                n.put("patientname", patients.get(i));
                n.put("waitTips", (i == 0 ? "就诊中 " : "候诊中 ") + dept.get("room"));
                numbers.add(n);
            }
            JSONObject d = new JSONObject();
            d.put("title", dept.get("deptname"));
            d.put("updateTime", fmt(System.currentTimeMillis(), "yyyy-MM-dd HH:mm:ss"));
            d.put("numbers", page(numbers, r));
            return d;
        });

        s.on("auth/region/list", r -> {
            JSONArray out = new JSONArray();
            for (JSONObject o : s.where("regions", o -> r.need("pid", "缺少上级区域").equals(o.getString("pid")))) out.add(o);
            return out;
        });
    }

    static JSONObject familyDoctor(BackendServer s, String idOrCode) {
        JSONObject d = s.find("familyDoctors", "id", idOrCode);
        if (d == null) d = s.find("familyDoctors", "code", idOrCode);
        if (d == null) throw new Refusal(0, "医生不存在");
        return d;
    }

    static JSONObject doctorVo(BackendServer s, JSONObject d) {
        JSONObject vo = pick(d, "id", "doctorid", "code", "name", "sexcode", "professionaltitle", "expert", "header", "introduce", "orgid");
        vo.put("orgname", s.find("hospitals", "id", d.getString("orgid")).get("title"));
        vo.put("signcount", d.getIntValue("signbase") + s.where("signings", g -> d.getString("id").equals(g.getString("docId"))).size());
        return vo;
    }

    static List<JSONObject> doctors(BackendServer s, Predicate<JSONObject> p) {
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject d : s.where("familyDoctors", p)) out.add(doctorVo(s, d));
        return out;
    }

    /** The running signing of a person (by id number), optionally with one doctor only. */
    static JSONObject signing(BackendServer s, String idcard, String docId) {
        if (BackendServer.empty(idcard)) return null;
        for (JSONObject g : s.where("signings", g -> idcard.equals(g.getString("idcard")) && g.getLongValue("expiredate") > System.currentTimeMillis())) {
            if (docId == null || docId.equals(g.getString("docId"))) return g;
        }
        return null;
    }

    static JSONObject docInfo(BackendServer s, String id, JSONObject sign) {
        JSONObject d = familyDoctor(s, id);
        JSONObject info = pick(d, "image1", "image2");
        info.put("doctorVo", doctorVo(s, d));
        JSONArray items = new JSONArray();
        for (Object i : d.getJSONArray("items")) items.add(s.find("serviceItems", "id", i));
        info.put("serviceItems", items);
        if (sign != null) {
            info.put("signdate", sign.get("signdate"));
            info.put("expiredate", sign.get("expiredate"));
        }
        return info;
    }

    /** The user's consultation with this id, or the one holding a message with this id. */
    static JSONObject advisory(BackendServer s, Req r, String id) {
        for (JSONObject a : s.mine("advisories", r)) {
            if (a.getIntValue("deleted") == 1) continue;
            if (id.equals(a.getString("id"))) return a;
            for (Object m : a.getJSONArray("messages")) if (id.equals(((JSONObject) m).getString("id"))) return a;
        }
        throw new Refusal(0, "咨询不存在");
    }

    static JSONObject firstMsg(JSONObject a) {
        return a.getJSONArray("messages").getJSONObject(0);
    }

    static JSONObject newMsg(BackendServer s, String text, JSONArray pictures) {
        JSONObject m = new JSONObject();
        m.put("id", s.nextId());
        m.put("type", 1);
        m.put("content", text);
        m.put("contentdate", System.currentTimeMillis());
        m.put("pictures", pictures);
        return m;
    }

    static JSONArray pictures(BackendServer s, Req r, JSONArray pics) {
        for (Object[] f : r.files) {
            JSONObject p = new JSONObject();
            p.put("fileurl", s.saveFile(f));
            pics.add(p);
        }
        return pics;
    }

    /** A consultation as the detail screen reads it; each message names its sender (type 1 user, 2 doctor). */
    static JSONObject advisoryVo(BackendServer s, Req r, JSONObject a) {
        JSONObject doc = familyDoctor(s, a.getString("doctorid"));
        JSONArray messages = new JSONArray();
        for (Object o : a.getJSONArray("messages")) {
            JSONObject m = pick((JSONObject) o, "id", "type", "content", "contentdate", "pictures");
            JSONObject who = m.getIntValue("type") == 1 ? r.user : doc;
            m.put("name", m.getIntValue("type") == 1 ? who.get("realname") : who.get("name"));
            m.put("header", who.get("header"));
            messages.add(m);
        }
        JSONObject d = new JSONObject();
        d.put("advisory", messages);
        d.put("evaluate", a.get("evaluate"));
        d.put("doctor", doctorVo(s, doc));
        d.put("status", a.get("status"));
        return d;
    }

    static JSONObject queueDept(BackendServer s, String orgcode, String deptcode) {
        for (JSONObject d : s.where("queueDepts", d -> orgcode.equals(d.getString("orgcode")))) {
            for (Object c : d.getJSONArray("child")) if (deptcode.equals(((JSONObject) c).getString("deptcode"))) return (JSONObject) c;
        }
        throw new Refusal(0, "科室不存在");
    }
}
