/*
 * Restores invalid exception bills by re-running the wtcreaudit operation on the business bills
 * they point to, and lets only records whose re-audit succeeded continue through the transaction.
 * Records are grouped by billtype, and each type is mapped to a bill page through
 * InValidExBillConst.BILL_TYPE_PAGE_MAP. Each group is re-audited in one call keyed by billid.
 * Failures reported for a business bill are copied onto every invalid record that references it,
 * and those records are dropped from the data entities.
 */
package kd.wtc.wtp.opplugin.web.invalidexbill;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.operate.result.IOperateInfo;
import kd.bos.entity.operate.result.OperateErrorInfo;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.bos.entity.plugin.args.BeginOperationTransactionArgs;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.servicehelper.operation.OperationServiceHelper;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.opplugin.web.HRDataBaseOp;
import kd.wtc.wtbs.common.util.third.collect.Sets;
import kd.wtc.wtp.constants.invalidexbill.InValidExBillConst;

/**
 * 无效单据重新生效
 */
public final class InValidExBillRecoverOp extends HRDataBaseOp {

    private static final Log LOG = LogFactory.getLog(InValidExBillRecoverOp.class);

    @Override
    public void onPreparePropertys(PreparePropertysEventArgs e) {
        super.onPreparePropertys(e);

        // All fields are loaded because the records are later logged, grouped and filtered by
        // billno, billtype, billid and id.
        e.getFieldKeys().addAll(billEntityType.getAllFields().keySet());
    }

    @Override
    public void beginOperationTransaction(BeginOperationTransactionArgs args) {
        super.beginOperationTransaction(args);

        LOG.info("UnValidExBillRecoverOp.beginOperationTransaction.{}", Arrays.stream(args.getDataEntities())
                .map(e -> e.getString("billno"))
                .collect(Collectors.toList()));

        Set<Long> failExBillIds = Sets.newHashSetWithExpectedSize(args.getDataEntities().length);
        Map<String, List<DynamicObject>> billTypeGroupDys = Arrays.stream(args.getDataEntities()).collect(Collectors.groupingBy(e -> e.getString("billtype")));
        for (Map.Entry<String, List<DynamicObject>> entry : billTypeGroupDys.entrySet()) {
            String billPageNumber = InValidExBillConst.BILL_TYPE_PAGE_MAP.get(entry.getKey());
            // Records whose bill type is missing from the map, or that arrive when there is no
            // operation result, are not re-audited and stay in the entities.
            if (HRStringUtils.isNotEmpty(billPageNumber) && getOperationResult() != null) {
                // isBatch is true whenever more than one record is processed overall, not per
                // group.
                doReAudit(failExBillIds, entry, billPageNumber, args.getDataEntities().length != 1);
            }
        }
        // Only records whose business bill re-audited without reported errors go on to the rest of
        // the transaction.
        args.setDataEntities(Arrays.stream(args.getDataEntities())
                .filter(e -> !failExBillIds.contains(e.getLong("id")))
                .toArray(DynamicObject[]::new));
    }

    /**
     * 重新执行审批
     * 1.执行审批，若审批失败，则当前无效单据不生效，并记录失败原因
     *
     * @param failExBillIds 失败单据id
     * @param entry 待重新审批单据信息
     */
    private void doReAudit(Set<Long> failExBillIds, Map.Entry<String, List<DynamicObject>> entry, String billPageNumber, boolean isBatch) {
        // Several invalid records can point to the same business bill; grouping by billid
        // re-audits each bill once and keeps the records to blame if it fails.
        Map<Long, List<DynamicObject>> billDyMap = entry.getValue().stream().collect(Collectors.groupingBy(e -> e.getLong("billid")));
        OperateOption operateOption = OperateOption.create();
        operateOption.setVariableValue("ishasright", Boolean.TRUE.toString());
        operateOption.setVariableValue("batchOpExecute", String.valueOf(isBatch));
        operateOption.setVariableValue("skipCheckDataPermission", Boolean.TRUE.toString());
        operateOption.setVariableValue("fromPage", "wtp_invalidexbill");
        OperationResult operationResult = OperationServiceHelper.executeOperate("wtcreaudit", billPageNumber, billDyMap.keySet().toArray(), operateOption);

        if (!operationResult.isSuccess() && operationResult.getAllErrorOrValidateInfo() != null) {
            LOG.info("UnValidExBillRecoverOp.executeOperate.fail:{}", operationResult);
            List<IOperateInfo> billErrorInfos = operationResult.getAllErrorOrValidateInfo().stream()
                    .filter(Objects::nonNull).collect(Collectors.toList());
            for (IOperateInfo billErrorInfo : billErrorInfos) {
                // The error's pk is the business bill id. Example: if bills 100 and 200 are
                // re-audited and 200 fails, every invalid record grouped under 200 is marked
                // failed with that title and message.
                Long billId = Long.parseLong(billErrorInfo.getPkValue().toString());
                for (DynamicObject unValidExBillDy : billDyMap.get(billId)) {
                    OperateErrorInfo errorInfo = new OperateErrorInfo();
                    errorInfo.setPkValue(unValidExBillDy.getPkValue());
                    failExBillIds.add(unValidExBillDy.getLong("id"));

                    errorInfo.setTitle(billErrorInfo.getTitle());
                    errorInfo.setMessage(billErrorInfo.getMessage());
                    // Level and error code are copied only when the source info is an
                    // OperateErrorInfo; other info types leave the new error's defaults.
                    if (billErrorInfo instanceof OperateErrorInfo) {
                        errorInfo.setLevel(((OperateErrorInfo) billErrorInfo).getLevel());
                        errorInfo.setErrorCode(((OperateErrorInfo) billErrorInfo).getErrorCode());
                    }
                    getOperationResult().addErrorInfo(errorInfo);
                }
            }
        }
    }
}
