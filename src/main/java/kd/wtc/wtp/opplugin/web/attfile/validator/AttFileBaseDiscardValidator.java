/*
 * Validates discarding attendance files. All entities go to the discard service in one call,
 * together with the check model given at construction and the operation options. The returned tips
 * are keyed by each file's boid and become fatal errors on the matching entity.
 */
package kd.wtc.wtp.opplugin.web.attfile.validator;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.ExtendedDataEntity;
import kd.hr.hbp.opplugin.validator.HRDataBaseValidator;
import kd.wtc.wtbs.common.util.WTCCollections;
import kd.wtc.wtp.business.attfile.discard.AttFileDiscardServiceImpl;
import kd.wtc.wtp.common.model.file.AttFileDiscardCheckModel;

/**
 * 考勤档案废弃校验器
 */
public class AttFileBaseDiscardValidator extends HRDataBaseValidator {

    private AttFileDiscardCheckModel attFileDiscardCheckModel;

    public AttFileBaseDiscardValidator(AttFileDiscardCheckModel attFileDiscardCheckModel) {
        this.attFileDiscardCheckModel = attFileDiscardCheckModel;
    }

    @Override
    public void validate() {
        super.validate();

        ExtendedDataEntity[] extendedDataEntities = getDataEntities();
        List<DynamicObject> dataEntities = Arrays.stream(extendedDataEntities).map(ExtendedDataEntity::getDataEntity).collect(Collectors.toList());

        // Results come back as a map from boid to tips, so entities sharing a boid receive the
        // same tips.
        Map<Long, List<String>> checkResults = AttFileDiscardServiceImpl.getInstance().checkDiscardFile(dataEntities,attFileDiscardCheckModel, getOption());
        for (int i = 0; i < extendedDataEntities.length; i++) {
            ExtendedDataEntity extendedDataEntity = extendedDataEntities[i];
            Long boid = extendedDataEntity.getDataEntity().getLong("boid");

            List<String> tipsList = checkResults.get(boid);
            // A boid with no entry or an empty list means the file passed; each tip is added as
            // its own fatal error.
            if (WTCCollections.isNotEmpty(tipsList)) {
                for (String tips : tipsList) {
                    addFatalErrorMessage(extendedDataEntity,tips);
                }
            }
        }
    }
}
