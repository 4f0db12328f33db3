/*
 * Runs after the save transaction for rule records. When the operation's "modeltypeforwf" variable
 * is "base" and a non-empty "targetCondition" variable is present, it sends that condition to the
 * person filter service for each record and then writes the record again. The form id comes from
 * the first entity and is reused for every record in the batch.
 */
package kd.wtc.wtp.opplugin.web.attconfirm;

import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.bos.entity.plugin.args.EndOperationTransactionArgs;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.opplugin.web.HRDataBaseOp;
import kd.wtc.wtbs.business.personfilter.PersonFilterServiceImpl;
import kd.wtc.wtbs.common.util.WTCCollectionIndexUtil;
import kd.wtc.wtbs.common.util.WTCStringUtils;

public final class AttConfirmRuleOp extends HRDataBaseOp {

    @Override
    public void onPreparePropertys(PreparePropertysEventArgs args) {
        super.onPreparePropertys(args);
        args.getFieldKeys();
    }

    @Override
    public void endOperationTransaction(EndOperationTransactionArgs args) {
        super.endOperationTransaction(args);
        DynamicObject[] dyIds = args.getDataEntities();
        // The first entity only supplies the form id. An empty batch ends the method with nothing
        // written.
        DynamicObject dy = WTCCollectionIndexUtil.getEleFromArr(dyIds, 0).orElse(null);
        if (dyIds == null || dyIds.length == 0 || dy == null) {
            return;
        }
        Map<String, String> variables = getOption().getVariables();
        String formId = dy.getDataEntityType().getName();
        for (DynamicObject dynamicObject : dyIds) {
            // The condition is a single operation variable read inside the loop, so every record
            // in the batch gets the same condition string.
            String targetCondition = getOption().containsVariable("targetCondition") ?
                    getOption().getVariableValue("targetCondition") : null;
            if ("base".equals(variables.get("modeltypeforwf")) && WTCStringUtils.isNotEmpty(targetCondition)) {
                long id = dynamicObject.getLong("id");
                PersonFilterServiceImpl.getInstance().updateConfig(formId, targetCondition, id);
                // After the filter config is updated, the record is reloaded by id and saved
                // through updateOne. If no row matches the id, nothing is rewritten.
                HRBaseServiceHelper exPushHelper = new HRBaseServiceHelper(formId);
                QFilter qFilter = new QFilter("id", "=", id);
                DynamicObject configDyn = exPushHelper.loadDynamicObject(new QFilter[]{qFilter, qFilter});
                if (configDyn != null) {
                    exPushHelper.updateOne(configDyn);
                }
            }
        }
    }

}
