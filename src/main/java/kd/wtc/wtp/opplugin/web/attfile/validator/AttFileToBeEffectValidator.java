/*
 * Runs after the parent validator's checks and looks only at records that still pass them. Among
 * those, it flags each record whose bsed falls after today when the same employee already has an
 * attendance file whose enddate and bsled are both after today. All candidate employees are
 * queried at once, without permission checks, and each flagged record gets a fatal error.
 */
package kd.wtc.wtp.opplugin.web.attfile.validator;

import java.util.Date;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.opplugin.validator.HRDataBaseValidator;
import kd.wtc.wtbs.business.util.WTCDynamicObjectUtils;
import kd.wtc.wtbs.business.web.file.AttFileQueryServiceImpl;
import kd.wtc.wtbs.common.model.attfile.AttFileQueryParam;
import kd.wtc.wtbs.common.util.WTCCollections;
import kd.wtc.wtbs.common.util.WTCDateUtils;
import kd.wtc.wtp.common.kdstring.AttFileKDString;

/**
 * @Description 生效中包含生效前校验器
 */
public class AttFileToBeEffectValidator extends HRDataBaseValidator {
    private static final Log LOG = LogFactory.getLog(AttFileToBeEffectValidator.class);

    @Override
    public void validate() {
        // The parent runs first, so that getFalseDataEntities already holds its failures when the
        // passing records are collected.
        super.validate();
        List<ExtendedDataEntity> dataEntities = getValidateSuccessData();
        //若人员档案生效日期在当天后，且该人员已存在结束日期与业务结束日期均在当天后的档案，则给予提示
        Date nowDate = WTCDateUtils.getZeroDate(new Date());
        // Records with no employee (id 0) or with no bsed are left out of the query.
        Set<Long> toBeEffectEmployeeIdList = dataEntities.stream().map(ExtendedDataEntity::getDataEntity).filter(
                d1 -> WTCDynamicObjectUtils.getBaseDataId(d1, "employee") != 0L && d1.getDate("bsed") != null
                        && WTCDateUtils.getZeroDate(d1.getDate("bsed")).after(nowDate)).map(
                d1 -> WTCDynamicObjectUtils.getBaseDataId(d1, "employee")).collect(Collectors.toSet());
        AttFileQueryParam attFileQueryParam = new AttFileQueryParam();
        attFileQueryParam.setAuthCheck(Boolean.FALSE);
        // Both end dates must be strictly after today, so a file ending today does not count.
        attFileQueryParam.setqFilter(new QFilter("enddate", ">", nowDate).and(new QFilter("bsled", ">", nowDate)));
        attFileQueryParam.setEmployeeSetIds(toBeEffectEmployeeIdList);
        attFileQueryParam.setProperties("employee");
        Set<Long> existEmployeeIdList = AttFileQueryServiceImpl.getInstance().queryAttFiles(attFileQueryParam).stream()
                .map(d1 -> WTCDynamicObjectUtils.getBaseDataId(d1, "employee")).collect(Collectors.toSet());
        if (WTCCollections.isNotEmpty(existEmployeeIdList)) {
            for (ExtendedDataEntity dataEntity : dataEntities) {
                DynamicObject d = dataEntity.getDataEntity();
                // The same bsed test is repeated here, so only records that were query candidates
                // can be flagged.
                if (d.getDate("bsed") != null && WTCDateUtils.getZeroDate(d.getDate("bsed")).after(nowDate)) {
                    long baseDataId = WTCDynamicObjectUtils.getBaseDataId(d, "employee");
                    if (existEmployeeIdList.contains(baseDataId)) {
                        addFatalErrorMessage(dataEntity, AttFileKDString.toBeEffectFileMsg());
                    }
                }
            }
        }
    }

    private List<ExtendedDataEntity> getValidateSuccessData() {
        // Records the parent already failed are removed, so only records that passed its checks
        // are examined.
        List<ExtendedDataEntity> successList = WTCCollections.modifiableList(getDataEntities());
        List<ExtendedDataEntity> falseDataEntities = getFalseDataEntities();
        if (WTCCollections.isNotEmpty(falseDataEntities)) {
            successList.removeAll(falseDataEntities);
        }
        return successList;
    }
}
