/*
 * Must-input check for the trip change type setting: when the type-change flag is on, at least one
 * allowed travel type must be entered and every row must name a travel type. onPreparePropertys
 * loads the flag, the collection and the row field, so the anonymous validator added in
 * onAddValidators can read them after the base WtpMustInputValidator checks run.
 */
package kd.wtc.wtp.opplugin.web.tp;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.wtc.wtbs.common.util.WTCCollections;
import kd.wtc.wtbs.common.util.third.collect.Lists;
import kd.wtc.wtp.opplugin.web.common.op.WtpMustInputOp;
import kd.wtc.wtp.opplugin.web.common.validator.WtpMustInputValidator;

/**
 * 出差变更类型设置-单据操作插件
 */
public final class TripChangeSetMustInputOp extends WtpMustInputOp {

    /**
     * 本插件适用必录校验工具，这里把需要使用到的系统字段一次加载完成
     *
     * @param args this parameter not be null
     */
    @Override
    public void onPreparePropertys(PreparePropertysEventArgs args) {
        super.onPreparePropertys(args);
        List<String> fieldKeys = args.getFieldKeys();
        // All three keys are read by the validator below: the flag, the traveltypes collection and
        // each row's traveltype.
        fieldKeys.addAll(Lists.newArrayList("istypechange", "traveltypes", "traveltype"));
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
            // The localized message is resolved once per validator instance and shared by both
            // failure cases, so the user sees the same text whether the list is empty or a row is
            // blank.
            final String errorMsg = ResManager
                .loadKDString("请按要求填写“可变更类型”。", "TripChangeSetMustInputOp_01", "wtc-wtp-opplugin",
                    new Object[0]);

            @Override
            public void validate() {
                // The base must-input checks run first, then this class's extra rule for each
                // entity.
                super.validate();
                ExtendedDataEntity[] dataEntities = this.getDataEntities();
                for (ExtendedDataEntity dataEntity : dataEntities) {
                    validate(dataEntity);
                }
            }

            private void validate(final ExtendedDataEntity dataEntity) {
                DynamicObject dy = dataEntity.getDataEntity();
                boolean isTypeChange = dy.getBoolean("istypechange");
                // When the flag is false nothing here is checked, so both an empty and a filled
                // travel-type list pass.
                if (isTypeChange) {
                    DynamicObjectCollection travelTypesColl = dy.getDynamicObjectCollection("traveltypes");
                    if (WTCCollections.isEmpty(travelTypesColl)) {
                        addErrorMessage(dataEntity, errorMsg);
                    } else {
                        // Example: rows whose traveltype values are [a type, null] raise the
                        // error; the two branches exclude each other, so at most one message is
                        // added per entity.
                        boolean anyMatch = travelTypesColl.stream()
                            .anyMatch(item -> item.getDynamicObject("traveltype") == null);
                        if (anyMatch) {
                            addErrorMessage(dataEntity, errorMsg);
                        }
                    }
                }
            }
        });
    }
}
