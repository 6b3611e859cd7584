// Part of the backend stand-in (stubs/server): the app's real backend cannot be had.
package backend;

import backend.BackendServer.Refusal;
import backend.BackendServer.Req;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;
import java.util.UUID;

import static backend.BackendServer.by;
import static backend.BackendServer.empty;
import static backend.BackendServer.page;
import static backend.BackendServer.pick;
import static backend.BackendServer.sorted;

/** Sign-in, index prompts, messages, news, profile, family members, reminders and health monitoring. */
class Account {
    static final String[] USER = {"id", "sn", "realname", "idcard", "cardtype", "nationality", "mobile", "addressstr", "sexcode", "birthdate", "header"};
    static final String[] ADDRESS = {"addressstr", "detailadr", "provinceid", "cityid", "districtid", "streetid", "streetstr"};
    static final String[] MEMBER = {"id", "realname", "idcard", "relation", "header", "sexcode", "birthdate", "activated", "mobile", "cardtype", "nationality"};

    static void register(BackendServer s) {
        s.on("login", r -> {
            JSONObject u = s.find("users", "mobile", r.need("mobile", "请输入手机号"));
            if (u == null || !u.getString("password").equals(r.s("password"))) throw new Refusal(0, "手机号或密码错误");
            String token = UUID.randomUUID().toString().replace("-", "");
            s.tokens.put(token, u.getString("id"));
            JSONObject d = pick(u, USER);
            d.put("token", token);
            return d;
        });
        s.on("auth/index/load", r -> {
            JSONObject u = r.user;
            JSONArray events = new JSONArray();
            if (empty(u.get("header"))) events.add(event("0102", "上传您的头像，让家庭医生更好地认识您"));
            if (empty(u.get("realname")) || empty(u.get("idcard"))) events.add(event("0103", "完善个人信息后即可使用预约挂号、报告查询等服务"));
            if (s.mine("records", r).isEmpty()) events.add(event("0104", "添加您的就诊记录，建立个人健康档案"));
            int count = 0;
            for (JSONObject g : msgGroups(s, r)) {
                if (g.getIntValue("count") == 0) continue;
                events.add(event(String.format("%02d01", g.getIntValue("kinds")), g.getString("title")));
                count += g.getIntValue("count");
            }
            JSONObject d = new JSONObject();
            d.put("events", events);
            d.put("msgCount", count);
            return d;
        });
        s.on("auth/msg/list", r -> msgGroups(s, r));
        s.on("auth/msg/detail", r -> {
            int kinds = Integer.parseInt(r.need("kinds", "缺少消息类型"));
            List<JSONObject> l = sorted(s.where("messages", m -> r.uid().equals(m.getString("uid")) && m.getIntValue("kinds") == kinds), by("createdate", true));
            JSONArray out = new JSONArray();
            for (Object o : page(l, r)) {
                JSONObject m = (JSONObject) o;
                m.put("read", 1);
                JSONObject vo = pick(m, "id", "kinds", "title", "content", "createdate");
                vo.put("name", s.db.getJSONObject("kindNames").getString("" + kinds));
                out.add(vo);
            }
            return out;
        });
        s.on("auth/pop/health/index", r -> {
            JSONObject d = new JSONObject();
            d.put("hotline", s.db.getString("hotline"));
            List<JSONObject> news = sorted(s.where("news", n -> true), by("createdon", true));
            if (!news.isEmpty()) d.put("news", pick(news.get(0), "id", "title", "des"));
            JSONArray monitor = new JSONArray();
            for (int type = 1; type <= 4; type++) {
                List<JSONObject> l = readings(s, r, type);
                if (!l.isEmpty()) monitor.add(reading(l.get(l.size() - 1)));
            }
            d.put("healthmonitor", monitor);
            return d;
        });
        s.on("auth/pop/health/news", r -> {
            String column = r.s("column");
            List<JSONObject> l = sorted(s.where("news", n -> column.isEmpty() || "-1".equals(column) || column.equals(n.getString("column"))), by("createdon", true));
            JSONArray news = new JSONArray();
            for (Object o : page(l, r, "pageNo", "pageSize")) news.add(pick((JSONObject) o, "id", "title", "createdon", "imgurl", "count", "column"));
            JSONObject d = new JSONObject();
            d.put("news", news);
            d.put("columns", s.list("columns"));
            d.put("ownersub", r.user.getString("columns") == null ? "" : r.user.getString("columns"));
            return d;
        });
        s.on("auth/pop/health/news/column/update", r -> {
            String columns = r.need("columns", "你还未选择");
            for (String code : columns.split(",")) {
                if (!code.isEmpty() && s.find("columns", "gbcode", code) == null) throw new Refusal(0, "栏目不存在：" + code);
            }
            r.user.put("columns", columns);
            JSONObject d = new JSONObject();
            d.put("ownersub", columns);
            d.put("columns", s.list("columns"));
            return d;
        });
        s.on("upload/header", r -> {
            if (r.files.isEmpty()) throw new Refusal(0, "请选择头像图片");
            String url = s.saveFile(r.files.get(0));
            r.user.put("header", url);
            return url;
        });

        // profile
        s.on("auth/ainfo/detail", r -> detail(r.user));
        s.on("auth/ainfo/modify/sex", r -> {
            String sex = r.s("sexcode");
            if (!"1".equals(sex) && !"2".equals(sex)) throw new Refusal(0, "性别有误");
            r.user.put("sexcode", Integer.parseInt(sex));
            return null;
        });
        s.on("auth/ainfo/modify/birthday", r -> {
            r.user.put("birthdate", s.pastDate(r.need("birthday", "请选择出生日期"), "出生日期不能超过今天"));
            return null;
        });
        s.on("auth/ainfo/modify", r -> {
            JSONObject u = r.user;
            boolean changed = false;
            if (!r.s("realname").isEmpty()) {
                u.put("realname", r.s("realname"));
                changed = true;
            }
            if (!r.s("idcard").isEmpty()) {
                if (!empty(u.get("idcard")) && !u.getString("idcard").equals(r.s("idcard"))) throw new Refusal(0, "证件号码已填写，不能修改");
                setIdcard(u, r.s("idcard"), r.need("nationality", "请先选择国籍"), r.need("cardtype", "请先选择证件类型"));
                changed = true;
            }
            if (!r.s("mobile").isEmpty()) {
                if (!r.s("mobile").matches("1\\d{10}")) throw new Refusal(0, "手机号格式不正确");
                JSONObject other = s.find("users", "mobile", r.s("mobile"));
                if (other != null && other != u) throw new Refusal(0, "该手机号已被绑定");
                u.put("mobile", r.s("mobile"));
                changed = true;
            }
            for (String k : ADDRESS) {
                if (r.p.containsKey(k)) {
                    u.put(k, r.s(k));
                    changed = true;
                }
            }
            if (!r.s("cards").isEmpty()) {
                u.put("cards", JSON.parseArray(r.s("cards")));
                changed = true;
            }
            if (!changed) throw new Refusal(0, "没有要修改的内容");
            return detail(u);
        });

        // family
        s.on("auth/family/list", r -> family(s, r));
        s.on("auth/family/add", r -> {
            String idcard = r.need("idcard", "请输入证件号码");
            r.need("realname", "请输入姓名");
            r.need("relation", "请选择与本人的关系");
            for (Object o : family(s, r)) {
                if (idcard.equals(((JSONObject) o).getString("idcard"))) throw new Refusal(0, "该成员已存在");
            }
            JSONObject m = new JSONObject();
            m.put("id", "f" + s.nextId());
            m.put("uid", r.uid());
            m.put("activated", 0);
            m.put("header", "");
            m.put("sexcode", 0);
            m.put("birthdate", -1L);
            setIdcard(m, idcard, r.s("nationality").isEmpty() ? "1" : r.s("nationality"), r.s("cardtype").isEmpty() ? "01" : r.s("cardtype"));
            modifyMember(s, m, r);
            s.list("family").add(m);
            return pick(m, MEMBER);
        });
        s.on("auth/family/modify", r -> {
            JSONObject m = s.mineBy("family", r, "id", r.need("fid", "缺少成员编号"), "家庭成员不存在");
            modifyMember(s, m, r);
            return pick(m, MEMBER);
        });
        s.on("auth/family/delete", r -> {
            s.list("family").remove(s.mineBy("family", r, "id", r.need("fid", "缺少成员编号"), "家庭成员不存在"));
            return family(s, r);
        });

        s.on("auth/cdh/checkup/listbyfid", r -> {
            String fid = r.need("fid", "缺少成员编号");
            if (!fid.equals(r.uid())) s.mineBy("family", r, "id", fid, "家庭成员不存在");
            List<JSONObject> l = sorted(s.where("checkups", c -> fid.equals(c.getString("fid"))), by("month", false));
            JSONArray list = new JSONArray();
            for (JSONObject c : l) {
                JSONObject vo = pick(c, "month", "height", "weight");
                vo.put("wfa", c.get("weight"));
                vo.put("hfa", c.get("height"));
                vo.put("wfh", c.get("weight"));
                list.add(vo);
            }
            JSONObject d = new JSONObject();
            d.put("list", list);
            if (!l.isEmpty()) d.put("guide", guide(l.get(l.size() - 1)));
            return d;
        });
        s.on("auth/appoint/implement/vaccines", r -> {
            List<JSONObject> groups = sorted(s.where("vaccines", g -> true), (a, b) -> months(a.getString("target")) - months(b.getString("target")));
            for (JSONObject g : groups) {
                for (Object v : g.getJSONArray("list")) ((JSONObject) v).put("target", g.getString("target"));
            }
            return groups;
        });

        // reminders
        s.on("auth/remind/list", r -> page(sorted(s.where("reminds", m -> r.uid().equals(m.getString("uid"))
                && (r.s("kinds").isEmpty() || r.s("kinds").equals(m.getString("kinds")))), by("remindtime", false)), r));
        s.on("auth/remind/del", r -> {
            JSONObject m = s.mineBy("reminds", r, "id", r.need("rid", "缺少提醒编号"), "提醒不存在");
            if (!r.s("kinds").isEmpty() && !r.s("kinds").equals(m.getString("kinds"))) throw new Refusal(0, "提醒不存在");
            s.list("reminds").remove(m);
            return null;
        });

        // health monitoring
        s.on("auth/healthmonitor/curve", r -> {
            List<JSONObject> l = readings(s, r, r.i("monitortype", 0));
            JSONObject d = new JSONObject();
            if (!l.isEmpty()) d.put("last", reading(sorted(new ArrayList<>(l), by("createdate", false)).get(l.size() - 1)));
            d.put("mytarget", target(s, r));
            for (int days : new int[]{1, 7, 14, 30, 365}) {
                long from = System.currentTimeMillis() - days * 86400000L;
                JSONArray a = new JSONArray();
                for (JSONObject o : l) if (o.getLongValue("adddate") >= from) a.add(reading(o));
                d.put("day_" + days, a);
            }
            return d;
        });
        s.on("auth/healthmonitor/targetSave", r -> {
            JSONObject t = new JSONObject();
            try {
                for (String k : new String[]{"sbp", "dbp", "minsdp", "mindbp", "height", "step"}) t.put(k, Integer.parseInt(r.s(k)));
                for (String k : new String[]{"midsugar", "maxsugar", "minsugar", "weight"}) t.put(k, Double.parseDouble(r.s(k)));
            } catch (NumberFormatException e) {
                throw new Refusal(0, "请检查你输入的值是否正确");
            }
            if (t.getIntValue("minsdp") >= t.getIntValue("sbp") || t.getIntValue("mindbp") >= t.getIntValue("dbp")
                    || t.getDoubleValue("minsugar") >= t.getDoubleValue("midsugar") || t.getDoubleValue("midsugar") > t.getDoubleValue("maxsugar")) {
                throw new Refusal(0, "下限不能高于上限");
            }
            List<JSONObject> old = s.mine("targets", r);
            if (old.isEmpty()) {
                t.put("id", s.nextId());
                t.put("uid", r.uid());
                s.list("targets").add(t);
            } else {
                old.get(0).putAll(t);
            }
            return null;
        });
    }

