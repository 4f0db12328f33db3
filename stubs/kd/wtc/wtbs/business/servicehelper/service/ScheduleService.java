// Stand-in for the sibling schedule application's service "IScheduleService", on the store:
// work schedules (wtbd_workschedule, a cycle of days in "entryentity", each with a shift), shifts
// (wtbd_shift, starttime/endtime in minutes from the day's start, past 1440 on the next day) and
// the roster plans synced from attendance files (wts_rosterplan).
package kd.wtc.wtbs.business.servicehelper.service;

import java.text.SimpleDateFormat;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRDateTimeUtils;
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

    /** Replaces the roster plan of each file (boid, employee, workschedule, startdate, enddate). */
    public static int syncRoster(List<Map<String, String>> rosterDataList, boolean async) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        for (Map<String, String> data : rosterDataList) {
            PLAN_HELPER.deleteByFilter(new QFilter[]{new QFilter("attfileboid", "=", Long.parseLong(data.get("boid")))});
            DynamicObject plan = PLAN_HELPER.generateEmptyDynamicObject();
            plan.set("attfileboid", Long.parseLong(data.get("boid")));
            plan.set("employee", ref("hrpi_employee", data.get("employee")));
            plan.set("workschedule", ref("wtbd_workschedule", data.get("workschedule")));
            try {
                plan.set("startdate", format.parse(data.get("startdate")));
                plan.set("enddate", format.parse(data.get("enddate")));
            } catch (java.text.ParseException e) {
                throw new IllegalArgumentException(data.toString(), e);
            }
            PLAN_HELPER.saveOne(plan);
        }
        return rosterDataList.size();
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
