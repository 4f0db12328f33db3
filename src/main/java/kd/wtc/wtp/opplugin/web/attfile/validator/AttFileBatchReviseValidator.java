/*
 * Validates batch revisions of attendance-file versions and records plain (non-fatal) error
 * messages. It runs a lock-date check first, then checks that each version's empposorgrel still
 * exists. The lock check runs only when the app parameter leaves it enabled and at least one
 * revised field lies outside EXCLUDE_FIELDS. checkFields comes from the constructor and decides
 * whether the lock check applies.
 */
package kd.wtc.wtp.opplugin.web.attfile.validator;

import java.util.Date;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.validate.AbstractValidator;
import kd.hr.hbp.common.util.guava.ImmutableSetUtil;
import kd.wtc.wtbs.common.helper.WTCAppContextHelper;
import kd.wtc.wtbs.common.util.WTCInteDateUtil;

public class AttFileBatchReviseValidator extends AbstractValidator {

    /**
     * Revising only these fields never triggers the lock-date check.
     */
    private static final Set<String> EXCLUDE_FIELDS = ImmutableSetUtil.of("textname","empnumber");

    private Set<String> checkFields;

    public AttFileBatchReviseValidator(Set<String> checkFields){
        this.checkFields = checkFields;
    }

    @Override
    public void validate() {
        validateLockTo();

        validateEmpposOrgRel();
    }

    private void validateEmpposOrgRel(){
        ExtendedDataEntity[] dataEntities = this.getDataEntities();
        for (ExtendedDataEntity entity : dataEntities) {
            DynamicObject dataEntity = entity.getDataEntity();
            Object empposRelDy = dataEntity.get("empposorgrel");
            if (isNotExist(empposRelDy)) {
                addErrorMessage(entity, ResManager.loadKDString(
                        "考勤档案版本所对应的任职经历数据不存在，请更新档案版本。",
                        "AttFileBatchReviseValidator_2", "wtc-wtp-opplugin"));
            }
        }
    }

    /**
     * A relationship counts as missing when it is null or not a DynamicObject. It also counts as
     * missing when it is a DynamicObject with an isdeleted property set to true; one without that
     * property counts as existing.
     */
    private boolean isNotExist(Object empposRelDy) {
        if (empposRelDy == null) {
            return true;
        }
        if (empposRelDy instanceof DynamicObject) {
            return ((DynamicObject) empposRelDy).containsProperty("isdeleted") && ((DynamicObject) empposRelDy).getBoolean("isdeleted");
        }
        return true;
    }

    private void validateLockTo(){
        // Any value other than exactly "false" turns the lock check off.
        String isCloseAdjustCheck = WTCAppContextHelper.getWTCParams().getString("kd.wtc.wtp.attfile.isCloseAdjustCheck", "false");
        if (!"false".equals(isCloseAdjustCheck) || !needCheckStorage()) {
            return;
        }

        ExtendedDataEntity[] dataEntities = this.getDataEntities();
        for (ExtendedDataEntity entity : dataEntities) {
            DynamicObject dataEntity = entity.getDataEntity();
            Date lockTo = dataEntity.getDate("wtteinfo.lockto");
            if (lockTo == null) {
                continue;
            }
            Date effStartDate = dataEntity.getDate("bsed");
            // Only a bsed on or before lockTo is an error. If the file is locked through day 20, a
            // bsed of day 20 fails and day 21 passes.
            if (effStartDate == null ||  effStartDate.after(lockTo)){
                continue;
            }
            String storageToStr = WTCInteDateUtil.formatDateBySysTzAndUserFmt(lockTo);
            String errorMsg = ResManager.loadKDString(
                    "考勤档案已锁定至%1$s，请在考勤结算中将对应档案解锁后再修订数据。",
                    "AttFileBatchReviseValidator_1", "wtc-wtp-opplugin", storageToStr);
            addErrorMessage(entity, errorMsg);
        }
    }

    /**
     * Returns true as soon as one field is not in EXCLUDE_FIELDS. A null or empty checkFields
     * returns false.
     */
    private boolean needCheckStorage(){
        if(checkFields ==null || checkFields.isEmpty()){
            return false;
        }
        for(String field : checkFields){
            if(!EXCLUDE_FIELDS.contains(field)){
                return true;
            }
        }
        return false;
    }
}
