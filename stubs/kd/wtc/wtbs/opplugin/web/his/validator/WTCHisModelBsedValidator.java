// Replacement for the sibling base-services application's history-model validator: each referenced
// history-model field (addHisModelFields) must be in effect (bsed..bsled) on the entity's bsed.
package kd.wtc.wtbs.opplugin.web.his.validator;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.orm.DataStore;
import kd.hr.hbp.opplugin.validator.HRDataBaseValidator;

public class WTCHisModelBsedValidator extends HRDataBaseValidator {

    private final List<String> hisModelFields = new ArrayList<>();

    public void addHisModelFields(String[] fields) {
        hisModelFields.addAll(Arrays.asList(fields));
    }

    @Override
    public void validate() {
        for (ExtendedDataEntity dataEntity : getDataEntities()) {
            DynamicObject dy = dataEntity.getDataEntity();
            Date bsed = dy.getDate("bsed");
            for (String field : hisModelFields) {
                DynamicObject ref = dy.getDynamicObject(field);
                if (bsed == null || ref == null) {
                    continue;
                }
                DynamicObject stored = DataStore.load(ref.getDataEntityType().getName(), ref.getPkValue());
                DynamicObject his = stored == null ? ref : stored;
                Date refBsed = his.getDate("bsed");
                Date refBsled = his.getDate("bsled");
                if ((refBsed != null && refBsed.after(bsed)) || (refBsled != null && refBsled.before(bsed))) {
                    String name = dy.getDataEntityType().getProperties().get(field).getDisplayName().getLocaleValue();
                    addErrorMessage(dataEntity, ResManager.loadKDString("“%1$s”在生效日期%2$s不在有效期内。",
                            "WTCHisModelBsedValidator_0", "wtc-wtbs-opplugin", name,
                            new SimpleDateFormat("yyyy-MM-dd").format(bsed)));
                }
            }
        }
    }
}
