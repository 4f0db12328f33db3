/*
 * Save validator for formula settings, registered by FormulaSetOp. The formula expression
 * (uniquecodeexp) must be filled in. When an attendance item is set, the dependent calculation
 * items, including those used in functions, may not contain the item's own code
 * FM$B$wtbd_attitem$<id>.
 */
package kd.wtc.wtp.opplugin.web.formula.validate;

import java.util.Arrays;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.validate.AbstractValidator;
import kd.wtc.wtbs.common.util.WTCStringUtils;

/**
 * 公式设置保存校验：公式必填；公式不能依赖自身的考勤项目（FM$B$wtbd_attitem$id）
 */
public class FormulaSetValidator extends AbstractValidator {

    @Override
    public void validate() {
        for (ExtendedDataEntity dataEntity : getDataEntities()) {
            DynamicObject setDy = dataEntity.getDataEntity();
            if (WTCStringUtils.isEmpty(setDy.getString("uniquecodeexp"))) {
                addErrorMessage(dataEntity, ResManager.loadKDString("请填写公式。", "FormulaSetValidator_0", "wtc-wtp-opplugin"));
                continue;
            }
            DynamicObject attItemDy = setDy.getDynamicObject("attitem");
            if (attItemDy == null) {
                continue;
            }
            String ownCode = "FM$B$wtbd_attitem$" + attItemDy.getLong("id");
            String dependent = setDy.getString("dependentcalitem") + "," + setDy.getString("dependentcalitemforfunc");
            if (Arrays.stream(dependent.split(",")).anyMatch(code -> ownCode.equals(code.trim()))) {
                addErrorMessage(dataEntity, ResManager.loadKDString("公式不能引用自身的考勤项目“{0}”，请修改。",
                        "FormulaSetValidator_1", "wtc-wtp-opplugin", attItemDy.get("name")));
            }
        }
    }
}
