/*
 * Checks the rule plans of the attendance files on every operation except delete. The whole batch
 * goes to validatePlan in a single call, and every returned message becomes a fatal error on the
 * file whose primary key matches. Files with no entry in the result pass.
 */
package kd.wtc.wtp.opplugin.web.attfile.validator;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.hr.hbp.common.util.HRCollUtil;
import kd.hr.hbp.opplugin.validator.HRDataBaseValidator;
import kd.wtc.wtp.business.attfile.schedule.AttFileScheduleCheckService;

public class AttFileRulePlanValidator extends HRDataBaseValidator {

    private static final Log LOG = LogFactory.getLog(AttFileRulePlanValidator.class);

    @Override
    public void validate() {
        super.validate();
        String operateKey = getOperateKey();
        if ("delete".equals(operateKey)) {
            return;
        }
        ExtendedDataEntity[] dataEntities = this.getDataEntities();
        LOG.info("AttFileBasePersonValidator size:{}", dataEntities.length);
        // 单据包
        List<DynamicObject> dataList = Arrays.stream(dataEntities).map(ExtendedDataEntity::getDataEntity).collect(Collectors.toList());
        // 校验 key-fileId, value- errMsg
        Map<Long, List<String>> errMsgMap = AttFileScheduleCheckService.getInstance().validatePlan("1", dataList);

        for (ExtendedDataEntity dataEntity : dataEntities) {
            DynamicObject attFile = dataEntity.getDataEntity();
            // The primary key is cast to Long to match the result's keys.
            List<String> errMsgList = errMsgMap.get((Long)attFile.getPkValue());
            if (!HRCollUtil.isEmpty(errMsgList)) {
                for (String errMsg : errMsgList) {
                    this.addFatalErrorMessage(dataEntity, errMsg);
                }
            }
        }
    }
}
