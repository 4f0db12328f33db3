/*
 * Loads the overtime rule's header dates and the nested overtime-calculation entry and detail
 * fields for the operation, then registers OtRuleValidator.
 */
package kd.wtc.wtp.opplugin.web.overtime;

import java.util.Set;

import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.hr.hbp.common.util.guava.ImmutableSetUtil;
import kd.hr.hbp.opplugin.web.HRDataBaseOp;
import kd.wtc.wtp.opplugin.web.overtime.validate.OtRuleValidator;

/**
 * @description 加班规则
 */

public final class OtRuleOp extends HRDataBaseOp {

    /**
     * ImmutableSetUtil.of takes six leading values followed by an array of the rest, and the
     * combined values form one set. Prefixed keys address the overworkcalentry entry and its
     * overworkcaldetail sub-entry, while startdate, enddate and createtime are header fields.
     */
    private static final Set<String> NEED_LOAD_PROPERTYS = ImmutableSetUtil.of(
            "overworkcalentry.ottype",
            "overworkcalentry.overworkcaldetail",
            "overworkcaldetail.originalprj",
            "overworkcaldetail.originalcalprj",
            "overworkcaldetail.overtimesub",
            "overworkcaldetail.subprj",
            new String[]{
            "overworkcaldetail.bfroundingrule",
            "overworkcaldetail.resultprj",
            "overworkcaldetail.otcompenmode",
            "overworkcalentry.isempchoice",
            "overworkcalentry.otbaseset",
            "overworkcalentry.otchangeset",
            "overworkcalentry.datasource",
            "overworkcalentry.daterangecondition",
            "overworkcalentry.limitscope",
            "startdate",
            "enddate",
            "createtime"});

    @Override
    public void onPreparePropertys(PreparePropertysEventArgs e) {
        // All keys are added in one call, and the shared immutable set is only read, never
        // changed.
        e.getFieldKeys().addAll(NEED_LOAD_PROPERTYS);
    }


    @Override
    public void onAddValidators(AddValidatorsEventArgs evt) {
        evt.addValidator(new OtRuleValidator());
    }
}
