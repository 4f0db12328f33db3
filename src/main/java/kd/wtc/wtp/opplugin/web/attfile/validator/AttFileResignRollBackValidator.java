/*
 * Checks whether each attendance file may have its resignation rolled back, unless the option
 * variable wtc_ignore_resirollback_validate is "true". The checks run in three passes and errors
 * accumulate, so one entity can collect several. First, files stored as discarded are rejected.
 * Second, the employee's last file must be in the stopped attendance status and must be this same
 * file, compared by boid. Third, one certificate check over all the employees either blocks or
 * warns every entity in the batch.
 */
package kd.wtc.wtp.opplugin.web.attfile.validator;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.opplugin.validator.HRDataBaseValidator;
import kd.wtc.wtbs.business.license.CertControlType;
import kd.wtc.wtbs.business.license.CertService;
import kd.wtc.wtbs.business.util.WTCDynamicObjectUtils;
import kd.wtc.wtbs.business.web.file.AttFileQueryServiceImpl;
import kd.wtc.wtbs.common.enums.file.AttStatusEnum;
import kd.wtc.wtp.business.attfile.AttFileCoreDataService;
import kd.wtc.wtp.common.kdstring.AttFileKDString;

/**
 * 离职回退校验
 */
public class AttFileResignRollBackValidator extends HRDataBaseValidator {

    private static final Log LOG = LogFactory.getLog(AttFileResignRollBackValidator.class);

    @Override
    public void validate() {
        super.validate();
        // Only the exact string "true" skips the checks, and base validation has already run by
        // then.
        if ("true".equals(getOption().getVariableValue("wtc_ignore_resirollback_validate", "false"))) {
            return;
        }
        LOG.info("AttFileResignRollBackValidator.start");
        List<Object> fileIds = Arrays.stream(getDataEntities())
            .map(ExtendedDataEntity::getDataEntity)
            .filter(Objects::nonNull).map(dy -> dy.get("id")).collect(Collectors.toList());
        // Usable status is read from the stored records, and on a duplicate id the later record
        // wins.
        List<DynamicObject> dynamicObjects = AttFileQueryServiceImpl.getInstance().queryAttFileByIds(
            "id,boid,employee,employee.id,textname,number,usablestatus,atttag.id, atttag.attendstatus", fileIds);
        Map<Long, DynamicObject> attFileDyMap = dynamicObjects.stream()
            .collect(Collectors.toMap(dy -> dy.getLong("id"), dy -> dy, (o1, o2) -> o2));

        for (ExtendedDataEntity extDataEntity : getDataEntities()) {
            DynamicObject dataEntity = extDataEntity.getDataEntity();
            if (dataEntity == null) {
                continue;
            }

            // 废弃档案不可发起离职回退
            long fileId = dataEntity.getLong("id");
            DynamicObject attFileDy = attFileDyMap.get(fileId);
            // A file missing from the query result passes this check.
            if (attFileDy != null && "-1".equals(attFileDy.getString("usablestatus"))) {
                this.addFatalErrorMessage(extDataEntity, AttFileKDString.fileDiscardedToResignFile());
            }
        }

        Map<Long, DynamicObject> employeeLastFileMap =
        AttFileCoreDataService.getInstance().getEmployeeLastFileMap(Arrays.stream(getDataEntities()).map(ExtendedDataEntity::getDataEntity).collect(Collectors.toList()));

        for (ExtendedDataEntity extDataEntity : getDataEntities()) {
            DynamicObject dataEntity = extDataEntity.getDataEntity();
            if (dataEntity == null) {
                continue;
            }
            long fileBoId = dataEntity.getLong("boid");
            // The map is read by the file's boid. When there is no last file, no error is raised.
            DynamicObject lastAttFileDy = employeeLastFileMap.get(fileBoId);
            if (lastAttFileDy != null) {
                if (!AttStatusEnum.ATT_STOP.getCode().equals(lastAttFileDy.get("atttag.attendstatus"))) {
                    this.addFatalErrorMessage(extDataEntity, AttFileKDString.lastFileNotStop());
                } else {
                    // The last file is stopped but belongs to a different boid, so the error names
                    // that file's number.
                    long lastFileBoId = lastAttFileDy.getLong("boid");
                    if (fileBoId != lastFileBoId) {
                        this.addFatalErrorMessage(extDataEntity, AttFileKDString.resignRollBackLastFile(lastAttFileDy.getString("number")));
                    }
                }
            }
        }

        // 证书管控
        Set<Long> employeeIds = Arrays.stream(getDataEntities()).map(ExtendedDataEntity::getDataEntity)
            .filter(Objects::nonNull)
            .map(dy -> WTCDynamicObjectUtils.getBaseDataId(dy, "employee")).collect(Collectors.toSet());
        // One call covers every employee in the batch, so its result applies to all entities
        // together.
        Map<String, Object> checkRes = CertService.certControlOfAttPerson("wtp", "wtp_attfilebase", employeeIds,
            CertControlType.VALIDATORANDAPPLYCHECK);
        Map<String, String> msg = (Map<String, String>)checkRes.get("msg");
        // A forbidden result adds a fatal error to every entity, including those with no data;
        // otherwise, a show-message flag of "true" adds the same text as a warning.
        if (Boolean.TRUE.equals(checkRes.get(CertService.FORBIDDEN))) {
            for (ExtendedDataEntity extDataEntity : getDataEntities()) {
                this.addFatalErrorMessage(extDataEntity, msg.get("message"));
            }
        } else if (msg != null && HRStringUtils.equals(msg.get(CertService.SHOW_MESSAGE), Boolean.TRUE.toString())) {
            for (ExtendedDataEntity extDataEntity : getDataEntities()) {
                this.addWarningMessage(extDataEntity, msg.get("message"));
            }
        }

    }


}
