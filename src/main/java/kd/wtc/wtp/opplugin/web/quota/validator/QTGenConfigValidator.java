/*
 * Validates quota generation configurations entry by entry. For every entry, the item references
 * (enjoy, usable and result, plus max for gentype "B") must point to different items. Unless
 * gentype is "A", no later entry with the same generated attendance item may carry an equivalent
 * scene condition. splitCondition parses each condition's JSON into OR-branches, each a list of
 * rendered "param operator value" strings with multi-group brackets folded into one JSON string.
 * dyConditionAndAttiemIsOnly then compares these structures regardless of order. Each conflict
 * adds an error naming the record number and the condition.
 */
package kd.wtc.wtp.opplugin.web.quota.validator;

import com.alibaba.fastjson.JSON;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.ext.hr.ruleengine.infos.ConditionExpressInfo;
import kd.bos.ext.hr.ruleengine.infos.ConditionInfo;
import kd.bos.ext.hr.ruleengine.infos.RuleConditionInfo;
import kd.bos.orm.util.CollectionUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.opplugin.validator.HRDataBaseValidator;
import kd.wtc.wtbs.business.personfilter.enums.RuleOperatorEnum;
import kd.wtc.wtbs.common.util.WTCSerializationUtils;
import kd.wtc.wtbs.common.util.WTCSymbolMultiLanguageUtil;
import kd.wtc.wtbs.common.util.third.collect.Maps;
import kd.wtc.wtbs.common.util.third.util.StringUtils;
import kd.wtc.wtp.business.ex.ExConditionFilterService;
import kd.wtc.wtp.business.ruleenging.RulePreviewUtil;
import kd.wtc.wtp.enums.quota.QTAttItemDescEnum;

/**
 * &#064;description  定额生成校验器
 */
public class QTGenConfigValidator extends HRDataBaseValidator {
    private static final String KEY_SPECIAL_QUOTA_TYPE = "qttype.specialtype";
    private static final String KEY_GRANT_RULE = "grantrule";

    @Override
    public void validate() {
        ExtendedDataEntity[] dataEntities = this.getDataEntities();
        for (ExtendedDataEntity dataEntity : dataEntities) {
            DynamicObject dynamicObject = dataEntity.getDataEntity();
            String genType = dynamicObject.getString("qttype.gentype");
            String number = dynamicObject.getString("number");
            DynamicObjectCollection collections = dataEntity.getDataEntity().getDynamicObjectCollection("entryentity");
            // Every entry is checked against the whole collection, and the same collection is
            // passed on for the later-entry comparison.
            for (DynamicObject entryDy : collections) {
                int seq = entryDy.getInt("seq");
                // The distinct-item check runs for every gentype, including "A".
                this.checkAttitemEqual(entryDy, genType, dataEntity, number, seq);
                String conditionStr = entryDy.getString("conditionfilter");
                Long attitemId = entryDy.getLong("attitem.id");
                if ("A".equals(genType)){
                    continue;
                }
                boolean isEmpty = StringUtils.isEmpty(conditionStr);
                // Only entries with a higher seq are compared, so a conflicting pair is reported
                // once, on the earlier entry.
                boolean isEquale = this.dyConditionAndAttiemIsOnly(collections, isEmpty, conditionStr, attitemId, seq);
                if (!isEquale) {
                    String param = ""; //场景条件
                    // An empty condition is shown as the unlimited text from
                    // ExConditionFilterService. Any other condition is shown as a preview rendered
                    // by RulePreviewUtil.
                    if (StringUtils.isEmpty(conditionStr)) {
                        param = ExConditionFilterService.getUnLimitStr();

                    } else {
                        param = RulePreviewUtil.getConditionPreviewStr(conditionStr);
                    }

                    String msg = ResManager.loadKDString("编码{0}的定额生成配置下，场景条件：当前场景条件下{1}，{2}已存在相同的计算规则，请更换动态生成的考勤项目或修改场景条件。",
                            "QTGenConfigValidator_1", "wtc-wtp-opplugin", number, param, entryDy.getString("attitem.name"));
                    this.addErrorMessage(dataEntity, msg);
                }
            }
        }

    }
    /**
     * Groups the entry's item references by id and reports each id that is shared by more than one
     * property. Unlike the carry-down check, no id value is skipped before grouping.
     */
    private void checkAttitemEqual(DynamicObject dynamicObject, String genType, ExtendedDataEntity dataEntity, String number, int seq){
        List<String> pros = new ArrayList<>();
        pros.add("enjoyattitem");
        pros.add("usableattitem");
        pros.add("resultattitem");
        if("B".equals(genType)){
            pros.add("maxattitem");
        }
        // This is a hash map, so when several ids repeat, the order of their messages follows
        // hashing rather than property order.
        Map<Long, List<String>> map = Maps.newHashMapWithExpectedSize(pros.size());
        for (String str : pros){
            String pro = str + "." + "id";
            Long itemId = dynamicObject.getLong(pro);
            List<String> proList = map.get(itemId) != null ? map.get(itemId) : new ArrayList<>();
            String msg = WTCSymbolMultiLanguageUtil.getOpenQuotaSymbol() + QTAttItemDescEnum.getEnumDesc(str) + WTCSymbolMultiLanguageUtil.getCloseQuotaSymbol();
            proList.add(msg);
            map.put(itemId, proList);
        }
        for (Map.Entry<Long, List<String>> entry : map.entrySet()) {
            if(entry.getValue().size() > 1){
                String itemMsg = String.join(WTCSymbolMultiLanguageUtil.getCaesuraSymbol(), entry.getValue());
                // seq is put in the message so that the user can find the entry.
                String msg = ResManager.loadKDString("编码{0}的定额生成配置，其中分录#{1}，{2}不能为同一个考勤项目。", "QTGenConfigValidator_0", "wtc-wtp-opplugin", number, seq, itemMsg);
                addErrorMessage(dataEntity, msg);
            }
        }
    }