    static JSONObject event(String type, String title) {
        JSONObject e = new JSONObject();
        e.put("type", type);
        e.put("title", title);
        return e;
    }

    /** The user's messages grouped by kind: unread count and the latest one. */
    static List<JSONObject> msgGroups(BackendServer s, Req r) {
        TreeMap<Integer, JSONObject> groups = new TreeMap<>();
        for (JSONObject m : sorted(s.mine("messages", r), by("createdate", true))) {
            int kinds = m.getIntValue("kinds");
            JSONObject g = groups.get(kinds);
            if (g == null) {
                groups.put(kinds, g = pick(m, "kinds", "title", "content", "createdate"));
                g.put("name", s.db.getJSONObject("kindNames").getString("" + kinds));
            }
            g.put("count", g.getIntValue("count") + (m.getIntValue("read") == 0 ? 1 : 0));
        }
        return new ArrayList<>(groups.values());
    }

    static JSONObject detail(JSONObject u) {
        JSONObject d = pick(u, USER);
        d.putAll(pick(u, ADDRESS));
        d.put("cards", u.containsKey("cards") ? u.get("cards") : new JSONArray());
        return d;
    }

    /** Sets a person's id number; a mainland id card also gives sex and birth date when those are unknown. */
    static void setIdcard(JSONObject o, String idcard, String nationality, String cardtype) {
        if ("01".equals(cardtype) && !idcard.matches("\\d{17}[\\dXx]")) throw new Refusal(0, "身份证号码格式不正确");
        o.put("idcard", idcard);
        o.put("nationality", nationality);
        o.put("cardtype", cardtype);
        if ("01".equals(cardtype)) {
            if (o.getIntValue("sexcode") == 0) o.put("sexcode", (idcard.charAt(16) - '0') % 2 == 1 ? 1 : 2);
            if (o.getLongValue("birthdate") <= 0) o.put("birthdate", BackendServer.parseDate(idcard.substring(6, 14), "yyyyMMdd"));
        }
    }

