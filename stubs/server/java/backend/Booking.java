// Part of the backend stand-in (stubs/server): the app's real backend cannot be had.
package backend;

import backend.BackendServer.Refusal;
import backend.BackendServer.Req;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.function.Predicate;

import static backend.BackendServer.by;
import static backend.BackendServer.page;
import static backend.BackendServer.pick;
import static backend.BackendServer.sorted;

/** Hospitals, departments, doctors, their schedules, bookings and the evaluation of past visits. */
class Booking {
    static final String[] HOS = {"id", "code", "title", "rank", "address", "region", "city", "phone", "latitude", "longitude", "introduce"};
    static final String[] DOC = {"id", "code", "name", "sexcode", "professionaltitle", "expert", "header", "introduce",
            "orgid", "orgname", "deptid", "deptcode", "deptname"};
    static final String[][] TIMES = {{"08:00", "08:30", "09:00", "09:30", "10:00", "10:30", "11:00"}, {"14:00", "14:30", "15:00", "15:30", "16:00", "16:30", "17:00"}};

    /** Gives every doctor his hospital and department and a schedule for today … today+6. */
    static void load(BackendServer s) {
        for (Object o : s.list("doctors")) {
            JSONObject d = (JSONObject) o;
            JSONObject dept = null;
            JSONObject group = null;
            for (Object g : s.list("deptGroups")) {
                for (Object x : ((JSONObject) g).getJSONArray("list")) {
                    if (d.getString("deptid").equals(((JSONObject) x).getString("id"))) {
                        dept = (JSONObject) x;
                        group = (JSONObject) g;
                    }
                }
            }
            JSONObject hos = s.find("hospitals", "id", group.getString("orgid"));
            d.put("orgid", hos.getString("id"));
            d.put("orgname", hos.getString("title"));
            d.put("deptcode", dept.getString("code"));
            d.put("deptname", dept.getString("title"));
            JSONArray schedule = new JSONArray();
            for (int day = 0; day < 7; day++) {
                if (!d.getJSONArray("days").contains(day)) continue;
                long date = BackendServer.add(s.today, Calendar.DAY_OF_MONTH, day);
                for (Object duty : d.getJSONArray("duties")) {
                    String[] times = TIMES["上午".equals(duty) ? 0 : 1];
                    JSONObject entry = new JSONObject();
                    entry.put("date", BackendServer.fmt(date, "yyyy-MM-dd"));
                    entry.put("duty", duty);
                    Calendar c = Calendar.getInstance();
                    c.setTimeInMillis(date);
                    entry.put("week", BackendServer.WEEK[c.get(Calendar.DAY_OF_WEEK) - 1]);
                    entry.put("pay", d.getString("pay"));
                    JSONArray slots = new JSONArray();
                    for (int i = 0; i < d.getIntValue("slots"); i++) {
                        JSONObject slot = new JSONObject();
                        slot.put("startdate", times[i]);
                        slot.put("enddate", times[i + 1]);
                        slot.put("availablecount", d.getIntValue("count"));
                        slot.put("reservenum", d.getString("id") + "-" + BackendServer.fmt(date, "yyyyMMdd") + "-" + ("上午".equals(duty) ? "A" : "P") + (i + 1));
                        slots.add(slot);
                    }
                    entry.put("list", slots);
                    schedule.add(entry);
                }
            }
            d.put("schedule", schedule);
        }
    }

