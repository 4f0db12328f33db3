/*
 * Validates editing attendance files, only for entities that no earlier validator has already
 * failed. Before checking, each entity's usablestatus is reloaded from stored data, so the discard
 * test sees the saved value rather than the submitted one. Files whose status is "-1" get a fatal
 * "discarded" error and are left out of the core modify check. The rest go with the option
 * variables to AttFileModifyCheckService, whose tips, keyed by an integer index, are added as
 * fatal errors.
 */
package kd.wtc.wtp.opplugin.web.attfile.validator;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.orm.util.CollectionUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.opplugin.validator.HRDataBaseValidator;
import kd.wtc.wtbs.business.web.file.AttFileQueryServiceImpl;
import kd.wtc.wtbs.common.util.WTCCollections;
import kd.wtc.wtbs.common.util.third.collect.Maps;
import kd.wtc.wtp.business.attfile.AttFileModifyCheckService;
import kd.wtc.wtp.business.attfile.dto.CheckModifyAttFileParam;

/**
 * 考勤档案编辑校验器
 */
public class AttFileBaseModifyValidator extends HRDataBaseValidator {

    @Override
    public void validate() {
        super.validate();

        // With no remaining entities nothing further runs, so no database query is made.
        ExtendedDataEntity[] dataEntities = getValidateSuccessData().toArray(new ExtendedDataEntity[0]);
        if (dataEntities.length == 0) {
            return;
        }
        // 给file状态重新赋值
        resetDataEntityFileStatusValue(dataEntities);
        // 已经废弃的档案不能操作
        checkAttFileIsDiscard(dataEntities);


        List<DynamicObject> checkData = Arrays.stream(dataEntities)
                .filter(dataEntity ->!"-1".equals(dataEntity .getDataEntity().getString("usablestatus")))
                .map(ExtendedDataEntity::getDataEntity).collect(Collectors.toList());
        HashMap<String, Object> customMap = Maps.newHashMapWithExpectedSize(16);
        customMap.putAll(this.getOption().getVariables());
        // 考勤档案核心功能修改校验
        CheckModifyAttFileParam checkModifyAttFileParam = CheckModifyAttFileParam.of(checkData, customMap);
        Map<Integer, Set<String>> integerSetMap = AttFileModifyCheckService.getInstance().checkModifyFile(checkModifyAttFileParam);
        for (int i = 0; i < dataEntities.length; i++) {
            ExtendedDataEntity extendedDataEntity = dataEntities[i];
            // Discarded files were already reported by checkAttFileIsDiscard, so they get no tips
            // from the core check.
            boolean isDiscardFile = "-1".equals(extendedDataEntity .getDataEntity().getString("usablestatus"));
            if (!isDiscardFile){
                Set<String> tipsSet = integerSetMap.get(checkData.indexOf(extendedDataEntity.getDataEntity()));
                if(WTCCollections.isNotEmpty(tipsSet)){
                    for (String tips : tipsSet) {
                        addFatalErrorMessage(extendedDataEntity,tips);
                    }
                }
            }
        }
    }

    /**
     * Every entity whose usablestatus is "-1" gets one fatal error.
     */
    private void checkAttFileIsDiscard(ExtendedDataEntity[] dataEntities) {
        String tips = ResManager.loadKDString("档案已废弃，无法操作。", "AttFileBaseModifyValidator_01", "wtc-wtp-opplugin");
        for (ExtendedDataEntity dataEntity : dataEntities) {
            DynamicObject dy = dataEntity.getDataEntity();
            String usableStatus = dy.getString("usablestatus");
            if ("-1".equals(usableStatus)) {
                addFatalErrorMessage(dataEntity, String.format(tips, dy.getString("number")));
            }
        }
    }

    private void resetDataEntityFileStatusValue(ExtendedDataEntity[] dataEntities) {
        Set<Object> set = Arrays.stream(dataEntities).map(ExtendedDataEntity::getBillPkId).collect(Collectors.toSet());
        // Duplicate ids collapse in the set, so each file is queried once.
        List<DynamicObject>  dys = AttFileQueryServiceImpl.getInstance().queryAttFileByIds("id, usablestatus", new ArrayList<>(set));
        if (CollectionUtils.isEmpty(dys)) {
            return;
        }
        Map<Long, String> map = dys.stream()
                .collect(Collectors.toMap(
                        dy -> dy.getLong("id"),
                        dy -> dy.getString("usablestatus"),
                        (a, b) -> a));
        for (ExtendedDataEntity dataEntity : dataEntities) {
            DynamicObject currentDy = dataEntity.getDataEntity();
            long pkValue = currentDy.getLong("id");
            String usableStatus = map.get(pkValue);
            // Entities with id 0, or with no stored status, keep their submitted usablestatus.
            if (pkValue != 0 && HRStringUtils.isNotEmpty(usableStatus)) {
                currentDy.set("usablestatus", usableStatus);
            }
        }
    }

    /**
     * 获取此前校验通过的单据数据
     */
    private List<ExtendedDataEntity> getValidateSuccessData() {
        // Copied into a modifiable list so the failed entities can be removed without touching the
        // array from getDataEntities.
        List<ExtendedDataEntity> successList = WTCCollections.modifiableList(getDataEntities());
        List<ExtendedDataEntity> falseDataEntities = getFalseDataEntities();
        if (WTCCollections.isNotEmpty(falseDataEntities)) {
            // removeAll matches by equals, leaving only entities that no earlier validator marked
            // as failed.
            successList.removeAll(falseDataEntities);
        }
        return successList;
    }

}
