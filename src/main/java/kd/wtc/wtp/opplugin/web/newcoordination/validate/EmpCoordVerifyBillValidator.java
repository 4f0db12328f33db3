/*
 * Checks the confirmeffect operation on verify bills, rejecting each bill whose processing result
 * or change group does not allow confirmation. Other operations pass through this validator
 * unchecked.
 */
package kd.wtc.wtp.opplugin.web.newcoordination.validate;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.validate.AbstractValidator;
import kd.hr.hbp.common.constants.coordination.EmpChangeGroupEnum;
import kd.hr.hbp.common.constants.coordination.EmpChgDealResultEnum;
import kd.wtc.wtbs.common.util.WTCStringUtils;

/**
 *
 * 变动核查单校验器
 */
public class EmpCoordVerifyBillValidator extends AbstractValidator {
  @Override
  public void validate() {
    ExtendedDataEntity[] dataEntities = this.getDataEntities();
    String operateKey = this.getOperateKey();

    //点击生效按钮时增加变动分组和处理结果校验
    if(WTCStringUtils.equals(operateKey, "confirmeffect")){
      for (ExtendedDataEntity dataEntity : dataEntities) {
        String group = (String)dataEntity.getValue("group");
        String dealResult = (String)dataEntity.getValue("dealresult");
        // A bill passes only if dealresult is TOBE_COORD, TOBE_PROCESS or FAIL_PROCESS and group
        // is neither MSG_CHANGE nor CHANGE_SUPPLE. For example, TOBE_PROCESS with group MSG_CHANGE
        // fails because of its group. A bill with a null or any other result fails whatever its
        // group.
        if ((!WTCStringUtils.equals(dealResult, EmpChgDealResultEnum.TOBE_COORD.getStatus())
          && !WTCStringUtils.equals(dealResult, EmpChgDealResultEnum.TOBE_PROCESS.getStatus())
          && !WTCStringUtils.equals(dealResult, EmpChgDealResultEnum.FAIL_PROCESS.getStatus()))
          || WTCStringUtils.equals(group, EmpChangeGroupEnum.MSG_CHANGE.getGroup())
          || WTCStringUtils.equals(group, EmpChangeGroupEnum.CHANGE_SUPPLE.getGroup())) {
          addErrorMessage(dataEntity, ResManager.loadKDString("仅支持对处理状态为“待处理、待确认、处理异常”，且变动分类不为“信息变更、变动补录”的数据进行处理。",
                  "EmpCoordVerifyBillValidator_1", "wtc-wtp-opplugin", new Object[0]));
        }
      }
    }
  }
}
