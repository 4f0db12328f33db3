// Stand-in for the sibling schedule application's service "IScheduleService", on the store:
// work schedules (wtbd_workschedule, a cycle of days in "entryentity", each with a shift), shifts
// (wtbd_shift, starttime/endtime in minutes from the day's start, past 1440 on the next day) and
// the roster plans synced from attendance files (wts_rosterplan).
package kd.wtc.wtbs.business.servicehelper.service;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRDateTimeUtils;
import kd.wtc.wtbs.common.enums.AttFileScheduleConfig;
import kd.wtc.wtbs.common.util.WTCDateUtils;

public class ScheduleService {

    private static final HRBaseServiceHelper PLAN_HELPER = new HRBaseServiceHelper("wts_rosterplan");

    /**
     * For each query (boid, employee, workschedule, startdate): whether the shift of the
     * employee's roster on the day before startdate (from another file) runs past the start of the
     * new work schedule's first shift. Keyed by boid + "_" + workschedule id.
     */
    public static Map<String, Boolean> isShiftPeriodOverlap(List<Map<String, Object>> queryParams) {
        Map<String, Boolean> result = new HashMap<>();
        for (Map<String, Object> param : queryParams) {
            long boId = (Long) param.get("boid");
            long wsId = (Long) param.get("workschedule");
            Date startDate = (Date) param.get("startdate");
            Date dayBefore = HRDateTimeUtils.addDay(startDate, -1);
            DynamicObject newShift = shiftOn(wsId, startDate, startDate);
            DynamicObject prevShift = null;
            for (DynamicObject plan : PLAN_HELPER.loadDynamicObjectArray(new QFilter[]{
                    new QFilter("employee.id", "=", param.get("employee")), new QFilter("attfileboid", "!=", boId)})) {
                if (WTCDateUtils.betweenDate(dayBefore, plan.getDate("startdate"), plan.getDate("enddate"))) {
                    prevShift = shiftOn(plan.getLong("workschedule.id"), plan.getDate("startdate"), dayBefore);
                }
            }
            result.put(boId + "_" + wsId, newShift != null && prevShift != null
                    && prevShift.getInt("endtime") - 1440 > newShift.getInt("starttime"));
        }
        return result;
    }

    /**
     * Makes each file's roster (boid, employee, workschedule, startdate, enddate) follow the file's
     * stored work-schedule rows over the synced range, keeping the roster outside the range. The
     * rows are time slices: each is in force from its start until a later row starts, since their
     * end dates may be cut only after the sync. A file with no stored row follows the given one.
     */
    public static int syncRoster(List<Map<String, String>> rosterDataList, boolean async) {
        HRBaseServiceHelper wsHelper = new HRBaseServiceHelper(AttFileScheduleConfig.WS.getPageNumber());
        for (Map<String, String> data : rosterDataList) {
            long boId = Long.parseLong(data.get("boid"));
            Date start = WTCDateUtils.str2Date(data.get("startdate"), "yyyy-MM-dd");
            Date end = WTCDateUtils.str2Date(data.get("enddate"), "yyyy-MM-dd");
            List<DynamicObject> rows = new ArrayList<>(Arrays.asList(wsHelper.loadDynamicObjectArray(
                    new QFilter[]{new QFilter("attfileid", "=", boId)})));
            if (rows.isEmpty()) {
                DynamicObject row = wsHelper.generateEmptyDynamicObject();
                row.set("workschedule", ref("wtbd_workschedule", data.get("workschedule")));
                row.set("startdate", start);
                rows.add(row);
            }
            for (DynamicObject plan : PLAN_HELPER.loadDynamicObjectArray(new QFilter[]{new QFilter("attfileboid", "=", boId)})) {
                Date planStart = plan.getDate("startdate");
                Date planEnd = plan.getDate("enddate");
                if (planEnd.before(start) || planStart.after(end)) {
                    continue;
                }
                if (planStart.before(start)) {
                    plan.set("enddate", HRDateTimeUtils.addDay(start, -1));
                    PLAN_HELPER.updateOne(plan);
                } else {
                    PLAN_HELPER.deleteByFilter(new QFilter[]{new QFilter("id", "=", plan.getLong("id"))});
                }
                if (planEnd.after(end)) {
                    savePlan(boId, plan.get("employee"), plan.get("workschedule"), HRDateTimeUtils.addDay(end, 1), planEnd);
                }
            }
            rows.sort(Comparator.comparing(row -> row.getDate("startdate")));
            for (int i = 0; i < rows.size(); i++) {
                Date from = WTCDateUtils.getMaxDate(rows.get(i).getDate("startdate"), start);
                Date to = i + 1 < rows.size() ? WTCDateUtils.getMinDate(HRDateTimeUtils.addDay(rows.get(i + 1).getDate("startdate"), -1), end) : end;
                if (!from.after(to)) {
                    savePlan(boId, ref("hrpi_employee", data.get("employee")), rows.get(i).get("workschedule"), from, to);
                }
            }
        }
        return rosterDataList.size();
    }

    private static void savePlan(long boId, Object employee, Object workschedule, Date start, Date end) {
        DynamicObject plan = PLAN_HELPER.generateEmptyDynamicObject();
        plan.set("attfileboid", boId);
        plan.set("employee", employee);
        plan.set("workschedule", workschedule);
        plan.set("startdate", start);
        plan.set("enddate", end);
        PLAN_HELPER.saveOne(plan);
    }

    private static DynamicObject shiftOn(long wsId, Date cycleStart, Date date) {
        DynamicObject ws = new HRBaseServiceHelper("wtbd_workschedule").loadSingle(wsId);
        if (ws == null || ws.getDynamicObjectCollection("entryentity").isEmpty()) {
            return null;
        }
        List<DynamicObject> days = ws.getDynamicObjectCollection("entryentity");
        days.sort(Comparator.comparing(day -> day.getInt("seq")));
        long offset = Math.round((date.getTime() - cycleStart.getTime()) / 86400000.0);
        DynamicObject day = days.get((int) Math.floorMod(offset, (long) days.size()));
        return new HRBaseServiceHelper("wtbd_shift").loadSingle(day.getLong("shift.id"));
    }

    private static DynamicObject ref(String entity, String id) {
        DynamicObject dy = new HRBaseServiceHelper(entity).generateEmptyDynamicObject();
        dy.set("id", Long.parseLong(id));
        return dy;
    }
}
