/*
 * Localized message texts for supplementary-sign plans and rules: no rule chosen, no abnormal-type
 * row, no entry row, and a required header or entry field left empty. mustInput and entryMustInput
 * return format patterns that the caller fills with the field name and, for entries, the row
 * number. Used by the supple plan, rule, time-limit and count-limit plug-ins.
 */
package kd.wtc.wtp.constants.supple;

import kd.bos.dataentity.resource.ResManager;

/**
 * @Description 补卡规则提示语
 */
public final class SuppleKDString {

    private SuppleKDString() {
    }

    /** 补卡方案未选择补卡规则 */
    public static String mustInputRule() {
        return ResManager.loadKDString("请选择补卡规则。", "SuppleKDString_0", "wtc-wtp-opplugin");
    }

    /** 补卡异常类型分录至少一行 */
    public static String abnEntryMustOne() {
        return ResManager.loadKDString("请至少添加一行补卡异常类型。", "SuppleKDString_1", "wtc-wtp-opplugin");
    }

    /** 补卡事由分录至少一行 */
    public static String mustOne() {
        return ResManager.loadKDString("请至少添加一行数据。", "SuppleKDString_2", "wtc-wtp-opplugin");
    }

    /** 必录字段未填写，参数为字段名称 */
    public static String mustInput() {
        return ResManager.loadKDString("请填写“%s”。", "SuppleKDString_3", "wtc-wtp-opplugin");
    }

    /** 分录必录字段未填写，参数为行号和字段名称 */
    public static String entryMustInput() {
        return ResManager.loadKDString("第%1$s行：请填写“%2$s”。", "SuppleKDString_4", "wtc-wtp-opplugin");
    }
}
