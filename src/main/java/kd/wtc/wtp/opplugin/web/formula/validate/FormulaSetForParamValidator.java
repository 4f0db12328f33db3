/*
 * Save validator for formula settings, registered by FormulaSetOp. It reads the comma-separated
 * codes in the dependent calculation-item, custom-item and function-item fields. For each code of
 * the form FM$B$<entity>$...$<numeric id> it loads that record from the named entity and adds an
 * error when the referenced parameter no longer exists; codes of any other form are skipped.
 */
package kd.wtc.wtp.opplugin.web.formula.validate;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.validate.AbstractValidator;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.wtc.wtbs.common.util.WTCStringUtils;

/**
 * 公式设置保存校验：公式依赖的参数（编码 FM$B$实体$...$id）必须存在
 */
public class FormulaSetForParamValidator extends AbstractValidator {

    private static final String[] DEPENDENT_FIELDS = {"dependentcalitem", "dependentcustitem", "dependentcalitemforfunc"};

    @Override
    public void validate() {
        for (ExtendedDataEntity dataEntity : getDataEntities()) {
            DynamicObject setDy = dataEntity.getDataEntity();
            for (String field : DEPENDENT_FIELDS) {
                String codes = setDy.getString(field);
                if (WTCStringUtils.isEmpty(codes)) {
                    continue;
                }
                for (String code : codes.split(",")) {
                    String[] parts = code.trim().split("\\$");
                    String id = parts[parts.length - 1];
                    if (parts.length < 4 || !"FM".equals(parts[0]) || !"B".equals(parts[1]) || !id.matches("\\d+")) {
                        continue;
                    }
                    if (new HRBaseServiceHelper(parts[2]).loadSingle(Long.valueOf(id)) == null) {
                        addErrorMessage(dataEntity, ResManager.loadKDString("公式引用的参数“{0}”不存在或已删除，请修改。",
                                "FormulaSetForParamValidator_0", "wtc-wtp-opplugin", code.trim()));
                    }
                }
            }
        }
    }
}
