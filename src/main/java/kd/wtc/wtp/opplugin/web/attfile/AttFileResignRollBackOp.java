/*
 * Rolls attendance files back from the resigned state. It loads all fields and registers the
 * rollback validator, then in the transaction sends only current-version entities to the service's
 * rollback. A non-empty message returned by the service is stored in the operation result's custom
 * data under "rollbackFileOnly" and logged at info level.
 */
package kd.wtc.wtp.opplugin.web.attfile;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.EntryType;
import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.bos.entity.plugin.args.BeginOperationTransactionArgs;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.opplugin.web.HRDataBaseOp;
import kd.wtc.wtp.business.attfile.AttFileServiceImpl;
import kd.wtc.wtp.opplugin.web.attfile.validator.AttFileResignRollBackValidator;

/**
 * 档案离职回退操作插件
 */
public final class AttFileResignRollBackOp extends HRDataBaseOp {

    private static final Log LOG = LogFactory.getLog(AttFileResignRollBackOp.class);

    @Override
    public void onPreparePropertys(PreparePropertysEventArgs e) {
        super.onPreparePropertys(e);
        // 处理字段
        e.getFieldKeys().addAll(billEntityType.getAllFields().keySet());
        // 处理分录
        e.getFieldKeys().addAll(billEntityType.getAllEntities().values().stream()
            .filter(entityType -> entityType instanceof EntryType)
            .map(entityType -> entityType.getName() + "." + "seq").collect(Collectors.toList()));
    }

    @Override
    public void onAddValidators(AddValidatorsEventArgs evt) {
        super.onAddValidators(evt);
        evt.addValidator(new AttFileResignRollBackValidator());
    }

    @Override
    public void beginOperationTransaction(BeginOperationTransactionArgs args) {
        super.beginOperationTransaction(args);
        if(args.getDataEntities() != null){
            // History versions are filtered out. If none of the entities is current, an empty list
            // is still passed to the service.
            List<DynamicObject> attFileBoDys = Arrays.stream(args.getDataEntities()).filter(dy
                    -> dy.getBoolean("iscurrentversion")).collect(Collectors.toList());
            String warnMsg = AttFileServiceImpl.getInstance().resignRollBackAttFile(attFileBoDys);
            // 存在提示信息时写入操作结果的自定义数据
            if(HRStringUtils.isNotEmpty(warnMsg) && getOperationResult() != null){
                Map<String, String> customData = getOperationResult().getCustomData();
                // A fresh map is created when the result has no custom data. It is set back on the
                // result so the message is kept either way.
                if (customData == null) {
                    customData = new HashMap<>(1);
                }
                customData.put("rollbackFileOnly", warnMsg);
                getOperationResult().setCustomData(customData);

                if (LOG.isInfoEnabled()) {
                    LOG.info("resignRollBackAttFile.beginOperationTransaction.msg：{}", warnMsg);
                }
            }

        }
    }
}
