/*
 * Checks that the required entry tables of a rule record are filled in, and drops the
 * abnormal-type entries when they are not in use. The onlyexsupple flag requires at least one
 * extypeentry row. Leaving reasonnotmust unset requires at least one entryentity row. Each failed
 * check adds its own message, so one record can collect two errors. Before the transaction, any
 * record with onlyexsupple off has its extypeentry set to null.
 */
package kd.wtc.wtp.opplugin.web.supple;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.bos.entity.plugin.args.BeforeOperationArgs;
import kd.bos.entity.validate.AbstractValidator;
import kd.bos.orm.util.CollectionUtils;
import kd.hr.hbp.opplugin.web.HRDataBaseOp;
import kd.wtc.wtp.constants.supple.SuppleKDString;

public final class SuppleRuleOp extends HRDataBaseOp {

    @Override
    public void onPreparePropertys(PreparePropertysEventArgs e) {
        super.onPreparePropertys(e);
        List<String> fieldKeys = e.getFieldKeys();
        fieldKeys.add("onlyexsupple");
        fieldKeys.add("reasonnotmust");
    }

    @Override
    public void onAddValidators(final AddValidatorsEventArgs agrs){
        // The base class validators are registered first, and this one is appended after them.
        super.onAddValidators(agrs);
        agrs.addValidator(new AbstractValidator() {
            @Override
            public void validate() {
                ExtendedDataEntity[] dataEntities = this.getDataEntities();
                doValidate(dataEntities);
            }

            /**
             * 执行校验
             * @param dataEntities 单据数据包
             */
            private void doValidate(ExtendedDataEntity[] dataEntities) {
                for (ExtendedDataEntity extendedDataEntity : dataEntities) {
                    // 校验补卡异常类型分录
                    DynamicObject dataEntity = extendedDataEntity.getDataEntity();
                    // When this flag is false, the extypeentry check is skipped entirely, since
                    // the transaction step clears those rows anyway.
                    boolean onlyExSupple = dataEntity.getBoolean("onlyexsupple");
                    if (onlyExSupple){
                        DynamicObjectCollection exTypeEntryColl = dataEntity.getDynamicObjectCollection("extypeentry");
                        // A null collection and an empty collection are both treated as having no
                        // rows.
                        if (CollectionUtils.isEmpty(exTypeEntryColl)) {
                            addErrorMessage(extendedDataEntity, SuppleKDString.abnEntryMustOne());
                        }
                    }
                    // 校验补卡事由分录
                    boolean reasonNotMust = dataEntity.getBoolean("reasonnotmust");
                    // The condition is reversed here: reasons are required when reasonnotmust is
                    // false, so a record with the flag unset and no entryentity rows fails.
                    if (!reasonNotMust){
                        DynamicObjectCollection reasonPolicyEntryColl = dataEntity.getDynamicObjectCollection("entryentity");
                        if (CollectionUtils.isEmpty(reasonPolicyEntryColl)) {
                            addErrorMessage(extendedDataEntity, SuppleKDString.mustOne());
                        }
                    }
                }
            }
        });
    }

    @Override
    public void beforeExecuteOperationTransaction(BeforeOperationArgs args) {
        // The base class step runs before the entries are cleared.
        super.beforeExecuteOperationTransaction(args);
        DynamicObject[] dataEntities = args.getDataEntities();
        for (DynamicObject dynamicObject : dataEntities) {
            boolean onlyExSupple = dynamicObject.getBoolean("onlyexsupple");
            if (!onlyExSupple){
            	/*未选中补卡异常类型时，如果有补卡异常类型分录，则需清除数据后保存*/
                dynamicObject.set("extypeentry", null);
            }
        }
    }
}
