/*
 * Operation plugin for the time-cut bill: it makes the time-cut entry rows and their before-day,
 * day and after-day conditions load, then registers TimeCutValidate to check them.
 */
package kd.wtc.wtp.opplugin.web.timecut;

import java.util.Set;

import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.hr.hbp.common.util.guava.ImmutableSetUtil;
import kd.hr.hbp.opplugin.web.HRDataBaseOp;
import kd.wtc.wtp.opplugin.web.validate.TimeCutValidate;

/**
 * description: 时间切分-单据操作插件
 */
public final class TimeCutEditOp extends HRDataBaseOp {

    private static final Set<String> NEED_LOAD_PROPERTYS = ImmutableSetUtil.of("timecutentry",
        "timecutentry.beforedaycond","timecutentry.daycond",
        "timecutentry.afterdaycond");

    /**
     * Called when preparing properties.
     * @param e - The PreparePropertysEventArgs instance.
     */
    @Override
    public void onPreparePropertys(PreparePropertysEventArgs e) {
        // Neither handler calls the superclass, so from this class only these four keys load and
        // only TimeCutValidate is registered.
        e.getFieldKeys().addAll(NEED_LOAD_PROPERTYS);
    }

    /**
     * 添加标准校验器
     *
     * @param evt 事件参数
     */
    @Override
    public void onAddValidators(AddValidatorsEventArgs evt) {
        evt.addValidator(new TimeCutValidate());
    }
}