    /**
     * 定额生成配置分录中，同一考勤项目在其后的分录里不能存在相同的场景条件
     * 页面条件为空（unLimit）时，只与同样为空条件的分录比较
     * <p>
     * 页面条件不是空时，只与条件同样不为空的分录比较
     *
     * @param dynamicObjects  分录集合
     * @param emptyJudge      是否进行空条件判断
     * @param conditionFilter 场景条件
     * @param newAttitemId    考勤项目id
     * @param seq             当前分录序号
     */
    private boolean dyConditionAndAttiemIsOnly(DynamicObjectCollection dynamicObjects, boolean emptyJudge, String conditionFilter, Long newAttitemId, int seq) {
        if(CollectionUtils.isEmpty(dynamicObjects)){
            return true;
        }
        // The current entry's condition is parsed once and then reused against every candidate
        // entry.
        List<List<String>> newConditionStr = splitCondition(conditionFilter);
        for (DynamicObject dy : dynamicObjects) {
            Long newSeq = dy.getLong("seq");
            // Entries at or before the current seq are skipped, which limits the comparison to
            // later entries.
            if ( newSeq <= seq){
                continue;
            }
            Long attitemId = dy.getLong("attitem.id");
            if (!attitemId.equals(newAttitemId)) {
                continue;
            }
            String conditionStr = dy.getString("conditionfilter");
            // With an empty current condition, a later same-item entry with an empty condition is
            // a conflict. Later entries that have a condition are skipped by the next check.
            if (StringUtils.isEmpty(conditionStr) && emptyJudge) {
                return false;
            }
            if(emptyJudge){
                continue;
            }

            List<List<String>> oldConditionStr = splitCondition(conditionStr);
            // Branch counts must be equal before branches are compared one to one.
            if (newConditionStr.size() != oldConditionStr.size()) {
                continue;
            }

            // Each current branch must match some branch of the other condition. Together with
            // equal counts, this treats ORs of the same groups as equal in any order: [[a,b],[c]]
            // equals [[c],[b,a]].
            boolean isEqual = true;
            for(List<String> strs : newConditionStr){
                isEqual = isEqualCondition(strs, oldConditionStr);
                if(!isEqual){
                    break;
                }
            }
            if (isEqual) {
                return false;
            }
        }
        return true;
    }

