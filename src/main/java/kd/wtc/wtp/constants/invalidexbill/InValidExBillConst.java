/*
 * Constants for invalid exception bills. BILL_TYPE_PAGE_MAP maps each bill type (vacation,
 * overtime, business trip, supplementary sign) to the page code of its business bill, on which the
 * recover operation runs wtcreaudit to make the bill effective again.
 */
package kd.wtc.wtp.constants.invalidexbill;

import java.util.Map;

/**
 * 无效异常单据常量
 */
public final class InValidExBillConst {

    /**
     * 单据类型 -> 业务单据页面编码（重新生效时在该页面执行 wtcreaudit）
     */
    public static final Map<String, String> BILL_TYPE_PAGE_MAP = Map.of(
            "vacation", "wtam_vacationbill",
            "overtime", "wtam_overtimebill",
            "busitrip", "wtam_busitripbill",
            "supsign", "wtpm_supsignbill");

    private InValidExBillConst() {
    }
}
