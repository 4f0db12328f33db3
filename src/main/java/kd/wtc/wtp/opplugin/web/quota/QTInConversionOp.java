/*
 * Operation plugin for automatic conversion into a holiday category: it requests the conversion
 * method, type and factor, the begin time, end time and seq of each qtinconverentry row, and
 * proportion, then registers QTInConversionValidator after the base validators.
 */
package kd.wtc.wtp.opplugin.web.quota;

import java.util.List;

import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.hr.hbp.opplugin.web.HRDataBaseOp;
import kd.wtc.wtbs.common.util.WTCStringUtils;
import kd.wtc.wtp.constants.quota.QTInConversionConstants;
import kd.wtc.wtp.opplugin.web.quota.validator.QTInConversionValidator;

/**
 * <p>假期类别自动转入config插件
 *
 */
public final class QTInConversionOp extends HRDataBaseOp implements QTInConversionConstants {

    @Override
    public void onPreparePropertys(PreparePropertysEventArgs args) {
        List<String> fieldKeys = args.getFieldKeys();
        fieldKeys.add("convermethod");
        fieldKeys.add("convertype");
        fieldKeys.add("converfator");
        // The entry field keys are built by WTCStringUtils.joinOnDot from the entry key
        // qtinconverentry and each field key, while the header fields and proportion are plain
        // keys.
        fieldKeys.add(WTCStringUtils.joinOnDot(new String[]{"qtinconverentry", "begintime"}));
        fieldKeys.add(WTCStringUtils.joinOnDot(new String[]{"qtinconverentry", "endtime"}));
        fieldKeys.add(WTCStringUtils.joinOnDot(new String[]{"qtinconverentry", "seq"}));
        fieldKeys.add("proportion");
    }

    @Override
    public void onAddValidators(AddValidatorsEventArgs args) {
        // The base class's validators run first; the conversion validator is appended after them.
        super.onAddValidators(args);
        args.addValidator(new QTInConversionValidator());
    }

}
