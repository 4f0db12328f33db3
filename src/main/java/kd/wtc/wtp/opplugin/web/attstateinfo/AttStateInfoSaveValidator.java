/*
 * Save validator for attendance state records, registered by AttStateInfoSaveOp. Each record must
 * refer to an attendance file. When both the allowed re-accounting time and the lock-to date are
 * set, the re-accounting time must be later than the lock-to date, which the error message shows
 * formatted.
 */
package kd.wtc.wtp.opplugin.web.attstateinfo;

import java.util.Date;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.hr.hbp.opplugin.validator.HRDataBaseValidator;
import kd.wtc.wtbs.business.util.WTCDynamicObjectUtils;
import kd.wtc.wtbs.common.util.WTCInteDateUtil;

/**
 * 考勤状态保存校验：须有考勤档案；允许重新核算时间须晚于锁定截止日期
 */
public class AttStateInfoSaveValidator extends HRDataBaseValidator {

    @Override
    public void validate() {
        for (ExtendedDataEntity dataEntity : getDataEntities()) {
            DynamicObject entity = dataEntity.getDataEntity();
            if (WTCDynamicObjectUtils.getBaseDataId(entity, "fileboid") == 0L) {
                addErrorMessage(dataEntity, ResManager.loadKDString("请选择考勤档案。", "AttStateInfoSaveValidator_0", "wtc-wtp-opplugin"));
                continue;
            }
            Date reAccountTime = entity.getDate("allowreaccounttime");
            Date lockTo = entity.getDate("lockto");
            // 锁定期间内的数据不允许重新核算
            if (reAccountTime != null && lockTo != null && !reAccountTime.after(lockTo)) {
                addErrorMessage(dataEntity, ResManager.loadKDString("允许重新核算时间需晚于锁定截止日期{0}。", "AttStateInfoSaveValidator_1",
                        "wtc-wtp-opplugin", WTCInteDateUtil.formatDateBySysTzAndUserFmt(lockTo)));
            }
        }
    }
}
