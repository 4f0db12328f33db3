/*
 * Operation plugin for the carry-down configuration of a holiday category. It asks for the
 * carry-down mode, duration, delay and limit fields, plus dpmode and dpexpiremode, to be loaded,
 * then registers QTCarryDownValidator for the operation.
 */
package kd.wtc.wtp.opplugin.web.quota;

import java.util.List;

import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.hr.hbp.opplugin.web.HRDataBaseOp;
import kd.wtc.wtp.opplugin.web.quota.validator.QTCarryDownValidator;

/**
 * <p>假期类别结转config插件
 */
public final class QTCarryDownOp extends HRDataBaseOp {

    @Override
    public void onPreparePropertys(PreparePropertysEventArgs args) {
        // The keys appended to this list name the fields loaded with the data entities for this
        // operation.
        List<String> fieldKeys = args.getFieldKeys();
        //转移模式
        fieldKeys.add("cdmode");
        //统计期限
        fieldKeys.add("departduration");
        fieldKeys.add("slmentattitem");
        //统计期限有效
        fieldKeys.add("pastduration");
        //结转起点时点
        fieldKeys.add("cdpastduration");
        //结转终点时点
        fieldKeys.add("cdduration");
        //分发有效期终点延迟
        fieldKeys.add("dpvdelay");
        //分发有效期终点延迟(天)
        fieldKeys.add("dpvdelayvalue");
        //结转起点延迟
        fieldKeys.add("cdsdelay");
        //结转起点延迟(天)
        fieldKeys.add("cdsdelayvalue");
        //结转终点延迟
        fieldKeys.add("cdedelay");
        //结转终点延迟(天)
        fieldKeys.add("cdedelayvalue");
        //结转额度上限
        fieldKeys.add("cdvalue");
        //转移有效期终点延迟
        fieldKeys.add("cdvdelay");
        //转移有效期终点延迟(天)
        fieldKeys.add("cdvdelayvalue");
        //分发模式
        fieldKeys.add("dpmode");
        //有效期点式
        fieldKeys.add("dpexpiremode");
    }

    @Override
    public void onAddValidators(AddValidatorsEventArgs args) {
        // The base class's validators are added first, and the carry-down validator after them.
        super.onAddValidators(args);
        args.addValidator(new QTCarryDownValidator());
    }
}
