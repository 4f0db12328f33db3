/*
 * Validates moving attendance files to a new attendance management organization, taking one of
 * three paths set by the option variables. A revise value of "2" skips all checks. A serialized
 * core data object limits the check to whether its file is discarded. Otherwise the file id in
 * "op_org_variables" is checked for discard, then for a chosen organization, then by the adjust
 * checks of AttFileCheckService, whose messages fail the entities.
 */
package kd.wtc.wtp.opplugin.web.attfile.validator;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.orm.util.CollectionUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.opplugin.validator.HRDataBaseValidator;
import kd.wtc.wtbs.common.util.WTCStringUtils;
import kd.wtc.wtp.business.attfile.AttFileCheckService;
import kd.wtc.wtp.business.attfile.AttFileFormUtils;
import kd.wtc.wtp.common.model.file.FileSaveDto;

/**
 * 考勤档案调岗校验器
 */
public class AttFileBaseAdjustValidator extends HRDataBaseValidator {


    @Override
    public void validate() {
        // Returns before super.validate, so with revise set to "2" not even the base checks run.
        if (getOption().containsVariable("revise") && "2".equals(getOption().getVariableValue("revise"))) {
            return;
        }
        super.validate();
        String fileCoreDataVo = getOption().getVariables().get("fileCoreDataVo");
        if (HRStringUtils.isNotEmpty(fileCoreDataVo)) {
            FileSaveDto fileSaveDto = SerializationUtils.fromJsonString(fileCoreDataVo, FileSaveDto.class);
            String discardResultStr = AttFileFormUtils.checkAttFileIsDiscard(fileSaveDto.getBoId());
            if (WTCStringUtils.isNotEmpty(discardResultStr)) {
                addFatalErrorMessage(dataEntities[0], discardResultStr);
            }
            // Returns even when no discard message came back, so the organization and adjust
            // checks never run on this path.
            return;
        }
        ExtendedDataEntity[] dataEntities = getDataEntities();
        List<DynamicObject> checkData = Arrays.stream(dataEntities)
                .map(ExtendedDataEntity::getDataEntity)
                .collect(Collectors.toList());
        Map<Long, List<String>> errMap = new HashMap<>(16);
        Map<String, String> variables = getOption().getVariables();
        String boId = variables.get("op_org_variables");
        // Without a file id or without data, errMap stays empty and nothing is reported.
        if (WTCStringUtils.isNotEmpty(boId) && !CollectionUtils.isEmpty(checkData)) {
            String discardResultStr = AttFileFormUtils.checkAttFileIsDiscard(Long.parseLong(boId));
            if (WTCStringUtils.isNotEmpty(discardResultStr)) {
                addFatalErrorMessage(dataEntities[0], discardResultStr);
                return;
            }
            // Only the first entity's organization is read, and the whole batch is checked against
            // it.
            String orgId = checkData.get(0).getString("org.id");
            if (WTCStringUtils.isEmpty(orgId)) {
                String orgNull = ResManager.loadKDString("请选择新的考勤管理组织。",
                        "AttFileBaseAdjustValidator_0", "wtc-wtp-opplugin");
                Arrays.stream(dataEntities).forEach(dataEntity -> addFatalErrorMessage(dataEntity, orgNull));
                return;
            }
            Map<Long, List<String>> adjustShowErrMap = AttFileCheckService.getInstance().checkAdjustShow(Collections.singletonList(Long.parseLong(boId)));
            errMap = AttFileCheckService.getInstance().checkAdjust(Long.parseLong(orgId), Collections.singletonList(Long.parseLong(boId)));
            // For a file id present in both maps, the checkAdjustShow messages replace those from
            // checkAdjust.
            errMap.putAll(adjustShowErrMap);
        }
        if (null != errMap && errMap.size() > 0) {
            for (Map.Entry<Long, List<String>> entry : errMap.entrySet()) {
                // Each file id's messages, joined by line breaks, are added as one fatal error to
                // every entity in the batch; for example, two ids give each entity two errors.
                for (ExtendedDataEntity dataEntity : dataEntities) {
                    List<String> errMsgList = errMap.get(entry.getKey());
                    String msg = String.join("\n", errMsgList);
                    addFatalErrorMessage(dataEntity, msg);
                }
            }
        }
    }


}
