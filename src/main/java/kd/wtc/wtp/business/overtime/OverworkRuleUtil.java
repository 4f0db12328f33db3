/*
 * Maps the field keys used in overtime rules (base set, supplement set, original, original
 * calculation, compensatory leave, leave and result items) to localized display names for
 * validation messages. Unknown keys are returned unchanged.
 */
package kd.wtc.wtp.business.overtime;

import kd.bos.dataentity.resource.ResManager;

/**
 * 加班规则工具类
 */
public final class OverworkRuleUtil {

    private OverworkRuleUtil() {
    }

    /**
     * 加班规则中引用字段的多语言名称，用于提示语；未知字段返回字段标识
     */
    public static String getMutiLangInfo(String key) {
        switch (key) {
            case "otbaseset":
                return ResManager.loadKDString("加班基础设置", "OverworkRuleUtil_0", "wtc-wtp-opplugin");
            case "otchangeset":
                return ResManager.loadKDString("补充项目设置", "OverworkRuleUtil_1", "wtc-wtp-opplugin");
            case "originalprj":
                return ResManager.loadKDString("原始项目", "OverworkRuleUtil_2", "wtc-wtp-opplugin");
            case "originalcalprj":
                return ResManager.loadKDString("原始计算项目", "OverworkRuleUtil_3", "wtc-wtp-opplugin");
            case "overtimesub":
                return ResManager.loadKDString("加班补休", "OverworkRuleUtil_4", "wtc-wtp-opplugin");
            case "subprj":
                return ResManager.loadKDString("补休项目", "OverworkRuleUtil_5", "wtc-wtp-opplugin");
            case "resultprj":
                return ResManager.loadKDString("结果项目", "OverworkRuleUtil_6", "wtc-wtp-opplugin");
            default:
                return key;
        }
    }
}
