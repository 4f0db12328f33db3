/*
 * Operation plugin that checks attendance file transfer data and, for sync calls, carries out the
 * transfer. Two validators share a set of failed ids: the first runs AttFileTransferService
 * validation on all entities, reports failures and records their ids. The second acts only when
 * the invoker operate variable equals "syncData"; it transfers the entities that did not fail and
 * reports any transfer failures. Because the set is filled only by the first validator, the second
 * depends on it running first.
 */
package kd.wtc.wtp.opplugin.web.transfer;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.bos.entity.validate.AbstractValidator;
import kd.hr.hbp.opplugin.web.HRDataBaseOp;
import kd.wtc.wtbs.business.util.WTCDynamicObjectUtils;
import kd.wtc.wtbs.common.util.WTCCollections;
import kd.wtc.wtp.business.transfer.AttFileTransferService;

/**
 * 考勤档案迁移数据-单据操作插件
 */
public final class AttFileTransferOp extends HRDataBaseOp {

    /**
     * 添加标准校验器
     *
     * @param args 事件参数
     */
    @Override
    public void onAddValidators(final AddValidatorsEventArgs args) {
        super.onAddValidators(args);

        //校验信息记录
        Set<Long> validatorFailIdMap = new HashSet<>(args.getDataEntities().length);

        args.addValidator(new AbstractValidator() {
            @Override
            public void validate() {
                // A new service for each call; its failMap is keyed by entity id, with the error
                // message as the value.
                AttFileTransferService attFileTransferService = new AttFileTransferService();
                attFileTransferService.attFileTransValidator(args.getDataEntities());
                Map<Long, String> failMap = attFileTransferService.getFailMap();
                // Failed ids are recorded before any messages are attached, so the second
                // validator can leave them out.
                validatorFailIdMap.addAll(failMap.keySet());
                if (WTCCollections.isNotEmpty(failMap)) {
                    for (final ExtendedDataEntity dataEntity : this.getDataEntities()) {
                        // Entities are matched to failures by id; an entity whose id is absent
                        // from failMap gets no error.
                        final long dynamicObjectId = WTCDynamicObjectUtils.getBaseDataId(dataEntity.getDataEntity(), "id");
                        if (failMap.containsKey(dynamicObjectId)) {
                            this.addErrorMessage(dataEntity, failMap.get(dynamicObjectId));
                        }
                    }
                }
            }
        });

        args.addValidator(new AbstractValidator() {
            @Override
            public void validate() {
                // A missing variable yields null, which never equals "syncData", so the transfer
                // is skipped.
                boolean isTransSyncData = "syncData".equals(getOption().getVariables().getOrDefault("hrinvokerparam#operate", null));
                if (isTransSyncData) {
                    // Example: a batch with ids {1,2,3} where 2 failed validation leaves {1,3} for
                    // transfer.
                    DynamicObject[] realSaveDynArr = Arrays.stream(args.getDataEntities()).filter(dyn -> !validatorFailIdMap.contains(WTCDynamicObjectUtils.getBaseDataId(dyn, "id"))).toArray(DynamicObject[]::new);
                    // Nothing is left to transfer when every entity failed validation or the batch
                    // is empty.
                    if (realSaveDynArr.length < 1) {
                        return;
                    }
                    AttFileTransferService attFileTransferService = new AttFileTransferService();
                    // The transfer runs inside validation, with the operation option passed
                    // through; its own failures are reported against the matching entities below.
                    attFileTransferService.transferAttFile(getOption(), realSaveDynArr);
                    Map<Long, String> failMap = attFileTransferService.getFailMap();
                    if (WTCCollections.isNotEmpty(failMap)) {
                        for (final ExtendedDataEntity dataEntity : this.getDataEntities()) {
                            final long dynamicObjectId = WTCDynamicObjectUtils.getBaseDataId(dataEntity.getDataEntity(), "id");
                            if (failMap.containsKey(dynamicObjectId)) {
                                this.addErrorMessage(dataEntity, failMap.get(dynamicObjectId));
                            }
                        }
                    }
                }
            }
        });

    }
}
