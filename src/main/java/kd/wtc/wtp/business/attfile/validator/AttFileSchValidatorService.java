/*
 * Runs custom validators for attendance file schedules. Validators are found through ServiceLoader
 * as implementations of the nested AttFileSchValidator interface; each returns error tips keyed by
 * position in the data list, and all tips are merged into one ValidateResult.
 */
package kd.wtc.wtp.business.attfile.validator;

import java.util.List;
import java.util.Map;
import java.util.ServiceLoader;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.wtc.wtp.business.validator.ValidateResult;

/**
 * 考勤档案排班自定义校验服务：依次执行扩展注册（ServiceLoader）的自定义校验器，汇总每条数据的错误提示
 */
public class AttFileSchValidatorService {

    /**
     * 自定义校验器扩展点
     */
    public interface AttFileSchValidator {
        /**
         * @param dataList 待校验数据
         * @param paramMap option、operateKey、attStateInfoBOMap，保存时另有 pageNumber、scheduleDyMap、scheduleDyGroupMap
         * @return 数据在 dataList 中的位置 -> 错误提示
         */
        Map<Integer, Set<String>> validate(List<DynamicObject> dataList, Map<String, Object> paramMap);
    }

    public ValidateResult validate(List<DynamicObject> dataList, Map<String, Object> paramMap) {
        ValidateResult validateResult = new ValidateResult();
        for (AttFileSchValidator validator : ServiceLoader.load(AttFileSchValidator.class)) {
            Map<Integer, Set<String>> errTips = validator.validate(dataList, paramMap);
            if (errTips != null) {
                errTips.forEach(validateResult::addErrTips);
            }
        }
        return validateResult;
    }
}
