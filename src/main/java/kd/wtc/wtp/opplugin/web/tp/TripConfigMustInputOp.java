/*
 * Must-input check for trip parameter configuration: each of three switches (advance, late
 * advance, after) makes its own number and unit fields required. onPreparePropertys loads the
 * switches and their paired fields. The validator added in onAddValidators first runs the base
 * must-input checks, then gathers every missing key of an entity and reports them in one message
 * built by the enclosing class's getErrorMsg.
 */
package kd.wtc.wtp.opplugin.web.tp;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.wtc.wtbs.common.util.WTCCollections;
import kd.wtc.wtbs.common.util.third.collect.Lists;
import kd.wtc.wtp.opplugin.web.common.op.WtpMustInputOp;
import kd.wtc.wtp.opplugin.web.common.validator.WtpMustInputValidator;

/**
 * 出差参数配置-单据操作插件
 */
public final class TripConfigMustInputOp extends WtpMustInputOp {

    /**
     * 本插件适用必录校验工具，这里把需要使用到的系统字段一次加载完成
     *
     * @param args this parameter not be null
     */
    @Override
    public void onPreparePropertys(PreparePropertysEventArgs args) {
        super.onPreparePropertys(args);
        args.getFieldKeys().addAll(Lists
            .newArrayList("isadvanceapple", "advancenumber", "advanceunit", "islateadvanceapple",
                "lateadvancenumber", "lateadvanceunit", "isafterapple", "afternumber",
                "afterunit"));
    }

    /**
     * 添加校验器
     *
     * @param args 事件参数
     */
    @Override
    public void onAddValidators(AddValidatorsEventArgs args) {
        super.onAddValidators(args);
        args.addValidator(new WtpMustInputValidator() {

            @Override
            public void validate() {
                super.validate();
                ExtendedDataEntity[] dataEntities = this.getDataEntities();
                for (ExtendedDataEntity dataEntity : dataEntities) {
                    validate(dataEntity);
                }
            }

            private void validate(ExtendedDataEntity dataEntity) {
                DynamicObject dy = dataEntity.getDataEntity();

                // Collects the keys of missing fields across all three groups, so a single
                // combined error is raised instead of one per field.
                List<String> nullPropKey = Lists.newArrayListWithCapacity(16);
                boolean isAdvanceApple = dy.getBoolean("isadvanceapple");
                if (isAdvanceApple) {
                    // The number is only tested for null, so a zero value counts as entered.
                    Object advanceNumber = dy.get("advancenumber");
                    if (null == advanceNumber) {
                        nullPropKey.add("advancenumber");
                    }
                    // The unit is read as a string and counts as missing when empty.
                    String advanceUnit = dy.getString("advanceunit");
                    if (HRStringUtils.isEmpty(advanceUnit)) {
                        nullPropKey.add("advanceunit");
                    }
                }

                // Each group is checked on its own; a switch that is off skips its pair even when
                // those fields are blank.
                boolean isLateAdvanceApple = dy.getBoolean("islateadvanceapple");
                if (isLateAdvanceApple) {
                    Object lateAdvanceNumber = dy.get("lateadvancenumber");
                    if (null == lateAdvanceNumber) {
                        nullPropKey.add("lateadvancenumber");
                    }
                    String lateAdvanceUnit = dy.getString("lateadvanceunit");
                    if (HRStringUtils.isEmpty(lateAdvanceUnit)) {
                        nullPropKey.add("lateadvanceunit");
                    }
                }

                boolean isAfterApple = dy.getBoolean("isafterapple");
                if (isAfterApple) {
                    Object afterNumber = dy.get("afternumber");
                    if (null == afterNumber) {
                        nullPropKey.add("afternumber");
                    }
                    String afterUnit = dy.getString("afterunit");
                    if (HRStringUtils.isEmpty(afterUnit)) {
                        nullPropKey.add("afterunit");
                    }
                }

                // Example: isadvanceapple true with no number and an empty unit, and isafterapple
                // true with both filled, gives [advancenumber, advanceunit] and one error.
                if (WTCCollections.isNotEmpty(nullPropKey)) {
                    // The qualified this is needed because getErrorMsg belongs to the enclosing
                    // op, not to the anonymous validator.
                    addErrorMessage(dataEntity, TripConfigMustInputOp.this.getErrorMsg(dy, nullPropKey));
                }
            }
        });
    }
}
