/*
 * Validates attendance-file schedule records for one transfer schedule type. When the operation
 * runs as a sync, it also performs the transfer during validation. One
 * AttFileScheduleTransferService, built for that type, checks all entities and returns failures as
 * a map from record id to message. Each message is attached to its matching entity. In sync mode,
 * failed records are removed, the rest go to batchTransfer, and only its failures are attached
 * then, so a record gets each message once.
 */
package kd.wtc.wtp.opplugin.web.transfer.schedule.validator;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.ExtendedDataEntity;
import kd.hr.hbp.opplugin.validator.HRDataBaseValidator;
import kd.wtc.wtbs.business.util.WTCDynamicObjectUtils;
import kd.wtc.wtbs.common.enums.AttFileScheduleConfig;
import kd.wtc.wtbs.common.transfer.model.TransferOpResultVo;
import kd.wtc.wtbs.common.util.WTCCollections;
import kd.wtc.wtp.business.transfer.AttFileScheduleTransferService;

public class AttFileSchTransferValidator extends HRDataBaseValidator {

    /**
     * Schedule type fixed at construction; every validate call builds its service for this single
     * type only.
     */
    private final AttFileScheduleConfig transferSchType;

    public AttFileSchTransferValidator(AttFileScheduleConfig transferSchType) {
        this.transferSchType = transferSchType;
    }

    @Override
    public void validate() {
        super.validate();
        AttFileScheduleTransferService service = new AttFileScheduleTransferService(Collections.singletonList(
                this.transferSchType));

        List<DynamicObject> dataList = Arrays.stream(getDataEntities())
                .map(ExtendedDataEntity::getDataEntity)
                .collect(Collectors.toList());
        // failMap keys are record ids, which the loops below match against each entity's "id"
        // value; an id missing from the map means that record passed.
        TransferOpResultVo resultVo = service.validatorSchedule(dataList);
        Map<Long, String> failMap = resultVo.getFailMap();
        if (WTCCollections.isNotEmpty(failMap)) {
            for (ExtendedDataEntity dataEntity : getDataEntities()) {
                long dynamicObjectId = WTCDynamicObjectUtils.getBaseDataId(dataEntity.getDataEntity(), "id");
                if (failMap.containsKey(dynamicObjectId)) {
                    addErrorMessage(dataEntity, failMap.get(dynamicObjectId));
                }
            }
        }

        // An absent variable yields null, which never equals "syncData", so ordinary operations
        // stop after the validation pass.
        boolean isTransSyncData = "syncData".equals(getOption().getVariables().getOrDefault("hrinvokerparam#operate",
                null));
        if (isTransSyncData) {
            dataList.removeIf(dataObject -> failMap.containsKey(dataObject.getLong("id")));
            // Those records already carry their messages from the pass above.
            failMap.clear();
            TransferOpResultVo transferOpResultVo = service.batchTransfer(dataList);
            failMap.putAll(transferOpResultVo.getFailMap());
            if (WTCCollections.isNotEmpty(failMap)) {
                for (ExtendedDataEntity dataEntity : getDataEntities()) {
                    long dynamicObjectId = WTCDynamicObjectUtils.getBaseDataId(dataEntity.getDataEntity(), "id");
                    if (failMap.containsKey(dynamicObjectId)) {
                        addErrorMessage(dataEntity, failMap.get(dynamicObjectId));
                    }
                }
            }
        }
    }
}
