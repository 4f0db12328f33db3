/*
 * Prepares attendance-info records for saving and keeps a log of every saved version. Before the
 * transaction, each incoming record is matched by its att file against stored records fetched in
 * one batch query. A new record whose att file already has a stored record takes over that
 * record's id, and every record gets its employee copied from the att file. Inside the
 * transaction, the current log rows for the batch are marked status "2" and one fresh status "1"
 * log row per record is written. Each log row's source is the record id settled in the earlier
 * step.
 */
package kd.wtc.wtp.opplugin.web.attinfo;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.PkSnapshot;
import kd.bos.dataentity.entity.PkSnapshotSet;
import kd.bos.entity.plugin.args.BeforeOperationArgs;
import kd.bos.entity.plugin.args.BeginOperationTransactionArgs;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRDynamicObjectUtils;
import kd.hr.hbp.opplugin.web.HRDataBaseOp;
import kd.wtc.wtbs.business.util.WTCDynamicObjectUtils;
import kd.wtc.wtbs.common.util.third.collect.Lists;
import kd.wtc.wtbs.common.util.third.collect.Sets;
import kd.wtc.wtp.business.attfile.AttFileServiceHelper;

/**
 * <p>
 * 考勤档案_保存操作
 * </p>
 */
public final class AttInfoSaveOp extends HRDataBaseOp {

    private static final Log LOG = LogFactory.getLog(AttInfoSaveOp.class);

    @Override
    public void beforeExecuteOperationTransaction(final BeforeOperationArgs evt) {
        super.beforeExecuteOperationTransaction(evt);
        if (evt.getDataEntities() == null) {
            return;
        }

        // Both id sets are taken from the records as submitted, before the employee is copied from
        // the att file below, and they feed one query instead of one per record.
        Set<Long> employeeIds = Arrays.stream(evt.getDataEntities()).map(dy -> WTCDynamicObjectUtils.getBaseDataId(dy, "employee")).collect(Collectors.toSet());
        Set<Long> attFileIds = Arrays.stream(evt.getDataEntities()).map(dy -> WTCDynamicObjectUtils.getBaseDataId(dy, "attfile")).collect(Collectors.toSet());

        // The result is looked up by att file id below, so at most one stored record is reused per
        // att file; only the listed fields are loaded.
        Map<Long, DynamicObject> attInfoDyMap = AttFileServiceHelper.getInstance().queryAttInfoDyMap(employeeIds, attFileIds, "id,attfile,employee,qtearliestdate");

        for (DynamicObject dataEntity : evt.getDataEntities()) {

            //考勤档案信息的ID使用人员考勤档案信息的ID
            long attFileId = WTCDynamicObjectUtils.getBaseDataId(dataEntity, "attfile");
            DynamicObject attInfoDy = attInfoDyMap.get(attFileId);
            //非数据库的才需要设置pksnapshotset
            if (attInfoDy != null && !dataEntity.getDataEntityState().getFromDatabase()) {
                // Only records not loaded from the database whose att file already has a stored
                // record reach this point; the snapshot names the entity's table alias with the
                // stored id marked as loaded, so the entity is presented as that stored row rather
                // than a new one.
                PkSnapshotSet pkSnapshotSet = new PkSnapshotSet();
                PkSnapshot pkSnapshot = new PkSnapshot();
                pkSnapshot.TableName = dataEntity.getDataEntityType().getAlias();
                pkSnapshot.Oids = new Object[]{attInfoDy.getLong("id")};
                pkSnapshot.setLoaded(true);
                pkSnapshotSet.Snapshots = Collections.singletonList(pkSnapshot);
                dataEntity.getDataEntityState().setPkSnapshotSet(pkSnapshotSet);
                // The id is set to match the snapshot; for example, a new record for att file 100
                // whose stored record has id 7 goes on with id 7.
                dataEntity.set("id", attInfoDy.getLong("id"));
            }

            //从考勤档案带出人员
            Object attFileBaseDyObj = dataEntity.get("attfile");
            // Skipped when the att file is not a loaded object or has no employee property, and
            // then the entity keeps its own employee.
            if ((attFileBaseDyObj instanceof DynamicObject) && ((DynamicObject) attFileBaseDyObj).containsProperty("employee")) {
                Object employeeDy = ((DynamicObject) attFileBaseDyObj).get("employee");

                // Overwrites whatever employee the record carried, so the att file's employee
                // takes precedence whenever it is present.
                dataEntity.set("employee", ((DynamicObject) attFileBaseDyObj).get("employee"));

                // The separate id field is filled only when the entity has that property and the
                // employee is an object rather than a bare value or null.
                if (dataEntity.containsProperty("employee_id") && employeeDy instanceof DynamicObject) {
                    dataEntity.set("employee_id", ((DynamicObject) employeeDy).getLong("id"));
                }
            }

        }
    }

    @Override
    public void beginOperationTransaction(BeginOperationTransactionArgs evt) {
        super.beginOperationTransaction(evt);

        if (evt.getDataEntities() == null) {
            return;
        }

        Set<Long> employeeIds = Arrays.stream(evt.getDataEntities()).map(dy -> WTCDynamicObjectUtils.getBaseDataId(dy, "employee")).collect(Collectors.toSet());
        Set<Long> attFileIds = Arrays.stream(evt.getDataEntities()).map(dy -> WTCDynamicObjectUtils.getBaseDataId(dy, "attfile")).collect(Collectors.toSet());

        HRBaseServiceHelper logHelper = HRBaseServiceHelper.create("wtp_attinfolog");
        // The two in-filters are applied independently, so a log row is selected when it is still
        // status "1" and its employee and its att file each occur somewhere in the batch.
        DynamicObject[] logDys = logHelper.loadDynamicObjectArray(new QFilter[]{
                new QFilter("employee", "in", employeeIds),
                new QFilter("attfile", "in", attFileIds),
                new QFilter("datastatus", "=", "1")
        });

        for (DynamicObject logDy : logDys) {
            // Current rows are retired and saved before the new rows are created, so the rows
            // written below are the status "1" ones for these records.
            logDy.set("datastatus", "2");
        }
        logHelper.save(logDys);

        List<DynamicObject> newLogDys = Lists.newArrayListWithCapacity(evt.getDataEntities().length);
        for (DynamicObject dataEntity : evt.getDataEntities()) {
            // The copy skips id and the audit fields so the log row keeps its own id and audit
            // values; source links back to the record, whose id may have been replaced by a stored
            // one before the transaction.
            DynamicObject attInfoLogDy = logHelper.generateEmptyDynamicObject();
            HRDynamicObjectUtils.copy(dataEntity, attInfoLogDy, Sets.newHashSet(new String[]{"id",
                    "creator", "createtime",
                    "modifier", "modifytime"}));
            //设置源单ID
            attInfoLogDy.set("source", dataEntity.getLong("id"));
            //数据状态
            attInfoLogDy.set("datastatus", "1");

            newLogDys.add(attInfoLogDy);
        }

        // All new log rows are saved in one call after the old ones have been retired.
        logHelper.save(newLogDys.toArray(new DynamicObject[0]));
    }
}
