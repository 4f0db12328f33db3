package kd.wtc.wtp.opplugin.web.supple;

import java.util.List;
import java.util.Locale;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.clr.DataEntityPropertyCollection;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.bos.entity.plugin.args.BeforeOperationArgs;
import kd.bos.entity.validate.AbstractValidator;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.opplugin.web.HRDataBaseOp;
import kd.wtc.wtp.constants.supple.SuppleKDString;

/**
 * @desc 补卡时限规则
 */
public final class SuppleTimeLimitOp extends HRDataBaseOp {

    @Override
    public void onPreparePropertys(PreparePropertysEventArgs e) {
        super.onPreparePropertys(e);
        List<String> fieldKeys = e.getFieldKeys();
        fieldKeys.add("timescope");
        fieldKeys.add("advdaysco");
        fieldKeys.add("daytype");
    }

    @Override
    public void onAddValidators(final AddValidatorsEventArgs e) {
        super.onAddValidators(e);
        e.addValidator(new AbstractValidator() {
            @Override
            public void validate() {
                //提前补卡时 daytype不能为空
                doValidate();
            }

            // Reads every record's timescope and daytype, and reports each record where the
            // timescope is "F" but daytype is blank.
            private void doValidate() {
                // The message is used as a String.format template, with the field's display name
                // as its only argument.
                String errorMsg = SuppleKDString.mustInput();
                ExtendedDataEntity[] dataEntities = this.getDataEntities();
                // A null or empty batch skips the check; otherwise the property metadata is read
                // once from the first record and reused for all of them.
                if (dataEntities != null && dataEntities.length > 0) {
                    DataEntityPropertyCollection properties = dataEntities[0].getDataEntity().getDataEntityType().getProperties();
                    for (ExtendedDataEntity dataEntity : dataEntities) {
                        DynamicObject dynamicObject = dataEntity.getDataEntity();
                        String timeScope = dynamicObject.getString("timescope");
                        // Only timescope "F" requires daytype; any other value, null included,
                        // passes here because the transaction step fills in a default.
                        if ("F".equals(timeScope)) {
                            String dayType = dynamicObject.getString("daytype");
                            if (HRStringUtils.isEmpty(dayType)) {
                                addDataEntityErrorMsg(properties, "daytype", dataEntity, errorMsg);
                            }
                        }
                    }
                }
            }

            private void addDataEntityErrorMsg(DataEntityPropertyCollection dataEntityProperties, String propKey,
                                               ExtendedDataEntity extendedDataEntity, String errorMsg) {
                // The property is looked up by key so the error can show the field's localized
                // display name instead of the raw key "daytype".
                IDataEntityProperty countRangeProp = dataEntityProperties.get(propKey);
                this.addErrorMessage(extendedDataEntity, String.format(Locale.ROOT, errorMsg, countRangeProp.getDisplayName().getLocaleValue()));
            }
        });
    }

    @Override
    public void beforeExecuteOperationTransaction(BeforeOperationArgs args) {
        super.beforeExecuteOperationTransaction(args);
        DynamicObject[] dataEntities = args.getDataEntities();
        for (DynamicObject dataEntity : dataEntities) {
            // The records that are not "F" are the same ones the validator exempts, so after this
            // step every saved record has a daytype: either one the user entered or "A".
            String timeScope = dataEntity.getString("timescope");
            if (!"F".equals(timeScope)) {
                /*不提前补卡时，将提前天数设为0*/
                dataEntity.set("advdaysco", 0);
                /*不提前补卡时，将提前天数类型赋默认值*/
                dataEntity.set("daytype", "A");
            }
        }
    }
}
