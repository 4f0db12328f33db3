// Stand-in for the host platform's local operation service: runs an operation on data entities
// of one entity through the same life cycle as OperationServiceHelper.executeOperate.
package kd.bos.service.operation;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.servicehelper.operation.OperationServiceHelper;

public class OperationServiceImpl {

    /** The entity is the one the data entities are typed by; no entities give an empty success. */
    public OperationResult localInvokeOperation(String operationKey, DynamicObject[] dataEntities, OperateOption option) {
        if (dataEntities.length == 0) {
            return new OperationResult();
        }
        String entityNumber = dataEntities[0].getDataEntityType().getName();
        return OperationServiceHelper.executeOperate(operationKey, entityNumber, dataEntities, option);
    }
}
