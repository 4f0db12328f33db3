/*
 * Checks transfer configurations before release. For each entity it stops at the first failing
 * step: first whether anything is left unpublished, then whether metadata parameters can be built,
 * then the parameter check of MetadataGenerateService. The release operation generates metadata
 * only for entities that pass.
 */
package kd.wtc.wtp.opplugin.web.attrecoredtrans.validator;

import java.util.Objects;
import java.util.Optional;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.hr.hbp.opplugin.validator.HRDataBaseValidator;
import kd.wtc.wtbs.business.meta.MetadataGenerateService;
import kd.wtc.wtbs.common.meta.MetadataGenParam;
import kd.wtc.wtbs.common.meta.MetadataParamCheckResult;
import kd.wtc.wtbs.common.util.WTCSymbolMultiLanguageUtil;
import kd.wtc.wtp.business.attrecordtrans.AttRecordTransGenMetadataHelper;

/**
 * Description 转存配置发布校验
 */
public class AttRecordReleaseValidator extends HRDataBaseValidator {
    @Override
    public void validate() {
        super.validate();
        ExtendedDataEntity[] dataEntities = this.getDataEntities();
        for (ExtendedDataEntity dataEntity : dataEntities) {
            DynamicObject entity = dataEntity.getDataEntity();
            // Checked first, so a fully released configuration gets a single "nothing to publish"
            // error and skips the costlier steps.
            if (this.isAllPublished(entity)) {
                this.addErrorMessage(dataEntity, ResManager.loadKDString("无可发布内容", "AttRecordReleaseValidator_0", "wtc-wtte-opplugin"));
                continue;
            }
            // An empty Optional means the configuration's fields could not be turned into
            // generation parameters, so generation is not attempted.
            Optional<MetadataGenParam> metadataGenParam = AttRecordTransGenMetadataHelper.getMetadataGenParam(dataEntity.getDataEntity());
            if (!metadataGenParam.isPresent()) {
                this.addErrorMessage(dataEntity, ResManager.loadKDString("无法解析转存信息字段。", "AttRecordReleaseValidator_1", "wtc-wtte-opplugin"));
                continue;
            }
            MetadataGenerateService service = new MetadataGenerateService();
            // A new service is created for each entity; only the check runs here, and no metadata
            // is generated.
            MetadataParamCheckResult metadataParamCheckResult = service.checkBeforeGenerate(metadataGenParam.get());
            // 检查不通过时记录错误信息
            if (!metadataParamCheckResult.isPassed()) {
                // All errors from the check are joined into one message with the caesura symbol of
                // the current language, so an entity gets one entry, not one per error.
                this.addErrorMessage(dataEntity, String.join(WTCSymbolMultiLanguageUtil.getCaesuraSymbol(), metadataParamCheckResult.getErrors()));
            }
        }

    }

    /**
     * Returns true only when neither entry has an unpublished row. A null or empty entry counts as
     * published, so a main entry whose rows are all B plus an empty item entry gives true, and so
     * do two empty entries.
     */
    private boolean isAllPublished(DynamicObject entity) {
        DynamicObjectCollection mainEntry = entity.getDynamicObjectCollection("mainentry");
        DynamicObjectCollection itemEntry = entity.getDynamicObjectCollection("itementry");
        boolean mainAllPublished = Objects.isNull(mainEntry) || mainEntry.isEmpty() || mainEntry.stream().allMatch(row -> "B".equals(row.getString("mainreleasestatus")));
        boolean itemAllPublished = Objects.isNull(itemEntry) || itemEntry.isEmpty() || itemEntry.stream().allMatch(row -> "B".equals(row.getString("itemreleasestatus")));
        return mainAllPublished && itemAllPublished;

    }
}
