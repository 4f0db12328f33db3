/*
 * For each schedule config, looks up the form id for the page number in "schedulepage". If that
 * metadata is missing, the entity gets a fatal error and is skipped. Otherwise the form's parent
 * entity number must match the type: "1" requires wtp_attfiletimesche and "2" requires
 * wtp_attfilenontimesche, compared ignoring case. Any other type value passes without a template
 * check.
 */
package kd.wtc.wtp.opplugin.web.schedule.validator;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.metadata.dao.MetaCategory;
import kd.bos.metadata.dao.MetadataReader;
import kd.hr.hbp.opplugin.validator.HRDataBaseValidator;
import kd.wtc.wtbs.common.constants.ScheduleConfigConst;
import kd.wtc.wtbs.common.util.third.util.StringUtils;

/**
 * Checks on save that the configured schedule page exists and inherits the template matching its type.
 */
public class ScheduleConfigValidator extends HRDataBaseValidator implements ScheduleConfigConst {

    @Override
    public void validate() {
        super.validate();
        ExtendedDataEntity[]  dataEntities = getDataEntities();
        for(ExtendedDataEntity dataEntity : dataEntities) {
            DynamicObject dy = dataEntity.getDataEntity();
            String type = dy.getString("type");
            String schedulePage = dy.getString("schedulepage");
            // Each lookup creates a new MetadataReader; an empty id means no form with that number
            // exists.
            String formId = new MetadataReader().loadIdByNumber(schedulePage, MetaCategory.Form);
            if (StringUtils.isEmpty(formId)) {
                addFatalErrorMessage(dataEntity, ResManager.loadKDString("编码为%1$s的元数据不存在。", "ScheduleConfigValidator_01", "wtc-wtp-opplugin",schedulePage));
                continue;
            }
            // The parent id taken from the form metadata is turned into a number so it can be
            // compared with the template names.
            String parentId = new MetadataReader().readEntityMetaByFormId(formId).getParentId();
            String parentNumber = new MetadataReader().getEntityNumberById(parentId);
            // A wrong parent gives a fatal error, but the loop still moves on to the next entity.
            if ("1".equals(type) && !"wtp_attfiletimesche".equalsIgnoreCase(parentNumber)) {
                addFatalErrorMessage(dataEntity, ResManager.loadKDString("编码为%1$s的元数据继承的模板不正确，请调整。", "ScheduleConfigValidator_02", "wtc-wtp-opplugin",schedulePage));
            } else if ("2".equals(type) && !"wtp_attfilenontimesche".equalsIgnoreCase(parentNumber)) {
                addFatalErrorMessage(dataEntity, ResManager.loadKDString("编码为%1$s的元数据继承的模板不正确，请调整。", "ScheduleConfigValidator_02", "wtc-wtp-opplugin",schedulePage));
            }
        }
    }
}
