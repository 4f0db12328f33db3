/*
 * Handles the basic-information change on attendance files, doing the work itself instead of
 * through the platform's save. Unless the "revise" variable is "2", the standard processing is
 * cancelled and one of two paths runs. Without a selected file version id, the file whose business
 * id is in "op_org_variables" is adjusted, and its settle info is updated under the first entity's
 * org. With a selected version id, a serialized FileSaveDto drives a refresh of downstream data.
 * That refresh uses a model built from company, admin org, position and job time sequences, after
 * which the chosen file version is updated and revised.
 */
package kd.wtc.wtp.opplugin.web.attfile;

import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.bos.entity.plugin.args.BeginOperationTransactionArgs;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.opplugin.web.HRDataBaseOp;
import kd.wtc.wtbs.business.model.attendperson.AdminOrg;
import kd.wtc.wtbs.business.model.attendperson.Company;
import kd.wtc.wtbs.business.model.attendperson.Job;
import kd.wtc.wtbs.business.model.attendperson.Position;
import kd.wtc.wtbs.business.org.WTCOrgQuerySupport;
import kd.wtc.wtbs.business.person.WTCJobQuerySupport;
import kd.wtc.wtbs.business.position.WTCPositionQuerySupport;
import kd.wtc.wtbs.business.timeseq.TimeSeqBo;
import kd.wtc.wtbs.business.util.WTCDynamicObjectUtils;
import kd.wtc.wtbs.business.web.attendperson.AttendPersonServiceImpl;
import kd.wtc.wtbs.business.web.file.AttFileQueryServiceImpl;
import kd.wtc.wtbs.common.util.WTCDateUtils;
import kd.wtc.wtbs.common.util.third.collect.Lists;
import kd.wtc.wtbs.common.util.third.collect.Maps;
import kd.wtc.wtbs.common.util.third.util.StringUtils;
import kd.wtc.wtp.business.attfile.AttFileCoreDataService;
import kd.wtc.wtp.business.attfile.AttFileServiceImpl;
import kd.wtc.wtp.business.attfile.adjust.AttFileAdjustUpdateServiceImpl;
import kd.wtc.wtp.common.model.file.AttFileAdjustModel;
import kd.wtc.wtp.common.model.file.FileSaveDto;
import kd.wtc.wtp.opplugin.web.attfile.validator.AttFileBaseAdjustValidator;

/**
 * @Description 基础信息异动操作
 */
public final class AttFileBaseAdjustOp extends HRDataBaseOp {

    @Override
    public void onAddValidators(AddValidatorsEventArgs validatorsEventArgs) {
        validatorsEventArgs.addValidator(new AttFileBaseAdjustValidator());
    }

    @Override
    public void beginOperationTransaction(BeginOperationTransactionArgs e) {

        // In revise mode "2" the operation runs normally, with no cancellation and none of the
        // custom work below.
        if (getOption().containsVariable("revise") && "2".equals(getOption().getVariableValue("revise"))) {
            return;
        }
        // Cancellation is set before any checks, so every early return below still skips the
        // standard processing.
        e.setCancelOperation(true);
        //取出原始数据
        DynamicObject[] dataEntities = e.getDataEntities();
        if (dataEntities == null || dataEntities.length == 0) {
            return;
        }
        // Only the first entity is read, and its org id drives the adjust path.
        DynamicObject dataEntity = dataEntities[0];
        // A missing or empty version id selects the adjust path; any other value selects the
        // revise path.
        String selectAttFileVersionIdStr = getOption().getVariables().get("selectattfileversionid");
        if (HRStringUtils.isEmpty(selectAttFileVersionIdStr)) {
            long orgId = dataEntity.getLong("org.id");
            Map<String, String> variablesMap = getOption().getVariables();
            // 考勤人员档案业务主键id
            String boId = variablesMap.get("op_org_variables");
            // Without a business id there is no file to adjust, so the operation ends with nothing
            // changed.
            if (StringUtils.isEmpty(boId)) {
                return;
            }

            // Long.parseLong throws NumberFormatException if the variable is not numeric. The
            // adjust runs before updateSettleInfo, both for the same single id and org.
            AttFileServiceImpl.getInstance().adjust(orgId, Collections.singletonList(Long.parseLong(boId)));
            AttFileServiceImpl.getInstance().updateSettleInfo(new HashSet<>(Collections.singletonList(Long.valueOf(Long.parseLong(boId)))),
                    orgId);
        } else {
            String fileCoreDataVo = getOption().getVariableValue("fileCoreDataVo");
            if (HRStringUtils.isEmpty(fileCoreDataVo)) {
                return;
            }
            // The JSON is mapped onto FileSaveDto. Its ids feed both the downstream refresh and
            // the file update below.
            FileSaveDto fileSaveDto = SerializationUtils.fromJsonString(fileCoreDataVo, FileSaveDto.class);
            // 刷新下游业务数据
            AttFileAdjustModel attFileAdjustModel = getAttFileAdjustModel(fileSaveDto);
            // Downstream business data is refreshed before the file version itself is revised.
            AttFileAdjustUpdateServiceImpl.getInstance().refreshDownBusinessData(Lists.newArrayList(attFileAdjustModel));
            Map<String, Object> map = Maps.newHashMapWithExpectedSize(1);
            map.put("employee", Arrays.stream(dataEntities).map(d -> WTCDynamicObjectUtils.getBaseDataId(d, "employee")).collect(Collectors.toList()));
            // The file version chosen by the caller is the object that gets updated and revised.
            // The operation's own data entities are not saved.
            DynamicObject attFile =
                    AttFileQueryServiceImpl.getInstance().queryOneAttFile("", Long.valueOf(selectAttFileVersionIdStr));
            //更新考勤档案基础数据信息
            AttFileCoreDataService.getInstance().updateFileEmpDataByFileSaveDto(fileSaveDto, attFile, null);
            // The position-org relation and the assignment are set as referenced objects, looked
            // up by the ids carried in the DTO.
            attFile.set("empposorgrel", WTCDynamicObjectUtils.getDy("hrpi_empposorgrel", fileSaveDto.getEmpPosOrgRelId()));
            attFile.set("assignment", WTCDynamicObjectUtils.getDy("hrpi_assignment", fileSaveDto.getAssignmentId()));
            // 加载引用数据
            BusinessDataServiceHelper.loadRefence(new DynamicObject[]{attFile}, attFile.getDataEntityType());
            AttFileServiceImpl.getInstance().attFileRevise(new DynamicObject[]{attFile});
        }
    }


