/*
 * Validator for leave-type overdraft settings, registered by QTOverdrawOp. The overdraft limit
 * (rawodvalue) must be greater than zero. The used overdraft (odvalue) plus the remaining overdraft
 * (canodvalue), each taken as zero when empty, may not exceed that limit; the message names the
 * record number.
 */
package kd.wtc.wtp.opplugin.web.quota.validator;

import java.math.BigDecimal;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.hr.hbp.opplugin.validator.HRDataBaseValidator;

/**
 * &#064;description  假期类别透支校验：透支额度需大于0，已使用透支额与剩余透支之和不能超过透支额度
 */
public class QTOverdrawValidator extends HRDataBaseValidator {

    @Override
    public void validate() {
        for (ExtendedDataEntity dataEntity : this.getDataEntities()) {
            DynamicObject dy = dataEntity.getDataEntity();
            BigDecimal rawOdValue = dy.getBigDecimal("rawodvalue");
            if (rawOdValue == null || BigDecimal.ZERO.compareTo(rawOdValue) >= 0) {
                addErrorMessage(dataEntity, ResManager.loadKDString("“透支额度”需大于0。",
                        "QTOverdrawValidator_0", "wtc-wtp-opplugin"));
                continue;
            }
            BigDecimal odValue = dy.getBigDecimal("odvalue");
            BigDecimal canOdValue = dy.getBigDecimal("canodvalue");
            BigDecimal used = odValue == null ? BigDecimal.ZERO : odValue;
            BigDecimal remain = canOdValue == null ? BigDecimal.ZERO : canOdValue;
            if (used.add(remain).compareTo(rawOdValue) > 0) {
                addErrorMessage(dataEntity, ResManager.loadKDString("编码{0}的透支配置，“已使用透支额”与“剩余透支”之和不能大于“透支额度”。",
                        "QTOverdrawValidator_1", "wtc-wtp-opplugin", dy.getString("number")));
            }
        }
    }
}
