/*
 * Collects validation error tips keyed by each record's position in the checked list. Adding tips
 * for the same position merges them into one set without duplicates.
 */
package kd.wtc.wtp.business.validator;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * 校验结果：按数据在校验列表中的位置记录错误提示
 */
public class ValidateResult {

    private final Map<Integer, Set<String>> errTipsMap = new HashMap<>(16);

    public Map<Integer, Set<String>> getErrTipsMap() {
        return errTipsMap;
    }

    public void addErrTips(int index, Set<String> tips) {
        errTipsMap.computeIfAbsent(index, key -> new HashSet<>(tips.size())).addAll(tips);
    }
}
