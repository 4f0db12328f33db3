/*
 * Discards attendance files through a discard service instead of the platform's own processing.
 * Validators check whether discarding is allowed, the sync state, and running calculations. Before
 * the transaction, every selected boid is cached as locked under "fileRemoveBoId", and the
 * operation fails if any boid cannot be locked. The transaction is then cancelled, and the service
 * discards the files, including leave-tagged employees. The cached boids are cleared on rollback,
 * after the transaction, and when locking fails.
 */
package kd.wtc.wtp.opplugin.web.attfile;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.bos.entity.plugin.args.AfterOperationArgs;
import kd.bos.entity.plugin.args.BeforeOperationArgs;
import kd.bos.entity.plugin.args.BeginOperationTransactionArgs;
import kd.bos.entity.plugin.args.RollbackOperationArgs;
import kd.bos.exception.KDBizException;
import kd.hr.hbp.opplugin.web.HRDataBaseOp;
import kd.wtc.wtbs.business.util.WTCDynamicObjectUtils;
import kd.wtc.wtbs.common.predata.wtp.PreDataAttend;
import kd.wtc.wtbs.common.util.WTCCollections;
import kd.wtc.wtbs.common.util.WTCStringUtils;
import kd.wtc.wtp.business.attfile.AttFileSyncService;
import kd.wtc.wtp.business.attfile.discard.AttFileDiscardServiceImpl;
import kd.wtc.wtp.common.enums.AttFileTaskCacheInfoEnum;
import kd.wtc.wtp.common.kdstring.AttFileKDString;
import kd.wtc.wtp.common.model.file.AttFileDiscardCheckModel;
import kd.wtc.wtp.opplugin.web.attfile.validator.AttFileBaseDiscardValidator;
import kd.wtc.wtp.opplugin.web.attfile.validator.AttFileDiscardCalcRunningValidator;
import kd.wtc.wtp.opplugin.web.attfile.validator.AttFileSynValidator;

/**
 * @Description 考勤档案废除
 */
public final class AttFileBaseDiscardOp extends HRDataBaseOp {

    @Override
    public void onPreparePropertys(PreparePropertysEventArgs args) {
        super.onPreparePropertys(args);
        List<String> fieldKeys = args.getFieldKeys();
        // "boid", "atttag" and "employee.id" are read by the transaction steps below, so they must
        // be loaded.
        fieldKeys.add("employee.id");
        fieldKeys.add("employee");
        fieldKeys.add("boid");
        fieldKeys.add("usablestatus");
        fieldKeys.add("atttag");
    }

    @Override
    public void onAddValidators(final AddValidatorsEventArgs validatorsEventArgs) {
        // Built without boids because no records are at hand when validators are registered. Only
        // the coordination flag is set here.
        AttFileDiscardCheckModel attFileDiscardCheckModel = getAttFileDiscardCheckModel(null);
        // 校验是否允许废除
        validatorsEventArgs.addValidator(new AttFileBaseDiscardValidator(attFileDiscardCheckModel));
        validatorsEventArgs.addValidator(new AttFileSynValidator());
        //校验是否计算正在运行中
        validatorsEventArgs.addValidator(new AttFileDiscardCalcRunningValidator());
    }


    @Override
    public void beforeExecuteOperationTransaction(BeforeOperationArgs beforeOperationArgs) {
        DynamicObject[] dataEntities = beforeOperationArgs.getDataEntities();
        // Collecting into a set means duplicate boids are cached only once.
        Set<Long> boIdSet = Arrays.stream(dataEntities).map(d -> d.getLong("boid")).collect(Collectors.toSet());
        OperateOption option = getOption();
        //校验选中记录是否锁定，并缓存boId
        Map<Long, String> boToErrMap = AttFileSyncService.getInstance().cacheAttFileSynAndSetOp(option, boIdSet, AttFileTaskCacheInfoEnum.ATT_FILE_DISCARD, "fileRemoveBoId");
        // Any entry means at least one boid could not be locked. The cache just written is removed
        // before failing, so no boid stays marked.
        if (WTCCollections.isNotEmpty(boToErrMap)) {
            AttFileSyncService.getInstance().removeFileSynOpCache(option, "fileRemoveBoId");
            throw new KDBizException(AttFileKDString.existLockFile());
        }
    }

    @Override
    public void beginOperationTransaction(final BeginOperationTransactionArgs beginOperationTransactionArgs) {
        // Cancelling stops the platform's own processing, and the discard service below does all
        // the work.
        beginOperationTransactionArgs.setCancelOperation(true);
        List<Long> fileBoIds = Arrays.stream(beginOperationTransactionArgs.getDataEntities())
                .map(d-> d.getLong("boid"))
                .collect(Collectors.toList());
        AttFileDiscardCheckModel attFileDiscardCheckModel = getAttFileDiscardCheckModel(fileBoIds);
        OperateOption option = getOption();
        attFileDiscardCheckModel.setOption(option);
        //构造离职人员信息
        List<Long> leavePersonList = Arrays.stream(beginOperationTransactionArgs.getDataEntities())
                .filter(dy -> PreDataAttend.PD_LEAVE.longValue() == WTCDynamicObjectUtils.getBaseDataId(dy, "atttag"))
                .map(dy -> WTCDynamicObjectUtils.getBaseDataId(dy, "employee.id"))
                .collect(Collectors.toList());
        attFileDiscardCheckModel.setLeavePersonIds(leavePersonList);
        List<Long> failBoIds = AttFileDiscardServiceImpl.getInstance().discardAttFileHandler(attFileDiscardCheckModel);
        // Any failed boid aborts the whole operation with a single error instead of per-file
        // messages.
        if (WTCCollections.isNotEmpty(failBoIds)) {
            throw new KDBizException(AttFileKDString.fileDiscardFail());
        }
    }

    /**
     * fileBoIds may be null, as in the validator call. fromCoordination is set only when the
     * "fromcoordination" variable is non-empty; otherwise it keeps the model's default.
     */
    public AttFileDiscardCheckModel getAttFileDiscardCheckModel(final List<Long> fileBoIds) {
        AttFileDiscardCheckModel attFileDiscardCheckModel = new AttFileDiscardCheckModel();
        attFileDiscardCheckModel.setFileBoIds(fileBoIds);
        if (WTCStringUtils.isNotEmpty(getOption().getVariables().get("fromcoordination"))) {
            attFileDiscardCheckModel.setFromCoordination(true);
        }
        return attFileDiscardCheckModel;
    }

    @Override
    public void rollbackOperation(final RollbackOperationArgs rollbackOperationArgs) {
        // Clears the lock cache on rollback so that a failed discard does not leave files marked.
        AttFileSyncService.getInstance().removeFileSynOpCache(this.getOption(), "fileRemoveBoId");
    }

    @Override
    public void afterExecuteOperationTransaction(AfterOperationArgs afterOperationArgs) {
        // The same cleanup runs after a normal finish, so the cache lasts for only one operation.
        AttFileSyncService.getInstance().removeFileSynOpCache(this.getOption(), "fileRemoveBoId");
    }

}
