/*
 * Turns a rule condition JSON into readable text for messages, such as (a = "x" or b > "5") and c
 * is null. Expressions are joined in order with their brackets and logical words (and by default,
 * none after the last); null and not-null operators show no value. Missing lists give "".
 */
package kd.wtc.wtp.business.ruleenging;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.ext.hr.ruleengine.infos.ConditionExpressInfo;
import kd.bos.ext.hr.ruleengine.infos.ConditionInfo;
import kd.bos.ext.hr.ruleengine.infos.RuleConditionInfo;
import kd.wtc.wtbs.business.personfilter.enums.RuleOperatorEnum;
import kd.wtc.wtbs.common.util.WTCSerializationUtils;

/**
 * &#064;description  规则条件预览：把条件JSON按表达式顺序拼成可读文本，如 (性别 = "男" or 工龄 > "5") and 职级 is null
 */
public final class RulePreviewUtil {

    private RulePreviewUtil() {
    }

    public static String getConditionPreviewStr(String conditionJson) {
        RuleConditionInfo info = WTCSerializationUtils.fromJsonString(conditionJson, RuleConditionInfo.class);
        List<ConditionInfo> conditions = info.getConditionList();
        List<ConditionExpressInfo> expresses = info.getConditionExpressList();
        if (conditions == null || expresses == null) {
            return "";
        }
        Map<String, ConditionInfo> byName = new HashMap<>(conditions.size());
        conditions.forEach(condition -> byName.put(condition.getName(), condition));
        StringBuilder preview = new StringBuilder();
        for (int i = 0; i < expresses.size(); i++) {
            ConditionExpressInfo express = expresses.get(i);
            ConditionInfo condition = byName.get(express.getName());
            if (condition == null) {
                continue;
            }
            preview.append(trim(express.getLeftBracket())).append(condition.getParam()).append(' ')
                    .append(condition.getOperators());
            // 为空、不为空没有比较值
            if (!RuleOperatorEnum.IS_NULL.getValue().equals(condition.getOperators())
                    && !RuleOperatorEnum.IS_NOT_NULL.getValue().equals(condition.getOperators())) {
                preview.append(" \"").append(condition.getDisplayValue()).append('"');
            }
            preview.append(trim(express.getRightBracket()));
            // 最后一个表达式的连接符不展示，未填连接符按 and
            if (i < expresses.size() - 1) {
                String logical = trim(express.getLogical());
                preview.append(' ').append(logical.isEmpty() ? "and" : logical).append(' ');
            }
        }
        return preview.toString();
    }

    private static String trim(String text) {
        return text == null ? "" : text.trim();
    }
}
