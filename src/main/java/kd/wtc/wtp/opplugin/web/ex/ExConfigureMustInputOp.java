/*
 * Adds a save-time must-input check for change configurations. It loads the change attribute,
 * period filter and deal-type fields, then registers a validator. The validator first runs the
 * inherited must-input checks. It then requires a period filter on each entity whose change
 * attribute is not one of the preset attributes. The enclosing op's getErrorMsg turns any missing
 * keys into a message.
 */
package kd.wtc.wtp.opplugin.web.ex;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.wtc.wtbs.business.util.WTCDynamicObjectUtils;
import kd.wtc.wtbs.common.predata.wtbd.PreDataExAttribute;
import kd.wtc.wtbs.common.util.third.collect.Lists;
import kd.wtc.wtp.opplugin.web.common.op.WtpMustInputOp;
import kd.wtc.wtp.opplugin.web.common.validator.WtpMustInputValidator;

/**
 * wtc-wtp
 * 异动配置必录项
 */
public final class ExConfigureMustInputOp extends WtpMustInputOp {
    private static final List<String> PROP_KEY = Lists.newArrayList(new String[]{"exattribute",
            "periodfilter", "dealtypeshow"});

    @Override
    public void onPreparePropertys(PreparePropertysEventArgs args) {
        super.onPreparePropertys(args);
        //把需要用到的字段添加到上下文中去
        List<String> fieldKeys = args.getFieldKeys();
        fieldKeys.addAll(PROP_KEY);
    }

    @Override
    public void onAddValidators(AddValidatorsEventArgs args) {
        super.onAddValidators(args);
        // An anonymous subclass is used so validation can reach getErrorMsg of the enclosing op.
        // Calling super.validate() keeps the standard must-input checks running before the extra
        // rule.
        args.addValidator(new WtpMustInputValidator() {
            @Override
            public void validate() {
                super.validate();
                for (ExtendedDataEntity entity : this.getDataEntities()) {
                    validate(entity);
                }
            }

            private void validate(ExtendedDataEntity entity) {
                //加载数据
                DynamicObject dy = entity.getDataEntity();
                //获取异动类型属性
                long exAttributeId = WTCDynamicObjectUtils.getBaseDataId(dy, "exattribute");
                // An empty change attribute (id 0) gets no extra check here.
                if (0 == exAttributeId) {
                    return;
                }
                List<String> propKey = new ArrayList<>(16);
                //异动类型不在预置集合中时校验期间过滤项是否为空
                if (!PreDataExAttribute.EX_ID_SET.contains(exAttributeId)) {
                    DynamicObject periodFilterDy = dy.getDynamicObject("periodfilter");
                    if (periodFilterDy == null) {
                        propKey.add("periodfilter");
                    }
                }
                //构造返回的错误信息
                String errorMsg = ExConfigureMustInputOp.this.getErrorMsg(dy, propKey);
                //判断是否有必录项
                if (HRStringUtils.isNotEmpty(errorMsg)) {
                    //需要验证的字段中有必录项没填写时，用指定错误信息返回
                    addErrorMessage(entity, errorMsg);
                }
            }
        });
    }
}