    static void modifyMember(BackendServer s, JSONObject m, Req r) {
        for (String k : new String[]{"realname", "relation", "mobile", "header"}) if (!r.s(k).isEmpty()) m.put(k, r.s(k));
        if (!r.s("sexcode").isEmpty()) m.put("sexcode", r.i("sexcode", 0));
        if (!r.s("activated").isEmpty()) m.put("activated", r.i("activated", 0));
        if (!r.s("birthdate").isEmpty()) m.put("birthdate", s.pastDate(r.s("birthdate"), "出生日期不能超过今天"));
        if (!r.s("idcard").isEmpty() && !r.s("idcard").equals(m.getString("idcard"))) {
            setIdcard(m, r.s("idcard"), r.s("nationality").isEmpty() ? m.getString("nationality") : r.s("nationality"),
                    r.s("cardtype").isEmpty() ? m.getString("cardtype") : r.s("cardtype"));
        }
    }

    /** The user himself (relation "0") first, then his family members. */
    static JSONArray family(BackendServer s, Req r) {
        JSONArray out = new JSONArray();
        JSONObject self = pick(r.user, MEMBER);
        self.put("relation", "0");
        self.put("activated", 1);
        out.add(self);
        for (JSONObject m : s.mine("family", r)) out.add(pick(m, MEMBER));
        return out;
    }