    /**
     * Returns true as soon as one branch in oldConditionStr has the same size and contains every
     * string of strs, ignoring order inside the branch. If no branch matches it returns false. If
     * oldConditionStr is empty it returns true.
     */
    private boolean isEqualCondition(List<String> strs, List<List<String>> oldConditionStr){
        boolean tag = true;
        for(List<String> oldStrs : oldConditionStr){
            tag = true;
            if(oldStrs.size() != strs.size()){
                tag = false;
                continue;
            }
            for(String str : strs){
                if(!oldStrs.contains(str)){
                    tag = false;
                    break;
                }
            }
            if(tag){
                return tag;
            }
        }
        return tag;
    }

    private List<List<String>> splitCondition(String conditionFilter){
        List<List<String>> expressList = new ArrayList<>();
       if(HRStringUtils.isEmpty(conditionFilter)){
           return expressList;
       }

        // The condition JSON is turned into a RuleConditionInfo that holds the named conditions
        // and the expression list linking them.
        RuleConditionInfo accessDto = WTCSerializationUtils.fromJsonString(conditionFilter, RuleConditionInfo.class);
        List<ConditionInfo> conditionList = accessDto.getConditionList();
        if (conditionList == null || conditionList.isEmpty()) {
            return expressList;
        }

        // Each condition is rendered by its name as param + operator + quoted display value, and
        // IS_NULL and IS_NOT_NULL leave out the value. For example, param x, operator = and value
        // y give x= "y".
        Map<String, String> map = Maps.newHashMapWithExpectedSize(conditionList.size());
        for (ConditionInfo dto : conditionList) {
            String part1 = dto.getParam();
            String part2 = dto.getOperators();
            String part3 = " \"" + dto.getDisplayValue() + "\"";
            String str = "";
            if (RuleOperatorEnum.IS_NULL.getValue().equals(dto.getOperators()) || RuleOperatorEnum.IS_NOT_NULL.getValue().equals(dto.getOperators())) {
                str = part1 + part2;
            } else {
                str = part1 + part2 + part3;
            }
            map.put(dto.getName(), str);
        }
        if (map.isEmpty()) {
            return expressList;
        }

        // The expression list supplies the order, brackets and logical connectors, and the map
        // turns each expression's name into its rendered string.
        List<ConditionExpressInfo> expressInfos = accessDto.getConditionExpressList();

        // Parsing starts with one open branch, and an "or" connector closes it and opens a new
        // one.
        expressList.add(new ArrayList<>());
        List<List<String>> bracketList = new ArrayList<>();

        // isBracket stays true while a bracket is open. It is cleared by the expression that
        // carries the right bracket, which is then filed through the closing path.
        boolean isBracket = false;
        for (ConditionExpressInfo expressInfo : expressInfos) {
            boolean isCloseBracket = false;
            // A left bracket starts a fresh group list holding one empty group.
            if (expressInfo.getLeftBracket() != null && "(".equals(expressInfo.getLeftBracket().trim())) {
                //区段操作
                bracketList = new ArrayList<>();
                bracketList.add(new ArrayList<>());
                isBracket = true;
            }

            if (expressInfo.getRightBracket() != null && ")".equals(expressInfo.getRightBracket().trim())) {
                isCloseBracket = true;
                isBracket = false;
            }


            // The connector stored on an expression decides how that expression's condition is
            // filed and whether a new branch or group follows it.
            if (expressInfo.getLogical() != null && "or".equals(expressInfo.getLogical().trim())) {
                this.splitOrCondition(isBracket, isCloseBracket, bracketList, expressList, map.get(expressInfo.getName()));
            } else {
                this.splitAndCondition(isBracket, isCloseBracket, bracketList, expressList, map.get(expressInfo.getName()));
            }

        }

        // Duplicate strings inside each branch are removed first, then duplicate branches are
        // removed. List equality is order-sensitive, so the later order-free comparison is still
        // needed.
        expressList.forEach(list -> {
            List<String> conditionStrs = list.stream().distinct().collect(Collectors.toList());
            list.clear();
            list.addAll(conditionStrs);
        });
        expressList = expressList.stream().distinct().collect(Collectors.toList());
        return expressList;

    }

