/*
 * Loads every field of the wtp_swshiftbaseset entity into the operation and appends
 * SwShiftBaseSetValidator to the validators from the base class.
 */
package kd.wtc.wtp.opplugin.web.swshift.baseset;

import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.hr.hbp.opplugin.web.HRDataBaseOp;
import kd.wtc.wtp.opplugin.web.swshift.validate.SwShiftBaseSetValidator;

/**
 * 倒班计划基础设置
 */
public final class SwShiftBaseOp extends HRDataBaseOp {

    @Override
    public void onPreparePropertys(PreparePropertysEventArgs e){
        super.onPreparePropertys(e);
        // The field list always comes from this fixed entity's metadata, so any field added to it
        // is loaded without changing this code.
        final MainEntityType baseSetEntity = EntityMetadataCache.getDataEntityType("wtp_swshiftbaseset");
        for (final IDataEntityProperty property : baseSetEntity.getProperties()) {
            e.getFieldKeys().add(property.getName());
        }
    }

    @Override
    public void onAddValidators(final AddValidatorsEventArgs e){
        super.onAddValidators(e);
        // The validator is added straight to the list after the base class validators, so it runs
        // alongside them rather than replacing them.
        e.getValidators().add(new SwShiftBaseSetValidator());
    }
}