    static void register(BackendServer s) {
        s.on("auth/appoint/pub/hospitals", r -> page(hospitals(s, r, h -> (r.s("regionid").isEmpty()
                || r.s("regionid").equals(h.getString("region")) || r.s("regionid").equals(h.getString("city")))
                && (r.s("level").isEmpty() || "0".equals(r.s("level")) || r.s("level").equals(h.getString("rank")))), r));
        s.on("auth/hos/list", r -> page(hospitals(s, r, h -> (r.s("region").isEmpty()
                || r.s("region").equals(h.getString("city")) || r.s("region").equals(h.getString("region")))
                && h.getString("title").contains(r.s("keyword"))), r));
        s.on("auth/hos/detail", r -> pick(hospital(s, r.need("oid", "缺少医院编号")), HOS));
        s.on("auth/hos/list/dept", r -> {
            String oid = hospital(s, r.need("oid", "缺少医院编号")).getString("id");
            JSONArray out = new JSONArray();
            for (JSONObject g : s.where("deptGroups", g -> oid.equals(g.getString("orgid")))) {
                JSONArray depts = new JSONArray();
                for (Object x : g.getJSONArray("list")) {
                    JSONObject dept = pick((JSONObject) x, "id", "title", "code");
                    dept.put("orgid", oid);
                    dept.put("pid", g.getString("id"));
                    depts.add(dept);
                }
                JSONObject group = new JSONObject();
                group.put("title", g.getString("title"));
                group.put("list", depts);
                out.add(group);
            }
            return out;
        });
        s.on("auth/appoint/pub/doctorslistbyid", r -> {
            JSONArray out = new JSONArray();
            for (JSONObject d : s.where("doctors", d -> (r.s("orgid").isEmpty() || r.s("orgid").equals(d.getString("orgid")))
                    && (r.s("deptid").equals(d.getString("deptid")) || r.s("deptcode").equals(d.getString("deptcode"))))) {
                out.add(doctorVo(d));
            }
            return out;
        });
        s.on("auth/doctor/detail", r -> doctorVo(doctor(s, r.need("did", "缺少医生编号"))));
        s.on("auth/appoint/pub/listbydoctornew", r -> {
            JSONObject d = r.s("did").isEmpty() ? s.find("doctors", "code", r.s("doctorcode")) : s.find("doctors", "id", r.s("did"));
            if (d == null) throw new Refusal(0, "医生不存在");
            String now = BackendServer.fmt(System.currentTimeMillis(), "yyyy-MM-dd HH:mm");
            JSONArray out = new JSONArray();
            for (Object o : d.getJSONArray("schedule")) {
                JSONObject e = pick((JSONObject) o, "date", "duty", "week", "pay");
                JSONArray slots = new JSONArray();
                for (Object slot : ((JSONObject) o).getJSONArray("list")) {
                    if ((e.getString("date") + " " + ((JSONObject) slot).getString("startdate")).compareTo(now) > 0
                            && ((JSONObject) slot).getIntValue("availablecount") > 0) slots.add(slot);
                }
                e.put("list", slots);
                if (!slots.isEmpty()) out.add(e);
            }
            return out;
        });
        s.on("auth/appoint/pub/submit", r -> {
            Object[] found = slot(s, r.need("numberid", "请选择就诊时段"));
            if (found == null) throw new Refusal(0, "号源不存在");
            JSONObject doc = (JSONObject) found[0];
            JSONObject entry = (JSONObject) found[1];
            JSONObject slot = (JSONObject) found[2];
            String idcard = r.need("idcard", "就诊人证件号码不能为空");
            r.need("relaname", "就诊人姓名不能为空");
            if (slot.getIntValue("availablecount") <= 0) throw new Refusal(0, "该时段号源已约满");
            if ((entry.getString("date") + " " + slot.getString("startdate")).compareTo(BackendServer.fmt(System.currentTimeMillis(), "yyyy-MM-dd HH:mm")) <= 0) {
                throw new Refusal(0, "该时段已过，请选择其他时段");
            }
            for (JSONObject n : s.where("notes", n -> n.getIntValue("appointstatus") == 1 && idcard.equals(n.getString("idcard")))) {
                if (doc.getString("id").equals(n.getString("doctorid")) && n.getLongValue("appointtime") == BackendServer.parseDate(entry.getString("date"), "yyyy-MM-dd")
                        && entry.getString("duty").equals(n.getString("duty"))) {
                    throw new Refusal(0, "该就诊人已预约过该医生同一时段的号源");
                }
            }
            slot.put("availablecount", slot.getIntValue("availablecount") - 1);
            JSONObject hos = s.find("hospitals", "id", doc.getString("orgid"));
            JSONObject n = pick(doc, "orgid", "orgname", "deptname", "deptcode");
            long id = s.nextId();
            n.put("id", id);
            n.put("uid", r.uid());
            n.put("orgcode", r.s("hospitalid").isEmpty() ? hos.getString("code") : r.s("hospitalid"));
            n.put("doctorid", doc.getString("id"));
            n.put("doctorcode", doc.getString("code"));
            n.put("doctorname", doc.getString("name"));
            n.put("name", r.s("relaname"));
            n.put("idcard", idcard);
            n.put("cardtype", r.s("cardtype"));
            n.put("mobile", r.s("mobile"));
            n.put("workid", slot.getString("reservenum"));
            n.put("seqcode", "S" + id);
            n.put("duty", entry.getString("duty"));
            n.put("appointtime", BackendServer.parseDate(entry.getString("date"), "yyyy-MM-dd"));
            n.put("startdate", slot.getString("startdate"));
            n.put("enddate", slot.getString("enddate"));
            n.put("createdate", System.currentTimeMillis());
            n.put("appointstatus", 1);
            n.put("appointsource", 3);
            s.list("notes").add(n);
            s.message(r.uid(), 3, "预约成功", r.s("relaname") + "已预约" + n.getString("orgname") + n.getString("deptname") + doc.getString("name")
                    + "医生，就诊时间" + entry.getString("date") + " " + slot.getString("startdate") + "-" + slot.getString("enddate") + "。");
            return null;
        });
        s.on("auth/appoint/pub/history", r -> {
            JSONArray out = new JSONArray();
            Set<String> seen = new HashSet<>();
            for (JSONObject n : sorted(s.mine("notes", r), by("createdate", true).thenComparing(by("id", true)))) {
                if (!seen.add(n.getString("doctorid"))) continue;
                JSONObject vo = pick(n, "doctorid", "doctorcode", "doctorname", "deptcode", "deptname", "orgid", "orgcode", "orgname");
                vo.putAll(pick(doctor(s, n.getString("doctorid")), "header", "deptid"));
                out.add(vo);
            }
            return out;
        });
        s.on("auth/appoint/pub/notelist", r -> page(sorted(s.mine("notes", r), by("createdate", true)), r));
        s.on("auth/appoint/pub/cancel", r -> {
            JSONObject n = null;
            for (JSONObject o : s.mine("notes", r)) {
                if (r.s("nid").isEmpty() ? r.s("workid").equals(o.getString("workid")) && r.s("seqcode").equals(o.getString("seqcode"))
                        : r.s("nid").equals(o.getString("id"))) n = o;
            }
            if (n == null) throw new Refusal(0, "预约记录不存在");
            if (n.getIntValue("appointstatus") != 1) throw new Refusal(0, "该预约已不能取消");
            if (n.getLongValue("appointtime") < s.today) throw new Refusal(0, "已过就诊日期，不能取消");
            n.put("appointstatus", 3);
            Object[] found = slot(s, n.getString("workid"));
            if (found != null) ((JSONObject) found[2]).put("availablecount", ((JSONObject) found[2]).getIntValue("availablecount") + 1);
            s.message(r.uid(), 3, "预约已取消", n.getString("name") + "在" + n.getString("orgname") + n.getString("doctorname") + "医生处的预约已取消。");
            return null;
        });
        s.on("auth/evaluation/list", r -> {
            List<JSONObject> out = new ArrayList<>();
            for (JSONObject n : sorted(s.mine("notes", r), by("appointtime", true))) {
                if (n.getIntValue("appointstatus") != 2 || n.getIntValue("evaluated") == 1) continue;
                JSONObject d = s.find("doctors", "id", n.getString("doctorid"));
                JSONObject vo = pick(d, "header", "sexcode", "professionaltitle");
                vo.putAll(pick(n, "doctorname", "orgname", "deptname"));
                vo.put("eid", n.getString("id"));
                vo.put("workdate", n.getLongValue("appointtime"));
                out.add(vo);
            }
            return page(out, r);
        });
        s.on("auth/doctorevaluation/add", r -> {
            JSONObject n = s.mineBy("notes", r, "id", r.need("eid", "缺少就诊编号"), "就诊记录不存在");
            if (n.getIntValue("appointstatus") != 2) throw new Refusal(0, "尚未就诊，不能评价");
            if (n.getIntValue("evaluated") == 1) throw new Refusal(0, "该次就诊已评价");
            JSONObject e = new JSONObject();
            for (String k : new String[]{"attitude", "effect", "love"}) {
                int v = r.i(k, 0);
                if (v < 1 || v > 5) throw new Refusal(0, "请完成评分");
                e.put(k, v);
            }
            e.put("id", s.nextId());
            e.put("eid", n.getString("id"));
            e.put("uid", r.uid());
            e.put("doctorid", n.getString("doctorid"));
            e.put("content", r.s("content"));
            e.put("createdate", System.currentTimeMillis());
            s.list("evaluations").add(e);
            n.put("evaluated", 1);
            return null;
        });
    }