    /** Age label of a vaccine group in months: "出生24小时内", "N月龄", "N岁龄". */
    static int months(String target) {
        if (target.endsWith("月龄")) return Integer.parseInt(target.replace("月龄", ""));
        return target.endsWith("岁龄") ? Integer.parseInt(target.replace("岁龄", "")) * 12 : 0;
    }

    /** Development of a child's latest checkup against rough medians of weight and height for the age in months. */
    static JSONObject guide(JSONObject c) {
        int m = c.getIntValue("month");
        double h = c.getDoubleValue("height"), w = c.getDoubleValue("weight");
        double mw = m <= 12 ? 3.3 + 0.5 * m : 9.3 + 0.19 * (m - 12);
        double mh = m <= 12 ? 50 + 2.1 * m : m <= 24 ? 75.2 + 0.95 * (m - 12) : 86.6 + 0.65 * (m - 24);
        double bmi = w / (h / 100) / (h / 100);
        JSONObject g = new JSONObject();
        develop(g, "weight", w / mw, "注意均衡营养，适当增加优质蛋白摄入", "减少零食和甜饮料，增加户外活动");
        develop(g, "height", h / mh, "保证充足睡眠和奶类摄入，多做跳跃类运动", "继续保持均衡饮食和规律作息");
        develop(g, "bmi", bmi / 16.0, "体型偏瘦，注意增加营养", "体型偏胖，注意控制饮食、多运动");
        return g;
    }

    static void develop(JSONObject g, String key, double ratio, String low, String high) {
        g.put(key + "Development", ratio < 0.9 ? "偏低" : ratio > 1.1 ? "偏高" : "正常");
        g.put(key + "Guide", ratio < 0.9 ? low : ratio > 1.1 ? high : "继续保持均衡饮食和规律作息");
    }

    static List<JSONObject> readings(BackendServer s, Req r, int type) {
        return sorted(s.where("readings", o -> r.uid().equals(o.getString("uid")) && o.getIntValue("monitortype") == type), by("adddate", false));
    }

    static JSONObject reading(JSONObject o) {
        JSONObject vo = pick(o, "id", "uid", "adddate", "createdate", "monitortype");
        vo.put("jsondata", JSON.toJSONString(o.get("jsondata")));
        return vo;
    }

    static JSONObject target(BackendServer s, Req r) {
        List<JSONObject> l = s.mine("targets", r);
        return pick(l.isEmpty() ? s.db.getJSONObject("defaultTarget") : l.get(0),
                "id", "sbp", "dbp", "minsdp", "mindbp", "midsugar", "maxsugar", "minsugar", "height", "weight", "step");
    }
}