    /**
     * Files a condition whose connector is "and". Inside a bracket, it goes into the current
     * group. On the closing expression, a single group is flattened into the current branch.
     * Several groups are sorted and deduplicated, and if more than one still remains they are
     * stored as one JSON element.
     */
    private void splitAndCondition(boolean isBracket, boolean isCloseBracket, List<List<String>> bracketList, List<List<String>> expressList, String conditionStr) {
        if (isBracket) {
            bracketList.get(bracketList.size() - 1).add(conditionStr);
        } else if (isCloseBracket) {
            // (a and b or c)
            bracketList.get(bracketList.size() - 1).add(conditionStr);
            if (bracketList.size() == 1) {
                expressList.get(expressList.size() - 1).addAll(bracketList.get(0));
            } else {
                // (a and b) or (c and d)
                Collections.sort(bracketList.get(bracketList.size() - 1));
                // Groups are ordered by their first element so that the same bracketed
                // alternatives in any order serialize the same way.
                bracketList = bracketList.stream().sorted(Comparator.comparing(v -> v.get(0))).collect(Collectors.toList());
                for (List<String> list : bracketList) {
                    List<String> conditionStrs = list.stream().distinct().collect(Collectors.toList());
                    list.clear();
                    list.addAll(conditionStrs);
                }

                bracketList = bracketList.stream().distinct().collect(Collectors.toList());
                if (bracketList.size() == 1) {
                    expressList.get(expressList.size() - 1).addAll(bracketList.get(0));
                } else {
                    // Example: (a or b) and c ends as the branch ['[["a"],["b"]]', "c"], so the
                    // bracket is compared as one unit.
                    String str = JSON.toJSONString(bracketList);
                    expressList.get(expressList.size() - 1).add(str);
                }
            }

        } else {
            //and
            expressList.get(expressList.size() - 1).add(conditionStr);
        }

    }

    /**
     * Files a condition whose connector is "or". Inside a bracket, it closes the current group,
     * sorted, and opens a new one. On the closing expression, the groups merge as in
     * splitAndCondition and then a new top-level branch starts. Outside brackets, it ends the
     * current branch.
     */
    private void splitOrCondition(boolean isBracket, boolean isCloseBracket, List<List<String>> bracketList, List<List<String>> expressList, String conditionStr) {

        List<String> lists = new ArrayList<>();

        if (isBracket) {
            List<String> tempList = bracketList.get(bracketList.size() - 1);
            tempList.add(conditionStr);
            Collections.sort(bracketList.get(bracketList.size() - 1));
            // lists is the new empty group that later bracketed conditions are added to.
            bracketList.add(lists);
        } else if (!isBracket && isCloseBracket) {
            bracketList.get(bracketList.size() - 1).add(conditionStr);
            if (bracketList.size() == 1) {
                expressList.get(expressList.size() - 1).addAll(bracketList.get(0));
                // A one-group bracket followed by "or" leaves its conditions in the current branch
                // and then starts a new branch.
                expressList.add(lists);
            } else {
                Collections.sort(bracketList.get(bracketList.size() - 1));
                bracketList = bracketList.stream().sorted(Comparator.comparing(v -> v.get(0))).collect(Collectors.toList());
                bracketList = bracketList.stream().sorted(Comparator.comparing(v -> v.get(0))).collect(Collectors.toList());

                for (List<String> list : bracketList) {
                    List<String> conditionStrs = list.stream().distinct().collect(Collectors.toList());
                    list.clear();
                    list.addAll(conditionStrs);
                }

                // Identical groups are merged, so (a or a) collapses to a single group and is
                // flattened like a plain bracket.
                bracketList = bracketList.stream().distinct().collect(Collectors.toList());
                if (bracketList.size() == 1) {
                    expressList.get(expressList.size() - 1).addAll(bracketList.get(0));
                } else {
                    String str = JSON.toJSONString(bracketList);
                    expressList.get(expressList.size() - 1).add(str);
                }
                expressList.add(lists);
            }

        } else {
            //or
            expressList.get(expressList.size() - 1).add(conditionStr);
            // The condition closes the current branch, and the next condition starts the new
            // branch.
            expressList.add(lists);
        }
    }
}
