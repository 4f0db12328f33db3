/*
 * After an audit commits, makes the audited coordination verify bills effective, but only under
 * two conditions. A coordination business object must be configured for the wtp_empcoordverifbill
 * verify bill type. The approval process must also carry a listener whose implementation mentions
 * confirmeffectwithworkflow. The configured object type, scene and app numbers pick the
 * coordination service that performs the effect step. Field loading and the validator registered
 * here serve the confirmeffect check in EmpCoordVerifyBillValidator.
 */
package kd.wtc.wtp.opplugin.web.newcoordination;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.bos.entity.plugin.args.AfterOperationArgs;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.workflow.WorkflowServiceHelper;
import kd.bos.workflow.engine.dynprocess.freeflow.WFAuditTask;
import kd.bos.workflow.engine.dynprocess.freeflow.WFFlowElement;
import kd.bos.workflow.engine.dynprocess.freeflow.WFListener;
import kd.bos.workflow.engine.task.TaskInfo;
import kd.hr.hbp.business.coordination.impl.AbstractEmployeeCoordService;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.opplugin.web.HRDataBaseOp;
import kd.wtc.wtp.opplugin.web.newcoordination.validate.EmpCoordVerifyBillValidator;

/**
 *
 * 变动核查单操作插件
 */
public final class EmpCoordVerifyBillOp extends HRDataBaseOp {
  private static final Log LOG = LogFactory.getLog(EmpCoordVerifyBillOp.class);

  /**
   * 操作属性加载
   *
   * @param args 事件参数
   */
  @Override
  public void onPreparePropertys(PreparePropertysEventArgs args) {
    super.onPreparePropertys(args);
    // EmpCoordVerifyBillValidator reads group and dealresult from each entity, so both fields must
    // be loaded for the operation.
    args.getFieldKeys().add("group");
    args.getFieldKeys().add("dealresult");
  }

  /**
   * Sets validators.
   *
   * @param evt add validators event args
   */
  @Override
  public void onAddValidators(AddValidatorsEventArgs evt) {
    evt.addValidator(new EmpCoordVerifyBillValidator());
  }

  /**
   * @see AbstractOperationServicePlugIn#afterExecuteOperationTransaction(AfterOperationArgs)
   * @param args 事件参数
   */
  @Override
  public void afterExecuteOperationTransaction(AfterOperationArgs args) {
    DynamicObject[] dataEntities = args.getDataEntities();
    String operateKey = args.getOperationKey();
    //审核时，若审批流程包含确认生效监听器，则生效核查单
    if ("audit".equals(operateKey)) {
      if (null != dataEntities && dataEntities.length > 0) {
        HRBaseServiceHelper helper = new HRBaseServiceHelper("hrcs_coordbizobject");
        // One configuration row is expected for this verify bill type, and its object type, scene
        // and coordination app numbers are read below.
        DynamicObject coordBizObj = helper.queryOriginalOne("objectype.number, scene.number, coordapp.number", new QFilter[]{
                new QFilter("verifbilltype", "=", "wtp_empcoordverifbill")
        });
        // Without this configuration there is no service to route to, so the bills are left as
        // audited.
        if (null == coordBizObj) {
          return;
        }
        // The workflow check uses only the first bill's task, and its result decides for the whole
        // batch.
        if (!containsConfirmEffectWithWorkflow(dataEntities[0])) {
          return;
        }
        String objectType = coordBizObj.getString("objectype.number");
        String sceneNum = coordBizObj.getString("scene.number");
        String bizAppId = coordBizObj.getString("coordapp.number");
        // All audited bill ids are collected in entity order and passed to the service in one
        // call.
        List<Long> billIds = Arrays.stream(dataEntities).map(dy -> dy.getLong("id")).collect(Collectors.toList());
        // matchService selects the coordination service by scene number and app number, and that
        // service then makes the bills effective for the object type.
        AbstractEmployeeCoordService.matchService(sceneNum, bizAppId).effectVerifBills(objectType, billIds);
      }
    }
  }

  /**
   * 审批单是否包含confirmeffectwithworkflow监听器
   *
   * @param billDy 单据对象
   * @return true:审批单包含confirmeffectwithworkflow监听器，false：反之
   */
  private boolean containsConfirmEffectWithWorkflow(DynamicObject billDy) {
    long userId = RequestContext.get().getCurrUserId();
    // The task is found by using the bill id as the business key together with the current user,
    // who is the approver running the audit.
    long taskId = WorkflowServiceHelper.getTaskIdByBusinessKeyAndUserId(String.valueOf(billDy.get("id")), userId);
    TaskInfo taskInfo = WorkflowServiceHelper.findTaskById(taskId);
    // If there is no task for this bill and user, there is no process to inspect, so the bill is
    // treated as having no listener.
    if (taskInfo == null) {
      return false;
    }
    long procDefId = taskInfo.getProcessDefinitionId();
    List<WFFlowElement> elements = WorkflowServiceHelper.getProcElementsByProcDefId(procDefId);
    // The implementations of every audit-task listener in the process definition are joined into
    // one buffer. A match anywhere in that buffer counts, and null listeners or listeners without
    // an implementation are skipped.
    StringBuffer stringBuffer = new StringBuffer();
    for (WFFlowElement element : elements) {
      if (element instanceof WFAuditTask) {
        List<WFListener> taskListeners = ((WFAuditTask) element).getTaskListeners();
        for (WFListener taskListener : taskListeners) {
          if (taskListener != null && taskListener.getImplementation() != null) {
            stringBuffer.append(taskListener.getImplementation());
          }

        }
      }
    }
    LOG.info("containsConfirmEffectWithWorkflow={}", stringBuffer);
    return stringBuffer.indexOf("confirmeffectwithworkflow") != -1;
  }
}
