/*
 * Display names for the attendance-item fields of quota carry-down and quota generation settings,
 * used in messages when one attendance item is referenced by several fields. getEnumDesc returns
 * the localized name for a field key, or the key itself when the field is unknown. Used by
 * QTCarryDownValidator and QTGenConfigValidator.
 */
package kd.wtc.wtp.enums.quota;

import kd.bos.dataentity.resource.ResManager;

/**
 * &#064;description  定额配置中考勤项目字段的描述，用于提示同一考勤项目被多个字段引用
 */
public enum QTAttItemDescEnum {
    // 定额结转
    DEPARTDURATION("departduration", "分发时长", "QTAttItemDescEnum_0"),
    DPEXPIREDURATION("dpexpireduration", "分发过期时长", "QTAttItemDescEnum_1"),
    SLMENTATTITEM("slmentattitem", "结算时长", "QTAttItemDescEnum_2"),
    PASTDURATION("pastduration", "过期时长", "QTAttItemDescEnum_3"),
    CDPASTDURATION("cdpastduration", "结转过期时长", "QTAttItemDescEnum_4"),
    CDDURATION("cdduration", "结转时长", "QTAttItemDescEnum_5"),
    // 定额生成
    ENJOYATTITEM("enjoyattitem", "享有值", "QTAttItemDescEnum_6"),
    USABLEATTITEM("usableattitem", "可用值", "QTAttItemDescEnum_7"),
    RESULTATTITEM("resultattitem", "结果值", "QTAttItemDescEnum_8"),
    MAXATTITEM("maxattitem", "上限值", "QTAttItemDescEnum_9");

    private final String propKey;
    private final String desc;
    private final String resKey;

    QTAttItemDescEnum(String propKey, String desc, String resKey) {
        this.propKey = propKey;
        this.desc = desc;
        this.resKey = resKey;
    }

    /**
     * 按字段标识取描述，未知字段返回字段标识本身
     */
    public static String getEnumDesc(String propKey) {
        for (QTAttItemDescEnum value : values()) {
            if (value.propKey.equals(propKey)) {
                return ResManager.loadKDString(value.desc, value.resKey, "wtc-wtp-opplugin");
            }
        }
        return propKey;
    }
}
