/*
 * Checks overtime base settings. Each control that is switched on (advance, maximum advance,
 * after the fact, apply span) needs its values filled, since the save step turns an empty number
 * into zero. The date-range condition may hold at most 4000 characters.
 */
package kd.wtc.wtp.opplugin.web.overtime.validate;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.opplugin.validator.HRDataBaseValidator;

/**
 * 加班基础设置校验器
 */
public class OtBaseSetValidator extends HRDataBaseValidator {

    /**
     * The limit counts characters and matches the [0,4000] range given in the error message.
     */
    private static final int MAX_RANGE_LENGTH = 4000;

    @Override
    public void validate() {
        for (ExtendedDataEntity dataEntity : getDataEntities()) {
            DynamicObject dy = dataEntity.getDataEntity();
            // Each of the three controls passes its switch, unit key, number key and localized
            // name to checkControl, so they share one rule and one message.
            checkControl(dataEntity, dy.getBoolean("isadvancecrl"), dy, "advanceunit", "advancenum",
                    ResManager.loadKDString("提前申请控制", "OtBaseSetValidator_0", "wtc-wtp-opplugin"));
            checkControl(dataEntity, dy.getBoolean("ismaxadvancecrl"), dy, "maxadvanceunit", "maxadvancenum",
                    ResManager.loadKDString("最大提前申请控制", "OtBaseSetValidator_1", "wtc-wtp-opplugin"));
            checkControl(dataEntity, dy.getBoolean("isaftercrl"), dy, "afterunit", "afternum",
                    ResManager.loadKDString("事后申请控制", "OtBaseSetValidator_2", "wtc-wtp-opplugin"));
            // Apply span has only one text field, so it is checked here and not through
            // checkControl.
            if (dy.getBoolean("isapplyspan") && HRStringUtils.isEmpty(dy.getString("applyspan"))) {
                // The same resource key as in checkControl, filled with this control's name.
                addErrorMessage(dataEntity, ResManager.loadKDString("开启“{0}”时，请填写完整。", "OtBaseSetValidator_3", "wtc-wtp-opplugin",
                        ResManager.loadKDString("申请跨度控制", "OtBaseSetValidator_4", "wtc-wtp-opplugin")));
            }
            // A null range is skipped; 4000 characters pass and 4001 fail.
            String range = dy.getString("daterangecondition");
            if (range != null && range.length() > MAX_RANGE_LENGTH) {
                addErrorMessage(dataEntity, ResManager.loadKDString("字段“日期范围”输入长度超出限定范围，限定范围为[0,4000]。",
                        "OtBaseSetValidator_5", "wtc-wtp-opplugin"));
            }
        }
    }

    // 控制开启时单位与数值必填
    private void checkControl(ExtendedDataEntity dataEntity, boolean on, DynamicObject dy, String unitKey, String numKey, String name) {
        // A control that is switched off is never checked, whatever its values; when it is on, a
        // blank unit or a null number fails it.
        if (on && (HRStringUtils.isEmpty(dy.getString(unitKey)) || dy.get(numKey) == null)) {
            // At most one message per control, even when both the unit and the number are missing.
            addErrorMessage(dataEntity, ResManager.loadKDString("开启“{0}”时，请填写完整。", "OtBaseSetValidator_3", "wtc-wtp-opplugin", name));
        }
    }
}
