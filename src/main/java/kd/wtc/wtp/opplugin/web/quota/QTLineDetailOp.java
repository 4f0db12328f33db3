/*
 * Handles discard and qtenable on accumulated quota line details. beginOperationTransaction sets
 * busstatus on every entity and saves the array through QTLineDetailDBService.lineDetailDao. It
 * then looks up the linked parental leave grant records by detail id through
 * ParentalLeaveGrantRecordService and marks them invalid or published in one call.
 * onPreparePropertys makes sure id, busstatus and qttype.specialtype are loaded, since all three
 * are read here.
 */
package kd.wtc.wtp.opplugin.web.quota;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.bos.entity.plugin.args.BeginOperationTransactionArgs;
import kd.hr.hbp.opplugin.web.HRDataBaseOp;
import kd.wtc.wtp.business.cumulate.trading.ParentalLeaveGrantRecordService;
import kd.wtc.wtp.business.cumulate.trading.QTLineDetailDBService;
import kd.wtc.wtp.business.cumulate.trading.model.ParentalLeaveGrantRecord;

/**
 * 假期类别累计明细插件
 */
public final class QTLineDetailOp extends HRDataBaseOp {
    private static final String BUSSTATUS = "busstatus";
    private static final String DISCARD_OP = "discard";
    private static final String QTENABLE_OP = "qtenable";
    /**
     * Values written into busstatus: INVALID_VALUE on discard and EFFECT_VALUE on qtenable.
     */
    private static final String INVALID_VALUE = "1";
    private static final String EFFECT_VALUE = "0";
    /**
     * Dotted path that reads specialtype through the detail's qttype reference.
     */
    private static final String QTTYPE_SPECIAL_TYPE = "qttype.specialtype";


    @Override
    public void onPreparePropertys(PreparePropertysEventArgs preparePropertysEventArgs) {
        preparePropertysEventArgs.getFieldKeys().add("id");
        preparePropertysEventArgs.getFieldKeys().add(BUSSTATUS);
        preparePropertysEventArgs.getFieldKeys().add(QTTYPE_SPECIAL_TYPE);
    }

    @Override
    public void beginOperationTransaction(BeginOperationTransactionArgs args) {
        super.beginOperationTransaction(args);
        DynamicObject[] dynamicObjects = args.getDataEntities();
        String operationKey = args.getOperationKey();
        // The status is set on the in-memory objects before the update so that the update writes
        // the new value; for any other operation key nothing is changed, but the update still
        // runs.
        setBusstatus(operationKey, dynamicObjects);
        QTLineDetailDBService.lineDetailDao.update(dynamicObjects);

        // Grant records are handled after the line details are saved, and only for the two known
        // operation keys.
        if (DISCARD_OP.equals(operationKey)) {
            invalidateParentalLeaveGrantRecords(dynamicObjects);
        } else if (QTENABLE_OP.equals(operationKey)) {
            publishParentalLeaveGrantRecords(dynamicObjects);
        }
    }

    private void setBusstatus(String operationKey, DynamicObject[] dynamicObjects) {
        for (DynamicObject dy : dynamicObjects) {
            if (DISCARD_OP.equals(operationKey)) {
                dy.set(BUSSTATUS, INVALID_VALUE);
            } else if (QTENABLE_OP.equals(operationKey)) {
                dy.set(BUSSTATUS, EFFECT_VALUE);
            }
        }
    }

    private void invalidateParentalLeaveGrantRecords(DynamicObject[] dynamicObjects) {
        List<Long> recordIds = collectParentalLeaveGrantRecordIds(dynamicObjects);
        if (!recordIds.isEmpty()) {
            ParentalLeaveGrantRecordService.markInvalidByIds(recordIds);
        }
    }

    private void publishParentalLeaveGrantRecords(DynamicObject[] dynamicObjects) {
        List<Long> recordIds = collectParentalLeaveGrantRecordIds(dynamicObjects);
        if (!recordIds.isEmpty()) {
            ParentalLeaveGrantRecordService.markPublishedByIds(recordIds);
        }
    }

    /**
     * Returns the ids of grant records linked to line details whose qttype.specialtype is "A"; an
     * empty result makes both callers skip the service call.
     */
    private List<Long> collectParentalLeaveGrantRecordIds(DynamicObject[] dynamicObjects) {
        List<Long> parentalLeaveDetailIds = new ArrayList<>();
        for (DynamicObject dy : dynamicObjects) {
            String specialType = dy.getString(QTTYPE_SPECIAL_TYPE);
            if ("A".equals(specialType)) {
                parentalLeaveDetailIds.add(dy.getLong("id"));
            }
        }
        // With no matching detail the query is skipped and the empty list is returned.
        if (parentalLeaveDetailIds.isEmpty()) {
            return parentalLeaveDetailIds;
        }
        Map<Long, List<ParentalLeaveGrantRecord>> recordMap =
            ParentalLeaveGrantRecordService.queryByLineDetailIds(parentalLeaveDetailIds);
        List<Long> recordIds = new ArrayList<>();
        // The map groups records by detail id, and its lists are flattened into one id list: two
        // details with 2 and 1 records give 3 ids.
        for (List<ParentalLeaveGrantRecord> records : recordMap.values()) {
            for (ParentalLeaveGrantRecord record : records) {
                recordIds.add(record.getId());
            }
        }
        return recordIds;
    }

}
