// Stand-in for the host platform's operation service: runs an operation's life cycle on the
// plug-ins that the entity's metadata binds to the operation key, as the platform does.
package kd.bos.servicehelper.operation;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.operate.result.OperateErrorInfo;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.bos.entity.plugin.args.AfterOperationArgs;
import kd.bos.entity.plugin.args.BeforeOperationArgs;
import kd.bos.entity.plugin.args.BeginOperationTransactionArgs;
import kd.bos.entity.plugin.args.EndOperationTransactionArgs;
import kd.bos.entity.plugin.args.ReturnOperationArgs;
import kd.bos.entity.plugin.args.RollbackOperationArgs;
import kd.bos.entity.validate.AbstractValidator;
import kd.bos.entity.validate.ErrorLevel;
import kd.bos.entity.validate.ValidateContext;
import kd.bos.orm.DataStore;
import kd.hr.hbp.opplugin.web.HRDataBaseOp;

public class OperationServiceHelper {

    /** Runs the operation on the stored rows of the given pks; a pk that is not stored fails. */
    public static OperationResult executeOperate(String operationKey, String entityNumber, Object[] pks, OperateOption option) {
        List<DynamicObject> found = new ArrayList<>();
        List<OperateErrorInfo> missing = new ArrayList<>();
        for (int i = 0; i < pks.length; i++) {
            DynamicObject row = DataStore.load(entityNumber, pks[i]);
            if (row == null) {
                missing.add(new OperateErrorInfo(i, pks[i], ErrorLevel.Error,
                        ResManager.loadKDString("数据不存在：%s", "OperationServiceHelper_0", "bos-stand-in", pks[i])));
            } else {
                found.add(row);
            }
        }
        OperationResult result = found.isEmpty() ? new OperationResult()
                : executeOperate(operationKey, entityNumber, found.toArray(new DynamicObject[0]), option);
        missing.forEach(result::addErrorInfo);
        result.setSuccess(result.isSuccess() && missing.isEmpty());
        return result;
    }

    public static OperationResult executeOperate(String operationKey, String entityNumber, DynamicObject[] dataEntities, OperateOption option) {
        MainEntityType entityType = EntityMetadataCache.getDataEntityType(entityNumber);
        OperationResult result = new OperationResult();
        List<HRDataBaseOp> plugins = new ArrayList<>();
        for (String className : entityType.getOperationPlugins(operationKey)) {
            HRDataBaseOp plugin = newPlugin(className);
            plugin.initialize(entityType, option, result);
            plugins.add(plugin);
        }
        PreparePropertysEventArgs prepareArgs = new PreparePropertysEventArgs();
        plugins.forEach(plugin -> plugin.onPreparePropertys(prepareArgs));
        AddValidatorsEventArgs validatorArgs = new AddValidatorsEventArgs(dataEntities);
        plugins.forEach(plugin -> plugin.onAddValidators(validatorArgs));

        DynamicObject[] passed = validate(operationKey, entityNumber, dataEntities, option, validatorArgs.getValidators(), result);
        if (passed.length == 0) {
            result.setSuccess(false);
            return result;
        }
        BeforeOperationArgs beforeArgs = new BeforeOperationArgs(operationKey, passed);
        plugins.forEach(plugin -> plugin.beforeExecuteOperationTransaction(beforeArgs));
        if (beforeArgs.isCancel()) {
            result.setSuccess(false);
            result.setMessage(beforeArgs.getCancelMessage());
            return result;
        }
        DynamicObject[] entities = beforeArgs.getDataEntities();
        Map<String, Map<Long, DynamicObject>> snapshot = DataStore.snapshot();
        try {
            BeginOperationTransactionArgs beginArgs = new BeginOperationTransactionArgs(operationKey, entities);
            plugins.forEach(plugin -> plugin.beginOperationTransaction(beginArgs));
            entities = beginArgs.getDataEntities();
            if (!beginArgs.isCancelOperation()) {
                writeData(operationKey, entityNumber, entities);
            }
            EndOperationTransactionArgs endArgs = new EndOperationTransactionArgs(operationKey, entities);
            plugins.forEach(plugin -> plugin.endOperationTransaction(endArgs));
        } catch (RuntimeException e) {
            DataStore.restore(snapshot);
            RollbackOperationArgs rollbackArgs = new RollbackOperationArgs(operationKey, entities);
            plugins.forEach(plugin -> plugin.rollbackOperation(rollbackArgs));
            result.setSuccess(false);
            result.setMessage(e.getMessage());
            return result;
        }
        for (DynamicObject entity : entities) {
            result.getSuccessPkIds().add(entity.getPkValue());
        }
        AfterOperationArgs afterArgs = new AfterOperationArgs(operationKey, entities);
        plugins.forEach(plugin -> plugin.afterExecuteOperationTransaction(afterArgs));
        ReturnOperationArgs returnArgs = new ReturnOperationArgs(result);
        plugins.forEach(plugin -> plugin.onReturnOperation(returnArgs));
        return result;
    }

    private static HRDataBaseOp newPlugin(String className) {
        try {
            // Each bound class is cast to HRDataBaseOp, so a plug-in that does not extend it fails
            // here with ClassCastException, while the platform runs any operation service plug-in.
            return (HRDataBaseOp) Class.forName(className).getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("cannot create plug-in " + className, e);
        }
    }

    /** Runs the validators in priority order and returns the entities that none of them failed. */
    private static DynamicObject[] validate(String operationKey, String entityNumber, DynamicObject[] dataEntities,
                                            OperateOption option, List<AbstractValidator> validators, OperationResult result) {
        ExtendedDataEntity[] extendedEntities = new ExtendedDataEntity[dataEntities.length];
        for (int i = 0; i < dataEntities.length; i++) {
            extendedEntities[i] = new ExtendedDataEntity(dataEntities[i], i);
        }
        ValidateContext context = new ValidateContext();
        List<AbstractValidator> ordered = new ArrayList<>(validators);
        ordered.sort(Comparator.comparing(AbstractValidator::getValidatePriority));
        for (AbstractValidator validator : ordered) {
            validator.setEntityKey(entityNumber);
            validator.setOperateKey(operationKey);
            validator.setOption(option);
            validator.setValidateContext(context);
            validator.setDataEntities(extendedEntities);
            validator.validate();
        }
        context.getErrorInfos().forEach(result::addErrorInfo);
        List<DynamicObject> passed = new ArrayList<>();
        for (ExtendedDataEntity entity : extendedEntities) {
            if (!context.getFalseDataEntities().contains(entity)) {
                passed.add(entity.getDataEntity());
            }
        }
        if (passed.size() < dataEntities.length) {
            result.setSuccess(false);
        }
        return passed.toArray(new DynamicObject[0]);
    }

    /** The platform's own data step: save, submit, audit and submiteffect write the entities, delete removes them. */
    private static void writeData(String operationKey, String entityNumber, DynamicObject[] entities) {
        for (DynamicObject entity : entities) {
            // Whether anything is written depends only on the operation key's text, so any other
            // key, including a custom key that the platform would configure as a save or delete
            // type, leaves the store unchanged.
            if (List.of("save", "submit", "audit", "submiteffect").contains(operationKey)) {
                DataStore.save(entityNumber, entity);
            } else if ("delete".equals(operationKey)) {
                DataStore.delete(entityNumber, entity.getPkValue());
            }
        }
    }
}
