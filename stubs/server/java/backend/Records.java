// Part of the backend stand-in (stubs/server): the app's real backend cannot be had.
package backend;

import backend.BackendServer.Refusal;
import backend.BackendServer.Req;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;

import static backend.BackendServer.by;
import static backend.BackendServer.fmt;
import static backend.BackendServer.page;
import static backend.BackendServer.pick;
import static backend.BackendServer.sorted;

/** Reports, visit and physical-exam records, the health file, tumour self-assessment, fee query and sign tickets. */
class Records {
    static final String[] REPORT = {"id", "itemname", "hosname", "hosid", "oddnumber", "time", "reporttime", "type", "source", "flag"};
    static final String[] RECORD = {"recordId", "type", "hosid", "hosname", "deptname", "diagnosis", "date", "doctor"};
    static final String[][] CANCERS = {{"lc", "肺癌"}, {"gc", "胃癌"}, {"hcc", "肝癌"}, {"crc", "结直肠癌"}};
    static final String[] RISK = {"低风险", "中风险", "高风险"};
    static final String[] ADVICE = {"保持健康的生活方式，定期体检。", "建议每年进行一次针对性筛查。", "建议尽早到专科门诊做进一步检查。"};

    static void register(BackendServer s) {
        s.on("auth/report/listReport", r -> {
            if (r.user.getBooleanValue("reportDenied")) throw new Refusal(-6, "该账号未开通报告查询，请到医院登记");
            List<JSONObject> out = new ArrayList<>();
            for (JSONObject o : sorted(s.mine("reports", r), by("time", true))) {
                if (!o.getString("itemname").contains(r.s("content"))) continue;
                JSONObject vo = pick(o, REPORT);
                vo.put("title", o.get("itemname"));
                vo.put("orgname", o.get("hosname"));
                out.add(vo);
            }
            return page(out, r);
        });
        s.on("auth/report/getReportInfo", r -> {
            JSONObject o = null;
            for (JSONObject x : s.mine("reports", r)) {
                if (x.getString("oddnumber").equals(r.s("oddnumber")) && x.getString("hosid").equals(r.s("hosid"))) o = x;
            }
            if (o == null) throw new Refusal(0, "报告不存在");
            o.put("flag", 1);
            JSONObject d = pick(o, "diagnosis", "seeimage", "remark", "opinion");
            d.put("orgreport", o.get("hosname"));
            d.put("timecheck", fmt(o.getLongValue("time"), "yyyy-MM-dd HH:mm"));
            d.put("timereport", fmt(o.getLongValue("reporttime"), "yyyy-MM-dd HH:mm"));
            if (o.getIntValue("type") == 1) d.put("listReportInfoExt", page(o.getJSONArray("items"), r));
            return d;
        });
        s.on("auth/report/lisdetailxijun", r -> {
            JSONObject o = s.mineBy("reports", r, "id", r.need("rid", "缺少报告编号"), "报告不存在");
            if (o.get("xijun") == null) throw new Refusal(0, "该报告不是细菌培养报告");
            o.put("flag", 1);
            JSONObject d = new JSONObject();
            d.put("report", o.get("xijun"));
            return d;
        });
        s.on("auth/diagnosis/detail", r -> {
            JSONObject rec = record(s, r, 1);
            JSONArray heads = new JSONArray();
            for (JSONObject o : s.mine("reports", r)) {
                if (rec.getJSONArray("reports").contains(o.getString("oddnumber"))) heads.add(pick(o, "itemname", "oddnumber", "hosname", "hosid", "type"));
            }
            JSONObject d = new JSONObject();
            d.put("medicines", rec.getJSONArray("medicines"));
            d.put("reports", heads);
            return d;
        });
        s.on("auth/physical/sum", r -> pick(record(s, r, 2), "sumup", "advice"));
        s.on("auth/record/list", r -> {
            List<JSONObject> out = new ArrayList<>();
            for (JSONObject o : s.mine("records", r)) {
                if (r.s("type").isEmpty() || r.s("type").equals(o.getString("type"))) out.add(pick(o, RECORD));
            }
            out.sort((a, b) -> b.getString("date").compareTo(a.getString("date")));
            return page(out, r);
        });
        s.on("auth/record/add", r -> {
            int type = r.i("type", 1);
            JSONObject o = new JSONObject();
            o.put("recordId", String.valueOf(s.nextId()));
            o.put("uid", r.uid());
            o.put("type", type);
            o.put("hosname", r.need("hosname", "请填写就诊医院"));
            JSONObject hos = s.find("hospitals", "title", r.s("hosname"));
            o.put("hosid", hos == null ? "" : hos.getString("id"));
            o.put("date", fmt(s.pastDate(r.need("date", "请选择就诊日期"), "就诊日期不能超过今天"), "yyyy-MM-dd"));
            o.put("deptname", r.s("deptname"));
            o.put("doctor", r.s("doctor"));
            o.put("diagnosis", type == 1 ? r.need("diagnosis", "请填写诊断结果") : r.s("diagnosis"));
            o.put("sumup", r.s("sumup"));
            o.put("advice", r.s("advice"));
            o.put("medicines", new JSONArray());
            o.put("reports", new JSONArray());
            s.list("records").add(o);
            return pick(o, RECORD);
        });
        s.on("auth/healthfile/index", r -> {
            JSONObject u = r.user;
            List<JSONObject> l = s.mine("healthfiles", r);
            JSONObject file = l.isEmpty() ? new JSONObject() : l.get(0);
            JSONObject info = pick(file, "nation", "bloodType", "rh", "profession", "lifeStyle");
            info.put("name", u.get("realname"));
            info.put("sex", u.get("sexcode"));
            info.put("age", BackendServer.age(u.getLongValue("birthdate")));
            JSONObject d = new JSONObject();
            d.put("userInfo", info);
            d.put("info", file.get("info"));
            List<JSONObject> bp = last(Account.readings(s, r, 1), 7);
            d.put("spBloodPressures", series(bp, "sbp"));
            d.put("dpBloodPressures", series(bp, "dbp"));
            List<JSONObject> fasting = new ArrayList<>(), after = new ArrayList<>();
            for (JSONObject o : Account.readings(s, r, 2)) {
                int t = o.getJSONObject("jsondata").getIntValue("sugartype");
                (t == 0 || t == 7 || t % 2 == 1 ? fasting : after).add(o);
            }
            int n = Math.min(7, Math.min(fasting.size(), after.size()));
            d.put("fbsBloodSugars", series(last(fasting, n), "sugar"));
            d.put("pbsBloodSugars", series(last(after, n), "sugar"));
            d.put("weights", series(last(Account.readings(s, r, 3), 7), "weight"));
            return d;
        });
        s.on("auth/tumor/my", r -> {
            List<JSONObject> l = s.mine("tumors", r);
            return l.isEmpty() ? null : l.get(l.size() - 1);
        });
        s.on("auth/tumor/upload", r -> {
            JSONObject t = new JSONObject();
            t.put("id", s.nextId());
            t.put("uid", r.uid());
            t.put("idcard", r.user.get("idcard"));
            t.put("createdate", System.currentTimeMillis());
            JSONArray items = new JSONArray();
            for (String[] c : CANCERS) {
                int count = r.s(c[0]).isEmpty() ? 0 : r.s(c[0]).split(",").length;
                int level = count == 0 ? 0 : count < 3 ? 1 : 2;
                JSONObject item = new JSONObject();
                item.put("code", c[0]);
                item.put("name", c[1]);
                item.put("count", count);
                item.put("level", level + 1);
                item.put("result", RISK[level]);
                item.put("advice", ADVICE[level]);
                items.add(item);
                t.put(c[0], RISK[level]);
            }
            t.put("list", items);
            s.list("tumors").add(t);
            return t;
        });
        s.on("auth/clinicfee/org", r -> {
            JSONArray out = new JSONArray();
            for (JSONObject h : s.where("hospitals", h -> h.getString("title").contains(r.s("keyword")))) {
                JSONObject vo = new JSONObject();
                vo.put("orgid", h.get("id"));
                vo.put("orgname", h.get("title"));
                vo.put("orgcode", h.get("code"));
                vo.put("address", h.get("address"));
                out.add(vo);
            }
            return out;
        });
        s.on("auth/signticket/signTicketRecordList", r -> {
            String orgid = r.need("orgid", "请选择医院");
            JSONArray out = new JSONArray();
            for (JSONObject t : sorted(s.mine("signtickets", r), by("regDate", true))) {
                if (!orgid.equals(t.getString("orgid"))) continue;
                JSONObject vo = pick(t, "regRecordId", "doctorName", "diagoniseFee", "regFee", "patientid", "orgid", "deptName", "regDeptName", "name");
                vo.put("regDate", fmt(t.getLongValue("regDate"), "yyyy-MM-dd HH:mm"));
                out.add(vo);
            }
            return out;
        });
        s.on("auth/signticket/sign", r -> {
            JSONObject t = s.mineBy("signtickets", r, "regRecordId", r.need("regrecordid", "缺少挂号单编号"), "挂号单不存在");
            if (t.getIntValue("signed") == 1) throw new Refusal(0, "该挂号单已签到");
            t.put("signed", 1);
            return null;
        });
        s.on("auth/signticket/getSignTicketDetail", r -> {
            JSONObject t = s.mineBy("signtickets", r, "regRecordId", r.need("regrecordid", "缺少挂号单编号"), "挂号单不存在");
            JSONObject d = pick(t, "deptName", "regDeptName", "queueNo", "clinicNo", "name", "points");
            d.put("age", String.valueOf(BackendServer.age(r.user.getLongValue("birthdate"))));
            d.put("sex", r.user.getString("sexcode"));
            return d;
        });
        s.on("auth/signticket/getPayTradeItem", r -> {
            JSONObject t = null;
            for (JSONObject x : s.mine("signtickets", r)) {
                if (x.getString("orgid").equals(r.s("orgid")) && x.getString("patientid").equals(r.s("patientid"))) t = x;
            }
            if (t == null) throw new Refusal(0, "没有待缴费用");
            double total = 0;
            for (Object f : t.getJSONArray("fees")) total += ((JSONObject) f).getDoubleValue("amount");
            double overall = Math.round(total * t.getDoubleValue("insureRatio") * 100) / 100.0;
            double account = Math.min(t.getDoubleValue("accountBalance"), total - overall);
            JSONArray items = new JSONArray();
            items.add(payItem("费用总金额", total));
            items.add(payItem("统筹支付", overall));
            items.add(payItem("账户支付", account));
            JSONObject d = new JSONObject();
            d.put("totalFee", money(total));
            d.put("selfPay", money(total - overall - account));
            d.put("items", items);
            d.put("fees", t.get("fees"));
            return d;
        });
    }

    static JSONObject record(BackendServer s, Req r, int type) {
        JSONObject o = s.mineBy("records", r, "recordId", r.need("recordId", "缺少记录编号"), "记录不存在");
        if (o.getIntValue("type") != type) throw new Refusal(0, "记录不存在");
        return o;
    }

    static <T> List<T> last(List<T> l, int n) {
        return l.subList(Math.max(0, l.size() - n), l.size());
    }

    static JSONArray series(List<JSONObject> readings, String key) {
        JSONArray out = new JSONArray();
        for (JSONObject o : readings) {
            JSONObject p = new JSONObject();
            p.put("value", o.getJSONObject("jsondata").getString(key));
            p.put("date", fmt(o.getLongValue("adddate"), "MM-dd"));
            out.add(p);
        }
        return out;
    }

    static JSONObject payItem(String name, double value) {
        JSONObject o = new JSONObject();
        o.put("displayName", name);
        o.put("value", money(value));
        return o;
    }

    static String money(double v) {
        return String.format("%.2f", v);
    }
}
