/*
 * Operation plugin for quota usage rules: it requests the freeze flag, the usable-from duration,
 * and the start and end delay fields with their day counts, then registers QTUseConfigValidator
 * after the base validators.
 */
package kd.wtc.wtp.opplugin.web.quota;

import java.util.List;

import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.hr.hbp.opplugin.web.HRDataBaseOp;
import kd.wtc.wtp.opplugin.web.quota.validator.QTUseConfigValidator;

/**
 * <p>概要说明：使用规则config插件
 *
 */
public final class QTUseConfigOp extends HRDataBaseOp {

    @Override
    public void onPreparePropertys(PreparePropertysEventArgs args) {
        List<String> fieldKeys = args.getFieldKeys();
        //包含冻结期
        fieldKeys.add("freeze");
        //可开始使用时间
        fieldKeys.add("useduration");
        //使用时间起点延迟
        fieldKeys.add("sdelay");
        //使用时间起点延迟(天)
        fieldKeys.add("startdelay");
        //使用时间终点延迟
        fieldKeys.add("edelay");
        //使用时间终点延迟(天)
        fieldKeys.add("enddelay");

    }

    @Override
    public void onAddValidators(AddValidatorsEventArgs args) {
        // The base class's validators are added before the usage-rule validator.
        super.onAddValidators(args);
        args.addValidator(new QTUseConfigValidator());
    }
}
