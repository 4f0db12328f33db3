/*
 * Data access for parental leave grant records. It finds records by accumulated quota line detail
 * id, grouped by detail, and sets records to invalid (status 2) or published (status 1) by id. The
 * line detail operation uses it when details are discarded or enabled.
 */
package kd.wtc.wtp.business.cumulate.trading;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.wtc.wtp.business.cumulate.trading.model.ParentalLeaveGrantRecord;

/**
 * &#064;description  育儿假发放记录服务：按累计明细查询记录，随明细作废/生效把记录置为失效/已发布
 */
public final class ParentalLeaveGrantRecordService {

    private static final HRBaseServiceHelper RECORD_DAO = new HRBaseServiceHelper("wtp_parentalleavegrantrecord");
    private static final String LINE_DETAIL = "linedetail";
    private static final String STATUS = "status";
    /** 发放状态：已发布 */
    private static final String STATUS_PUBLISHED = "1";
    /** 发放状态：已失效 */
    private static final String STATUS_INVALID = "2";

    private ParentalLeaveGrantRecordService() {
    }

    /**
     * 按累计明细id查询发放记录，按明细id分组；没有记录的明细不在结果中
     */
    public static Map<Long, List<ParentalLeaveGrantRecord>> queryByLineDetailIds(List<Long> lineDetailIds) {
        Map<Long, List<ParentalLeaveGrantRecord>> recordMap = new LinkedHashMap<>();
        for (DynamicObject dy : RECORD_DAO.loadDynamicObjectArray(new QFilter[]{new QFilter(LINE_DETAIL, "in", lineDetailIds)})) {
            ParentalLeaveGrantRecord record = new ParentalLeaveGrantRecord(dy.getLong("id"), dy.getLong(LINE_DETAIL));
            recordMap.computeIfAbsent(record.getLineDetailId(), key -> new ArrayList<>()).add(record);
        }
        return recordMap;
    }

    public static void markInvalidByIds(List<Long> recordIds) {
        updateStatus(recordIds, STATUS_INVALID);
    }

    public static void markPublishedByIds(List<Long> recordIds) {
        updateStatus(recordIds, STATUS_PUBLISHED);
    }

    private static void updateStatus(List<Long> recordIds, String status) {
        DynamicObject[] records = RECORD_DAO.loadDynamicObjectArray(new QFilter[]{new QFilter("id", "in", recordIds)});
        for (DynamicObject record : records) {
            record.set(STATUS, status);
        }
        RECORD_DAO.update(records);
    }
}
