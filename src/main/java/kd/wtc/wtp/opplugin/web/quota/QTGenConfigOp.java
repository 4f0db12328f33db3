/*
 * Operation plugin for quota configuration: it requests the quota type's gentype and the entry
 * fields, including the attitem reference and its name, then adds QTGenConfigValidator after the
 * validators of HRDataBaseOp.
 */
package kd.wtc.wtp.opplugin.web.quota;

import java.util.List;

import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.hr.hbp.opplugin.web.HRDataBaseOp;
import kd.wtc.wtp.opplugin.web.quota.validator.QTGenConfigValidator;

/**
 * <p>额度配置config插件
 */
public final class QTGenConfigOp extends HRDataBaseOp {

    @Override
    public void onPreparePropertys(PreparePropertysEventArgs args) {
        List<String> fieldKeys = args.getFieldKeys();
        //假期类别
        fieldKeys.add("qttype.gentype");
        //所有属性
        fieldKeys.add("entryentity.usableattitem");
        // Entry fields are written as the entry key entryentity, a dot, and the field key;
        // entryentity.attitem.name reaches one level further, into the name of the referenced
        // attitem.
        fieldKeys.add("entryentity.seq");
        fieldKeys.add("entryentity.enjoyattitem");
        fieldKeys.add("entryentity.resultattitem");
        fieldKeys.add("entryentity.maxattitem");
        fieldKeys.add("entryentity.conditionfilter");
        fieldKeys.add("entryentity.attitem");
        fieldKeys.add("entryentity.attitem.name");
    }

    @Override
    public void onAddValidators(AddValidatorsEventArgs args) {
        super.onAddValidators(args);
        args.addValidator(new QTGenConfigValidator());
    }
}