    static JSONObject hospital(BackendServer s, String id) {
        JSONObject h = s.find("hospitals", "id", id);
        if (h == null) throw new Refusal(0, "医院不存在");
        return h;
    }

    static JSONObject doctor(BackendServer s, String id) {
        JSONObject d = s.find("doctors", "id", id);
        if (d == null) throw new Refusal(0, "医生不存在");
        return d;
    }

    /** Hospitals passing the filter, with their distance (metres) from the sent position, nearest first. */
    static List<JSONObject> hospitals(BackendServer s, Req r, Predicate<JSONObject> filter) {
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject h : s.where("hospitals", filter)) {
            JSONObject vo = pick(h, HOS);
            try {
                double lat = Double.parseDouble(r.s("latitude")), lng = Double.parseDouble(r.s("longitude"));
                vo.put("distance", String.valueOf(Math.round(metres(lat, lng, h.getDoubleValue("latitude"), h.getDoubleValue("longitude")))));
            } catch (NumberFormatException e) {
                // no position sent: no distance
            }
            out.add(vo);
        }
        if (!r.s("latitude").isEmpty()) out.sort(by("distance", false));
        return out;
    }

    static double metres(double lat1, double lng1, double lat2, double lng2) {
        double a = Math.pow(Math.sin(Math.toRadians(lat2 - lat1) / 2), 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(Math.toRadians(lng2 - lng1) / 2), 2);
        return 6371000 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    static JSONObject doctorVo(JSONObject d) {
        JSONObject vo = pick(d, DOC);
        int count = 0;
        for (Object e : d.getJSONArray("schedule")) {
            for (Object slot : ((JSONObject) e).getJSONArray("list")) count += ((JSONObject) slot).getIntValue("availablecount");
        }
        vo.put("availablecount", count);
        return vo;
    }

    /** {doctor, schedule entry, slot} of a slot number, or null. */
    static Object[] slot(BackendServer s, String reservenum) {
        for (Object d : s.list("doctors")) {
            for (Object e : ((JSONObject) d).getJSONArray("schedule")) {
                for (Object slot : ((JSONObject) e).getJSONArray("list")) {
                    if (reservenum.equals(((JSONObject) slot).getString("reservenum"))) return new Object[]{d, e, slot};
                }
            }
        }
        return null;
    }
}
