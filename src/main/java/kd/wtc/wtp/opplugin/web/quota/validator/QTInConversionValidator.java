/*
 * Validates automatic quota conversion settings on save. By factor or by proportion, that value
 * must be above 0. Converting by period needs at least one period row, each row must start before
 * it ends, and no two valid rows may overlap; rows that only touch do not overlap.
 */
package kd.wtc.wtp.opplugin.web.quota.validator;

import java.math.BigDecimal;
import java.util.Date;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.hr.hbp.opplugin.validator.HRDataBaseValidator;
import kd.wtc.wtbs.common.util.WTCCollections;
import kd.wtc.wtp.constants.quota.QTInConversionConstants;

/**
 * &#064;description  假期类别自动转入校验：按转入方式校验系数或比例大于0；按时段转入时，
 * 时段分录至少一行，每行开始时间早于结束时间，且各行时段不能重叠
 */
public class QTInConversionValidator extends HRDataBaseValidator implements QTInConversionConstants {

    /**
     * Each record gets the number check for its conversion method and then, separately, the period
     * check, with no early exit between them. One record can therefore collect messages from both
     * checks.
     */
    @Override
    public void validate() {
        for (ExtendedDataEntity dataEntity : this.getDataEntities()) {
            DynamicObject dy = dataEntity.getDataEntity();
            String converMethod = dy.getString(CONVER_METHOD);
            // A method that matches neither constant, including a null one, skips the number check
            // entirely. The period check below still runs.
            if (CONVER_METHOD_FACTOR.equals(converMethod)) {
                validateNumberFieldGT0(dataEntity, dy, CONVER_FATOR);
            } else if (CONVER_METHOD_PROPORTION.equals(converMethod)) {
                validateNumberFieldGT0(dataEntity, dy, PROPORTION);
            }
            // This branch depends only on the conversion type, not on the method chosen above.
            if (CONVER_TYPE_PERIOD.equals(dy.getString(CONVER_TYPE))) {
                validatePeriodEntry(dataEntity, dy.getDynamicObjectCollection(ENTRY));
            }
        }
    }

    /**
     * A null value counts as not positive. compareTo ignores scale, so 0.00 equals ZERO and fails,
     * as does -1, while 0.01 passes.
     */
    private void validateNumberFieldGT0(ExtendedDataEntity dataEntity, DynamicObject dy, String numberField) {
        BigDecimal value = dy.getBigDecimal(numberField);
        if (value == null || BigDecimal.ZERO.compareTo(value) >= 0) {
            IDataEntityProperty field = dy.getDataEntityType().getProperties().get(numberField);
            // If the entity type has no property under that key, the raw key is used so the
            // message still names the field.
            String fieldName = field == null ? numberField : field.getDisplayName().getLocaleValue();
            addErrorMessage(dataEntity, ResManager.loadKDString("“{0}”需大于0。",
                    "QTInConversionValidator_0", "wtc-wtp-opplugin", fieldName));
        }
    }

    /**
     * With no rows there is nothing to compare, so one message is added and the row checks are
     * skipped.
     */
    private void validatePeriodEntry(ExtendedDataEntity dataEntity, DynamicObjectCollection entries) {
        if (WTCCollections.isEmpty(entries)) {
            addErrorMessage(dataEntity, ResManager.loadKDString("按时段转入时，请至少添加一行转入时段。",
                    "QTInConversionValidator_1", "wtc-wtp-opplugin"));
            return;
        }
        for (int i = 0; i < entries.size(); i++) {
            DynamicObject entry = entries.get(i);
            Date begin = entry.getDate(BEGIN_TIME);
            Date end = entry.getDate(END_TIME);
            // A missing date fails, and so do equal dates, e.g. begin 09:00 and end 09:00. The
            // continue keeps an invalid row out of the overlap comparison.
            if (begin == null || end == null || !begin.before(end)) {
                addErrorMessage(dataEntity, ResManager.loadKDString("转入时段第{0}行：开始时间需早于结束时间。",
                        "QTInConversionValidator_2", "wtc-wtp-opplugin", entry.getInt(SEQ)));
                continue;
            }
            // 与前面的有效时段比较，结束时间等于另一行开始时间视为相接而非重叠
            for (int j = 0; j < i; j++) {
                // Row i is compared only with rows before it, so each pair is tested once and the
                // earlier row's seq comes first in the message.
                DynamicObject before = entries.get(j);
                Date otherBegin = before.getDate(BEGIN_TIME);
                Date otherEnd = before.getDate(END_TIME);
                // Earlier rows are only compared if they pass the same validity test; an invalid
                // row, already reported, produces no overlap messages. With strict before(), [1,3)
                // and [3,5) do not overlap because 3 is not before 3, while [1,4) and [3,5) do,
                // since 3<4 and 1<5.
                if (otherBegin != null && otherEnd != null && otherBegin.before(otherEnd)
                        && begin.before(otherEnd) && otherBegin.before(end)) {
                    // One message is added per overlapping pair, so a row overlapping two earlier
                    // rows yields two messages. Row numbers come from SEQ, not from the loop
                    // index.
                    addErrorMessage(dataEntity, ResManager.loadKDString("转入时段第{0}行与第{1}行时间重叠。",
                            "QTInConversionValidator_3", "wtc-wtp-opplugin", before.getInt(SEQ), entry.getInt(SEQ)));
                }
            }
        }
    }
}
