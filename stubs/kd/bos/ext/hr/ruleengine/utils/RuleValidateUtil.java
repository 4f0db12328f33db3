// Stand-in for the HR rule engine's condition check. It parses the condition JSON
// ({"conditionList":[{name,param,operators,value}], "conditionExpressList":[{name,leftBracket,
// rightBracket,logical}]}) and reports every fault it finds: bad JSON, no condition, a condition
// without field, operator or value / displayValue ("is null" takes none), a name given twice, an
// expression naming no condition, a condition left out of the expressions, a missing and/or
// between two expressions, and unbalanced brackets.
package kd.bos.ext.hr.ruleengine.utils;

import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.ext.hr.ruleengine.infos.RuleValidateInfo;

public class RuleValidateUtil {

    private static final String PROJECT = "bos-stand-in";

    public static RuleValidateInfo validCondition(String conditionJson, boolean canEmpty) {
        RuleValidateInfo info = new RuleValidateInfo();
        try {
            check(info, isBlank(conditionJson) ? new JSONObject() : JSON.parseObject(conditionJson), canEmpty);
        } catch (JSONException | ClassCastException e) {
            info.getMsgList().clear();
            info.getMsgList().add(ResManager.loadKDString("条件格式不正确：%s", "RuleValidateUtil_0", PROJECT, e.getMessage()));
        }
        return info;
    }

    private static void check(RuleValidateInfo info, JSONObject condition, boolean canEmpty) {
        JSONArray conditions = condition.getJSONArray("conditionList");
        if (conditions == null || conditions.isEmpty()) {
            if (!canEmpty) {
                info.getMsgList().add(ResManager.loadKDString("请设置条件。", "RuleValidateUtil_1", PROJECT));
            }
            return;
        }
        Set<String> names = new HashSet<>();
        for (int i = 0; i < conditions.size(); i++) {
            JSONObject item = conditions.getJSONObject(i);
            String name = item.getString("name");
            String label = name == null ? String.valueOf(i + 1) : name;
            if (isBlank(name) || !names.add(name)) {
                info.getMsgList().add(ResManager.loadKDString("条件%s：名称为空或重复。", "RuleValidateUtil_2", PROJECT, label));
            }
            String operator = item.getString("operators");
            if (isBlank(item.getString("param")) || isBlank(operator)) {
                info.getMsgList().add(ResManager.loadKDString("条件%s：请选择字段和比较符。", "RuleValidateUtil_3", PROJECT, label));
            } else if (!operator.toLowerCase(Locale.ROOT).contains("null")
                    && isBlank(item.getString("value")) && isBlank(item.getString("displayValue"))) {
                info.getMsgList().add(ResManager.loadKDString("条件%s：请填写值。", "RuleValidateUtil_4", PROJECT, label));
            }
        }
        JSONArray expressions = condition.getJSONArray("conditionExpressList");
        Set<String> used = new HashSet<>();
        int open = 0;
        for (int i = 0; expressions != null && i < expressions.size(); i++) {
            JSONObject express = expressions.getJSONObject(i);
            String name = express.getString("name");
            if (!names.contains(name)) {
                info.getMsgList().add(ResManager.loadKDString("表达式引用了不存在的条件%s。", "RuleValidateUtil_5", PROJECT, name));
            }
            used.add(name);
            open += count(express.getString("leftBracket"), '(') - count(express.getString("rightBracket"), ')');
            String logical = express.getString("logical");
            if (open < 0 || i < expressions.size() - 1 && !"and".equals(trim(logical)) && !"or".equals(trim(logical))) {
                info.getMsgList().add(ResManager.loadKDString("条件%s之后缺少“并且/或者”或括号不匹配。", "RuleValidateUtil_6", PROJECT, name));
                open = Math.max(open, 0);
            }
        }
        if (open != 0) {
            info.getMsgList().add(ResManager.loadKDString("括号不匹配。", "RuleValidateUtil_7", PROJECT));
        }
        names.removeAll(used);
        names.forEach(name -> info.getMsgList().add(ResManager.loadKDString("条件%s未用在表达式中。", "RuleValidateUtil_8", PROJECT, name)));
    }

    private static int count(String text, char bracket) {
        return text == null ? 0 : (int) text.chars().filter(c -> c == bracket).count();
    }

    private static String trim(String text) {
        return text == null ? "" : text.trim().toLowerCase(Locale.ROOT);
    }

    private static boolean isBlank(String text) {
        return text == null || text.trim().isEmpty();
    }
}