    /**
     * Builds the adjust model from the DTO: the boid, the version id and, for each of company,
     * admin org, position and job, a time sequence of versions. Each query covers one id, and a
     * model is set only when the returned map contains that id. A missing id leaves its field
     * unset rather than failing.
     */
    private AttFileAdjustModel getAttFileAdjustModel(FileSaveDto fileSaveDto) {
        // 包装生效的业务数据
        AttFileAdjustModel adjustModel = new AttFileAdjustModel();
        adjustModel.setBoId(fileSaveDto.getBoId());
        adjustModel.setVersionId(fileSaveDto.getId());

        // 基础信息
        WTCOrgQuerySupport orgQuerySupport = WTCOrgQuerySupport.getInstance();
        // Querying from the minimum to the maximum end date takes in every version instead of a
        // single period.
        Date startDate = WTCDateUtils.getMinEndDate();
        Date endDate = WTCDateUtils.getMaxEndDate();

        // 获取公司主体
        Map<Long, TimeSeqBo<Company>> companyTimeSeqBoMap = AttendPersonServiceImpl.getInstance().getTimeSeqBoMap(
                orgQuerySupport.queryAdminOrgVersionByTimePeriodToMap(startDate, endDate, Lists.newArrayList(fileSaveDto.getCompanyId())),
                AttendPersonServiceImpl.getInstance()::genCompany);
        if (companyTimeSeqBoMap != null && companyTimeSeqBoMap.containsKey(fileSaveDto.getCompanyId())) {
            adjustModel.setCompanyModel(companyTimeSeqBoMap.get(fileSaveDto.getCompanyId()));
        }
        // 获取行政组织主体
        Map<Long, TimeSeqBo<AdminOrg>> adminOrgTimeSeqBoMap = AttendPersonServiceImpl.getInstance().getTimeSeqBoMap(
                orgQuerySupport.queryAdminOrgVersionByTimePeriodToMap(startDate, endDate, Lists.newArrayList(fileSaveDto.getAdminOrgId())),
                AttendPersonServiceImpl.getInstance()::genAdminOrg);
        if (adminOrgTimeSeqBoMap != null && adminOrgTimeSeqBoMap.containsKey(fileSaveDto.getAdminOrgId())) {
            adjustModel.setAdminOrgModel(adminOrgTimeSeqBoMap.get(fileSaveDto.getAdminOrgId()));
        }
        // 获取岗位主体
        Map<Long, TimeSeqBo<Position>> positionTimeSeqBoMap =
                AttendPersonServiceImpl.getInstance().getTimeSeqBoMap(
                        WTCPositionQuerySupport.getInstance().queryPositionHisVersion(startDate, endDate,
                                Lists.newArrayList(fileSaveDto.getPositionId()), null),
                        AttendPersonServiceImpl.getInstance()::genPosition);
        if (positionTimeSeqBoMap != null && positionTimeSeqBoMap.containsKey(fileSaveDto.getPositionId())) {
            adjustModel.setPositionModel(positionTimeSeqBoMap.get(fileSaveDto.getPositionId()));
        }
        // 获取任职主体
        Map<Long, TimeSeqBo<Job>> jobTimeSeqBoMap = AttendPersonServiceImpl.getInstance()
                .getTimeSeqBoMap(
                        WTCJobQuerySupport.getInstance().getJobVersionChangeInfoByEventId(startDate, endDate, Lists.newArrayList(fileSaveDto.getJobId())),
                        AttendPersonServiceImpl.getInstance()::genJob);
        if (jobTimeSeqBoMap != null && jobTimeSeqBoMap.containsKey(fileSaveDto.getJobId())) {
            adjustModel.setJobModel(jobTimeSeqBoMap.get(fileSaveDto.getJobId()));
        }
        return adjustModel;
    }

}
