/*
 * Publishes transfer configurations. After AttRecordReleaseValidator passes, metadata for each
 * entity is generated in its own new transaction. Then every main row, every item row and the
 * header get release status B. All entities are saved in one call at the end. A generation failure
 * throws KDBizException and leaves the loop before the save, so no status change from this call is
 * saved.
 */
package kd.wtc.wtp.opplugin.web.attrecoredtrans;

import java.util.Objects;
import java.util.Optional;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.bos.entity.plugin.args.BeginOperationTransactionArgs;
import kd.bos.exception.KDBizException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.opplugin.web.HRDataBaseOp;
import kd.wtc.wtbs.common.meta.MetadataGenResult;
import kd.wtc.wtp.business.attrecordtrans.AttRecordTransGenMetadataHelper;
import kd.wtc.wtp.opplugin.web.attrecoredtrans.validator.AttRecordReleaseValidator;

/**
 * Description AttRecordTransConfOp (转存配置)单据-发布的操作插件
 */
public final class AttRecordTransConfReleaseOp extends HRDataBaseOp {

    private static final Log LOG = LogFactory.getLog(AttRecordTransConfReleaseOp.class);

    @Override
    public void onPreparePropertys(PreparePropertysEventArgs args) {
        super.onPreparePropertys(args);
        args.getFieldKeys().add("mainentry");
        args.getFieldKeys().add("itementry");
        args.getFieldKeys().add("mainreleasestatus");
        args.getFieldKeys().add("itemreleasestatus");
        args.getFieldKeys().add("releasestatus");
        args.getFieldKeys().add("number");
        args.getFieldKeys().add("name");
        args.getFieldKeys().add("transtype");
        args.getFieldKeys().add("mainproperty");
        args.getFieldKeys().add("property");
        args.getFieldKeys().add("attitem");
        args.getFieldKeys().add("suffix");
    }

    @Override
    public void onAddValidators(AddValidatorsEventArgs validatorsEventArgs) {
        validatorsEventArgs.addValidator(new AttRecordReleaseValidator());
    }

    @Override
    public void beginOperationTransaction(final BeginOperationTransactionArgs e) {
        DynamicObject[] dataEntities = e.getDataEntities();
        // A null or empty array returns before the save, so nothing is written.
        if (Objects.isNull(dataEntities) || dataEntities.length == 0) {
            // 无数据时直接返回
            return;
        }
        for (DynamicObject dataEntity : dataEntities) {
            MetadataGenResult metadataGenResult = null;
            // requiresNew gives each entity's generation its own transaction, separate from the
            // operation's, so a rollback here covers only that entity.
            try (TXHandle h = TX.requiresNew()) {
                // Default message, kept when the helper itself throws rather than returning an
                // unsuccessful result.
                String errorMsg = ResManager.loadKDString("元数据生成失败", "AttRecordTransConfReleaseOp_0", "wtc-wtp-opplugin");
                try {
                    metadataGenResult = AttRecordTransGenMetadataHelper.genMetadata(dataEntity);
                    // A null result counts as success. An unsuccessful result supplies its first
                    // message, or the default when its list is empty; for example, messages
                    // ["x","y"] give "x".
                    if (Objects.nonNull(metadataGenResult) && !metadataGenResult.isSuccess()) {
                        errorMsg = metadataGenResult.getMsgList().isEmpty() ?
                                ResManager.loadKDString("元数据生成失败", "AttRecordTransConfReleaseOp_0", "wtc-wtp-opplugin") : metadataGenResult.getMsgList().get(0);
                        // This throw is caught by the handler below, which rolls back and rethrows
                        // with the same errorMsg.
                        throw new KDBizException(errorMsg);
                    }
                } catch (Exception exception) {
                    // Marking rollback keeps the new transaction from committing this entity's
                    // generation when the handle closes.
                    h.markRollback();
                    LOG.warn("gen metadata error", exception);
                    throw new KDBizException(errorMsg);
                }
            }
            // 生成成功，更新分录及单据发布状态为 B
            Optional.ofNullable(dataEntity.getDynamicObjectCollection("mainentry"))
                    .ifPresent(coll -> coll.forEach(row -> row.set("mainreleasestatus", "B")));
            Optional.ofNullable(dataEntity.getDynamicObjectCollection("itementry"))
                    .ifPresent(coll -> coll.forEach(row -> row.set("itemreleasestatus", "B")));
            // Null entry collections are skipped. These status changes exist only in memory until
            // the save below.
            dataEntity.set("releasestatus", "B");
        }
        // 保存更改
        HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper("wtp_attrecordtransconf");
        // Reached only when every entity generated successfully; one save persists all the B
        // statuses together.
        serviceHelper.save(dataEntities);
    }
}
