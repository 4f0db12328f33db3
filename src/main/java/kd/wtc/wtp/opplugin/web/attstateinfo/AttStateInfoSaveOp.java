/*
 * Saves attendance-state records and, for each one carrying an allow-reaccount time, writes that
 * time into the wtp_attinfoconf configuration of the same personnel file. The work runs inside the
 * operation transaction. State rows are updated first, then matching configs are loaded by file id
 * and either edited or newly built, then saved along with a history snapshot. Finally the affected
 * file ids are resolved to employee ids and passed to PerAttPeriodDataService to rebuild
 * per-person attendance period data. onPreparePropertys must load the two fields that saveData
 * reads.
 */
package kd.wtc.wtp.opplugin.web.attstateinfo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.db.DB;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.bos.entity.plugin.args.BeginOperationTransactionArgs;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.MetadataServiceHelper;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.opplugin.web.HRDataBaseOp;
import kd.wtc.wtbs.business.history.service.WTCSnapService;
import kd.wtc.wtbs.business.util.WTCDynamicObjectUtils;
import kd.wtc.wtbs.business.web.file.AttFileQueryServiceImpl;
import kd.wtc.wtbs.common.util.WTCCollections;
import kd.wtc.wtp.business.attperiod.PerAttPeriodDataService;

/**
 * wtc-wtp
 * 考勤状态-保存操作
 *
 */
public final class AttStateInfoSaveOp extends HRDataBaseOp {

    /**
     * HELPER works on the configuration entity and ATTSTATEINFO_HELPER on the state entity. The
     * two history members below are always passed together to WTCSnapService.
     */
    private static final HRBaseServiceHelper HELPER = new HRBaseServiceHelper("wtp_attinfoconf");
    private static final HRBaseServiceHelper ATTSTATEINFO_HELPER = new HRBaseServiceHelper("wtp_attstateinfo");
    private MainEntityType HISENTITYTYPE = MetadataServiceHelper.getDataEntityType("wtp_attinfoconfhis");
    private HRBaseServiceHelper HISHELPER = new HRBaseServiceHelper("wtp_attinfoconfhis");


    @Override
    public void onAddValidators(AddValidatorsEventArgs args) {
        args.addValidator(new AttStateInfoSaveValidator());
    }


    @Override
    public void onPreparePropertys(PreparePropertysEventArgs args) {
        List<String> fieldKeys = args.getFieldKeys();
        // saveData reads allowreaccounttime and fileboid from every entity, so both are added to
        // the loaded fields here even when the form did not request them.
        fieldKeys.add("allowreaccounttime");
        fieldKeys.add("fileboid");
        args.setFieldKeys(fieldKeys);

    }

    @Override
    public void beginOperationTransaction(BeginOperationTransactionArgs evt) {
        super.beginOperationTransaction(evt);
        DynamicObject[] dataEntities = evt.getDataEntities();

        // 保存数据
        saveData(dataEntities);
    }

