/*
 * Transfers attendance-file schedule rows from another system. The check requires a file that
 * exists and is not discarded, a filled plan value whose base data exists, and an effective date
 * within the file's start and end dates (the maximum end date when the file has none). The
 * transfer saves the rows of each schedule type through that page's save operation as an import.
 */
package kd.wtc.wtp.business.transfer;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.function.Function;
import java.util.stream.Collectors;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.wtc.wtbs.business.util.WTCDynamicObjectUtils;
import kd.wtc.wtbs.business.web.file.AttFileQueryServiceImpl;
import kd.wtc.wtbs.common.enums.AttFileScheduleConfig;
import kd.wtc.wtbs.common.transfer.model.TransferOpResultVo;
import kd.wtc.wtbs.common.util.WTCDateUtils;
import kd.wtc.wtp.common.kdstring.AttFileKDString;

/**
 * 考勤档案排班迁移：校验迁移的排班数据，并以排班页的保存操作（导入）写入
 */
public class AttFileScheduleTransferService {

    /** 迁移的排班类型 */
    private final List<AttFileScheduleConfig> transferSchTypes;

    /**
     * Only schedule types in this list are checked or transferred; rows for any other page are
     * ignored by both methods.
     */
    public AttFileScheduleTransferService(List<AttFileScheduleConfig> transferSchTypes) {
        this.transferSchTypes = transferSchTypes;
    }

    /**
     * 档案须存在且未废弃，排班值须填写且（基础资料）存在，生效日期须在档案的开始、结束日期内
     */
    public TransferOpResultVo validatorSchedule(List<DynamicObject> dataList) {
        TransferOpResultVo resultVo = new TransferOpResultVo();
        // All files are fetched in one query by each row's attfileid. The merge keeps the first
        // object when a file id repeats, so duplicate ids do not make toMap throw.
        Map<Long, DynamicObject> fileMap = AttFileQueryServiceImpl.getInstance().queryAttFileByIds("id,number,usablestatus,startdate,enddate",
                        dataList.stream().map(dy -> WTCDynamicObjectUtils.getBaseDataId(dy, "attfileid")).collect(Collectors.toList()))
                .stream().collect(Collectors.toMap(dy -> dy.getLong("id"), Function.identity(), (a, b) -> a));
        for (DynamicObject schedule : dataList) {
            // Rows whose page type is not in the configured list get no message and no failure
            // entry.
            AttFileScheduleConfig config = getConfig(schedule);
            if (config == null) {
                continue;
            }
            DynamicObject attFile = fileMap.get(WTCDynamicObjectUtils.getBaseDataId(schedule, "attfileid"));
            // The message uses the field's display name, or the raw key when the row's entity type
            // has no such property.
            String planName = schedule.getDataEntityType().getProperty(config.getKey()) == null ? config.getKey()
                    : schedule.getDataEntityType().getProperty(config.getKey()).getDisplayName().toString();
            Object planValue = schedule.get(config.getKey());
            String msg = null;
            // A usable status of "-1" is treated the same as a missing file.
            if (attFile == null || "-1".equals(attFile.getString("usablestatus"))) {
                msg = ResManager.loadKDString("考勤档案不存在或已废弃。", "AttFileScheduleTransferService_0", "wtc-wtp-opplugin");
            } else if (planValue == null || "".equals(planValue)) {
                msg = String.format(ResManager.loadKDString("请填写%s。", "AttFileScheduleTransferService_1", "wtc-wtp-opplugin"), planName);
            } else if (config.getEntityNumber() != null && new HRBaseServiceHelper(config.getEntityNumber())
                    .loadSingle(WTCDynamicObjectUtils.getBaseDataId(schedule, config.getKey())) == null) {
                msg = AttFileKDString.planUnavailable(planName);
            } else {
                // A file without an end date is bounded by the maximum end date, so only its start
                // date limits the effective date.
                Date fileEnd = attFile.getDate("enddate") == null ? WTCDateUtils.getMaxEndDate() : attFile.getDate("enddate");
                if (!WTCDateUtils.betweenDate(schedule.getDate("startdate"), attFile.getDate("startdate"), fileEnd)) {
                    // The start date is shown as its stored string, and the end date is formatted
                    // as yyyy-MM-dd.
                    msg = AttFileKDString.scheduleOutOfFile(attFile.getString("startdate"),
                            WTCDateUtils.date2Str(fileEnd, new SimpleDateFormat("yyyy-MM-dd")));
                }
            }
            // Each row gets at most one message, from the first check that failed, keyed by the
            // row id; rows that pass are left out of the map.
            if (msg != null) {
                resultVo.getFailMap().put(schedule.getLong("id"), msg);
            }
        }
        return resultVo;
    }

    /** 按排班类型以导入方式保存 */
    public TransferOpResultVo batchTransfer(List<DynamicObject> dataList) {
        TransferOpResultVo resultVo = new TransferOpResultVo();
        for (AttFileScheduleConfig config : transferSchTypes) {
            // Rows are grouped by type in list order, and the enum constants can be compared with
            // ==.
            List<DynamicObject> rows = dataList.stream().filter(dy -> getConfig(dy) == config).collect(Collectors.toList());
            if (!rows.isEmpty()) {
                OperateOption option = OperateOption.create();
                // This variable marks the save as an import from a data source.
                option.setVariableValue("importtag_of_datasource", "true");
                // Save failures from each type are collected into the same fail map.
                AttFileTransferService.saveByOperation(config.getPageNumber(), rows, option, resultVo.getFailMap());
            }
        }
        return resultVo;
    }

    private AttFileScheduleConfig getConfig(DynamicObject schedule) {
        // The type is found from the row's entity name, and null is returned when that type is not
        // configured for this transfer.
        AttFileScheduleConfig config = AttFileScheduleConfig.getAttFileScheduleEnumByPageId(schedule.getDataEntityType().getName());
        return transferSchTypes.contains(config) ? config : null;
    }
}
