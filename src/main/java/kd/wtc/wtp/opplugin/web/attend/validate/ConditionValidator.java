/*
 * Validates each record's shift-arrangement condition JSON, but only when attenddays is "A". A
 * condition that uses the "is_or_isSub" operator is rejected outright. Otherwise the rule engine
 * checks the JSON, and any failure messages become one error on that record.
 */
package kd.wtc.wtp.opplugin.web.attend.validate;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.validate.AbstractValidator;
import kd.bos.ext.hr.ruleengine.infos.RuleValidateInfo;
import kd.bos.ext.hr.ruleengine.utils.RuleValidateUtil;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.wtc.wtbs.common.util.WTCSymbolMultiLanguageUtil;

/**
 * 考勤方案设置，班次安排结果判断维护数据校验
 *
 */
public class ConditionValidator extends AbstractValidator {
    @Override
    public void validate() {
        ExtendedDataEntity[] extendedDataEntities =  this.getDataEntities();
        for(ExtendedDataEntity entity :extendedDataEntities){
            validate(entity);
        }
    }
    public void validate(ExtendedDataEntity extendedDataEntity){
        DynamicObject entity = extendedDataEntity.getDataEntity();
        // attenddays为A代表全部类型
        if ("A".equals(entity.getString("attenddays"))){
            String shiftConditionJson = entity.getString("shiftconditionjson_tag");
            // The operator check runs first and returns early, so a record gets at most one of the
            // two errors.
            if (HRStringUtils.isNotEmpty(shiftConditionJson) && shiftConditionJson.contains("is_or_isSub")){
                this.addErrorMessage(extendedDataEntity, ResManager.loadKDString("暂不支持“等于/...的下级”，请重新选择其他选项。",
                        "ExPushRulePlugin_6", "wtc-wtp-formplugin", new Object[0]));
                return;
            }

            // This line is also reached when the JSON string is empty, so the outcome then depends
            // on what validCondition reports.
            RuleValidateInfo result = RuleValidateUtil.validCondition(shiftConditionJson,false);
            if (!result.isSuccess()) {
                // All rule-engine messages are joined with the common language-dependent
                // separator. For example, messages "x" and "y" become the single error "x<sep>y".
                this.addErrorMessage(extendedDataEntity,String.join(WTCSymbolMultiLanguageUtil.getCommonSymbol(),result.getMsgList()));
            }
        }
    }
}
