/*
 * Prepares overtime compensatory-leave settings for storage. It loads the subtype, counts, hour
 * thresholds and entry time-range fields and registers OtSubValidator. Inside the transaction's
 * pre-step it then sets empty count and hour fields to zero.
 */
package kd.wtc.wtp.opplugin.web.overtime;

import java.math.BigDecimal;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.bos.entity.plugin.args.BeforeOperationArgs;
import kd.hr.hbp.opplugin.web.HRDataBaseOp;
import kd.wtc.wtp.opplugin.web.overtime.validate.OtSubValidator;

/**
 * 加班补休操作服务插件类
 */

public final class OtSubOp extends HRDataBaseOp {

    @Override
    public void onPreparePropertys(PreparePropertysEventArgs e) {
        super.onPreparePropertys(e);
        e.getFieldKeys().add("subtype");
        e.getFieldKeys().add("fixtimes");
        e.getFieldKeys().add("destimes");
        e.getFieldKeys().add("selectsub");
        e.getFieldKeys().add("satisfyhours");
        e.getFieldKeys().add("deducthours");
        // The entryentity prefix loads the start and end times of each entry row together with the
        // header fields.
        e.getFieldKeys().add("entryentity.starttime");
        e.getFieldKeys().add("entryentity.endtime");
    }

    @Override
    public void onAddValidators(AddValidatorsEventArgs evt) {
        evt.addValidator(new OtSubValidator());
    }

    /**
     * 保存之前把为空的数值字段初始化为0
     * @param e before OperationArgs
     */
    @Override
    public void beforeExecuteOperationTransaction(BeforeOperationArgs e) {
        // The base class's pre-transaction logic runs before the null values are replaced.
        super.beforeExecuteOperationTransaction(e);
        for (DynamicObject dataEntity : e.getDataEntities()) {
            // All four values are read first, and each null one is then set to zero. For example,
            // fixtimes 1.5 with deducthours empty is stored as fixtimes 1.5 with deducthours 0,
            // while fields that already hold numbers keep them.
            BigDecimal fixtimes = dataEntity.getBigDecimal("fixtimes");
            BigDecimal destimes = dataEntity.getBigDecimal("destimes");
            BigDecimal satisfyhours = dataEntity.getBigDecimal("satisfyhours");
            BigDecimal deducthours = dataEntity.getBigDecimal("deducthours");
            if (fixtimes==null){
                dataEntity.set("fixtimes",0L);
            }
            if (destimes==null){
                dataEntity.set("destimes",0L);
            }
            if (satisfyhours==null){
                dataEntity.set("satisfyhours",0L);
            }
            if (deducthours==null){
                dataEntity.set("deducthours",0L);
            }
        }
    }
}
