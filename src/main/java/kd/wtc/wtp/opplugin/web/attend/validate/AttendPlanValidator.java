package kd.wtc.wtp.opplugin.web.attend.validate;

import java.util.Date;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.hr.hbp.opplugin.validator.HRDataBaseValidator;

/**
 * 考勤方案提交校验：规则设置方式不为"2"（按规则引擎）时必须选择考勤规则，
 * 且考勤规则的最早生效日期应早于或等于方案的最早生效日期
 */
public class AttendPlanValidator extends HRDataBaseValidator {

    @Override
    public void validate() {
        for (ExtendedDataEntity dataEntity : getDataEntities()) {
            DynamicObject planDy = dataEntity.getDataEntity();
            if ("2".equals(planDy.getString("setruleway"))) {
                continue;
            }
            DynamicObject ruleDy = planDy.getDynamicObject("attdencerule");
            if (ruleDy == null) {
                addErrorMessage(dataEntity, ResManager.loadKDString("请选择考勤规则。", "AttendPlanValidator_0", "wtc-wtp-opplugin"));
                continue;
            }
            Date ruleFirstBsed = ruleDy.getDate("firstbsed");
            Date planFirstBsed = planDy.getDate("firstbsed");
            if (ruleFirstBsed != null && planFirstBsed != null && ruleFirstBsed.after(planFirstBsed)) {
                addErrorMessage(dataEntity, ResManager.loadKDString("考勤规则“{0}”的最早生效日期应早于或等于当前数据的最早生效日期。",
                        "AttendPlanValidator_1", "wtc-wtp-opplugin", ruleDy.get("name")));
            }
        }
    }
}