    /**
     * <p>保存数据：</p>
     * 如果传入了允许重新核算时间，则编辑/保存出勤信息配置数据
     *
     * @param dataEntities 考勤状态数据
     * */
    private void saveData(DynamicObject[] dataEntities) {
        // 将考勤状态数据按照wtp_attstateinfo的实体进行编辑保存
        ATTSTATEINFO_HELPER.updateDatas(dataEntities);
        // 取出本次保存的所有人员档案Id
        Set<Long> fileBoIdSet = Arrays.stream(dataEntities).map(dy -> WTCDynamicObjectUtils.getBaseDataId(dy, "fileboid")).collect(Collectors.toSet());
        // 根据人员档案ID查询出勤信息配置
        QFilter qFilter = new QFilter("fileboid", "in", fileBoIdSet);
        DynamicObject[] attInfoConfigDys = HELPER.loadDynamicObjectArray(new QFilter[]{qFilter});
        // Keys the configs by file id. If several configs share one file id, the merge function
        // keeps the first one loaded, so only that config is edited.
        Map<Long, DynamicObject> fileBoWithDyMap = Arrays.stream(attInfoConfigDys).collect(Collectors.toMap(dy -> WTCDynamicObjectUtils.getBaseDataId(dy, "fileboid"), dy -> dy, (e1, e2) -> e1));

        // 对出勤信息配置进行数据构建
        Date now = new Date();
        DynamicObjectCollection saveDataList = new DynamicObjectCollection();
        List<DynamicObject> updateList = new ArrayList<>(10);
        DynamicObjectCollection snapCollection = new DynamicObjectCollection();
        List<Object> needSyncFileBoIds = new ArrayList<>(10);
        // Entities with a null allowreaccounttime are skipped entirely: they get no config change,
        // no snapshot and no period sync. Example: files 100 and 200 both carry a date, and only
        // 100 has a config. The config for 100 is edited and added to updateList. File 200 gets a
        // new row in saveDataList. Both ids go to needSyncFileBoIds.
        for (DynamicObject dynamicObject : dataEntities) {
            Date date = dynamicObject.getDate("allowreaccounttime");
            long fileBoId = WTCDynamicObjectUtils.getBaseDataId(dynamicObject, "fileboid");
            if (date != null) {
                DynamicObject attInfoConfigDy = fileBoWithDyMap.get(fileBoId);
                if (attInfoConfigDy != null) {
                    // 存在配置数据，则只进行编辑
                    attInfoConfigDy.set("allowreaccounttime", date);
                    attInfoConfigDy.set("modifier", RequestContext.get().getCurrUserId());
                    attInfoConfigDy.set("modifytime", now);
                    updateList.add(attInfoConfigDy);
                    // Edited and newly built configs both go into snapCollection, so every changed
                    // config is passed to the history snapshot.
                    snapCollection.add(attInfoConfigDy);
                } else {
                    // 不存在配置数据，则将传入的数据都直接存入出勤信息配置
                    DynamicObject emptyDynamicObject = HELPER.generateEmptyDynamicObject();
                    // A new config row takes the file id and date, status "C", the current user as
                    // creator, the shared timestamp and a freshly generated global id before it is
                    // saved.
                    emptyDynamicObject.set("fileboid", fileBoId);
                    emptyDynamicObject.set("allowreaccounttime", date);
                    emptyDynamicObject.set("status", "C");
                    emptyDynamicObject.set("creator", RequestContext.get().getCurrUserId());
                    emptyDynamicObject.set("createtime", now);
                    emptyDynamicObject.set("id", DB.genGlobalLongId());
                    saveDataList.add(emptyDynamicObject);
                    snapCollection.add(emptyDynamicObject);
                }
                needSyncFileBoIds.add(fileBoId);
            }
        }
        // Saving, snapshotting and syncing happen only when at least one entity carried a date.
        // Otherwise nothing beyond the state-row update is written.
        if (!WTCCollections.isEmpty(saveDataList) || !WTCCollections.isEmpty(updateList)) {
            // 保存
            HELPER.save(saveDataList);
            HELPER.updateDatas(updateList.toArray(new DynamicObject[0]));
            // 更新历史表
            WTCSnapService.snapHisSave(HISENTITYTYPE, HISHELPER, snapCollection);
            // 同步到人员考勤期间数据=>出勤
            List<DynamicObject> fileDys = AttFileQueryServiceImpl.getInstance().queryAttFileByIds("id,employee,employee.id", needSyncFileBoIds);
            // If no file rows come back, the configs stay saved but the period data sync is
            // skipped.
            if (WTCCollections.isEmpty(fileDys)) return;
            Map<Long, Long> fileBoIdAndPersonIdMap = new HashMap<>(fileDys.size());
            // Builds a map from each file id to its employee id. This map is the argument passed
            // to processAndSavePerAttPeriodData.
            fileDys.forEach(dy -> fileBoIdAndPersonIdMap.put(dy.getLong("id"), WTCDynamicObjectUtils.getBaseDataId(dy, "employee.id")));
            PerAttPeriodDataService.getInstance().processAndSavePerAttPeriodData(fileBoIdAndPersonIdMap);
        }
    }
}
