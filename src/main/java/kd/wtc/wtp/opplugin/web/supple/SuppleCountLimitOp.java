/*
 * Prepares, validates and normalizes count-limit records before they are saved. The field keys
 * loaded here are the ones that SuppleCountLimitValidator and the transaction step read or reset.
 * At the start of the transaction, limittype decides which set of fields survives. Type "A" keeps
 * the header-level count fields and drops the entry rows. Type "B" keeps the per-row entries and
 * resets the header fields. In both cases, any over-limit count and its attendance item are
 * blanked whenever the matching allow flag is not "1".
 */
package kd.wtc.wtp.opplugin.web.supple;

import java.util.Arrays;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.bos.entity.plugin.args.BeginOperationTransactionArgs;
import kd.hr.hbp.opplugin.web.HRDataBaseOp;
import kd.wtc.wtp.opplugin.web.supple.validate.SuppleCountLimitValidator;

/**
 * @Description 补卡统计规则
 */
public final class SuppleCountLimitOp extends HRDataBaseOp {

    private static final String LIMITTYPE = "limittype";
    @Override
    public void onPreparePropertys(PreparePropertysEventArgs e) {
        super.onPreparePropertys(e);
        // The same list object is extended in place, so these keys are added on top of whatever
        // the base class put there.
        List<String> fieldKeys = e.getFieldKeys();
        fieldKeys.add(LIMITTYPE);
        fieldKeys.add("countsco");
        fieldKeys.add("count");
        fieldKeys.add("allowabove");
        fieldKeys.add("abovecount");
        fieldKeys.add("attitem");
        fieldKeys.add("aboveattitem");
        fieldKeys.add("reason");
        fieldKeys.add("enticountsco");
        fieldKeys.add("enticount");
        fieldKeys.add("entiallowabove");
        fieldKeys.add("entiaboveattitem");
    }

    @Override
    public void onAddValidators(final AddValidatorsEventArgs e) {
        e.addValidator(new SuppleCountLimitValidator());
    }

    @Override
    public void beginOperationTransaction(BeginOperationTransactionArgs e) {
        Arrays.asList(e.getDataEntities()).forEach(dataEntity -> {
            String limitType = dataEntity.getString(LIMITTYPE);
            // Type "A" works from header values only, so the entry rows are dropped wholesale
            // rather than kept alongside conflicting data.
            if ("A".equals(limitType)) {
                dataEntity.set("entryentity", null);
                boolean isAllowAbove = isAllowAbove(dataEntity, "allowabove");
                if (!isAllowAbove) {
                    // With allowabove not "1" (for example "0" or null), abovecount becomes 0 and
                    // aboveattitem becomes null, so no stale over-limit setting is saved.
                    dataEntity.set("abovecount", 0);
                    dataEntity.set("aboveattitem", null);
                }
            } else if ("B".equals(limitType)) {
                dataEntity.set("countsco", null);
                dataEntity.set("count", 0);
                dataEntity.set("countbak", null);
                dataEntity.set("attitem", null);
                // The string "0" follows the same "1"/"0" convention that isAllowAbove reads back,
                // so the header then reads as not allowed.
                dataEntity.set("allowabove", "0");
                dataEntity.set("abovecount", 0);
                dataEntity.set("aboveattitem", null);
                DynamicObjectCollection dynamicObjectCollection = dataEntity.getDynamicObjectCollection("entryentity");
                // Each row is checked on its own: a row whose entiallowabove is not "1" loses its
                // entiabovecount and entiaboveattitem, while the other rows keep theirs. Any
                // limittype other than "A" or "B" leaves the record untouched.
                for (DynamicObject dyn : dynamicObjectCollection) {
                    boolean isAllowAboveByReason = isAllowAbove(dyn, "entiallowabove");
                    if (!isAllowAboveByReason) {
                        dyn.set("entiabovecount", 0);
                        dyn.set("entiaboveattitem", null);
                    }
                }
            }
        });
    }

    /**
     * 是否允许超出补卡次数
     * @param dyn 补卡统计对象
     * @param propKey 是否允许超出补卡次数字段key
     */
    private boolean isAllowAbove(DynamicObject dyn, String propKey) {
        // Only the exact string "1" counts as allowed; null, empty or any other value gives false.
        String isAllowAbove = dyn.getString(propKey);
        return "1".equals(isAllowAbove);
    }
}
