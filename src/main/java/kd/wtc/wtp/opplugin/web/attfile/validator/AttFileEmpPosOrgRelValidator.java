/*
 * Finds, for each attendance file, the one employee organization relation that is valid on the
 * file's match date and attaches it to the file, or records an error for the file. Assignment
 * records and relations for all employees are loaded in bulk once per validate call.
 * getEmpPosOrgRel narrows the candidates in stages and writes any failure into a map keyed by
 * employee number, and validate reads that map back to raise fatal errors. Each matched relation
 * is wrapped in a FileSaveDto and used to initialise the file. All the DTOs are then serialised
 * into the option variable "fileCoreDataVo" for later steps of the same operation.
 */
package kd.wtc.wtp.opplugin.web.attfile.validator;

import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.IMetadata;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.hr.hbp.opplugin.validator.HRDataBaseValidator;
import kd.wtc.wtbs.business.history.service.WTCHisServiceHelper;
import kd.wtc.wtbs.business.person.JobDetailsQuery;
import kd.wtc.wtbs.business.person.WTCAssignmentQuerySupport;
import kd.wtc.wtbs.business.util.WTCDynamicObjectUtils;
import kd.wtc.wtbs.common.predata.hbss.PreDataOtClassify;
import kd.wtc.wtbs.common.util.WTCCollections;
import kd.wtc.wtbs.common.util.WTCDateUtils;
import kd.wtc.wtbs.common.util.WTCInteDateUtil;
import kd.wtc.wtbs.common.util.third.collect.Lists;
import kd.wtc.wtbs.common.util.third.collect.Maps;
import kd.wtc.wtp.business.attfile.AttFileCoreDataService;
import kd.wtc.wtp.business.attfile.AttFileServiceImpl;
import kd.wtc.wtp.common.kdstring.AttFileKDString;
import kd.wtc.wtp.common.model.file.FileCoreDataVo;
import kd.wtc.wtp.common.model.file.FileSaveDto;

/**
 * 考勤档案基于外部传入保存组织校验
 */
public class AttFileEmpPosOrgRelValidator extends HRDataBaseValidator {

	/**
	 * When true, matching uses the file's existing bsed and keeps that bsed after initialisation;
	 * when false, matching uses startdate and bsed is reset to startdate.
	 */
	private boolean isImportEdit = false;

	public AttFileEmpPosOrgRelValidator(boolean isImportEdit) {
	    this.isImportEdit = isImportEdit;
	}

	@Override
	public void validate() {
		ExtendedDataEntity[] dataEntities = getDataEntities();
		// 查询人员任职信息数据包
		Map<Long, List<DynamicObject>> assignmentMagDyMap = getAssigmentMagDyMap(dataEntities);
		// 查询人员组织数据包
		Map<Long, List<DynamicObject>> empposrelDyMap = getEmpposrelMap(dataEntities);

		// Keyed by relation id, so if two files resolve to the same relation only the DTO from the
		// last one is kept.
		Map<Long, FileSaveDto> fileSaveDtoMap = Maps.newHashMapWithExpectedSize(empposrelDyMap.size());
		// Keyed by employee number rather than by file, so files sharing a number read whatever
		// message was written last for it.
		Map<String, String> numberErrMsgMap = Maps.newHashMapWithExpectedSize(dataEntities.length);
		for (ExtendedDataEntity dataEntity : dataEntities) {
			DynamicObject fileDy = dataEntity.getDataEntity();

			Date endDate = fileDy.getDate("enddate");
			// 原始无结束日期，默认为null，此处应设为最大值，否则员工组织关系查询因日期校验判断无法筛选
			if (null == endDate) {
				// An open end date is stored as the history maximum on the entity itself, so the
				// date-range checks against relations can include it.
				fileDy.set("enddate", WTCHisServiceHelper.getMaxEndDate());
			}
			// Returns null on every failure path, and each of those paths puts a message under the
			// employee number first.
			DynamicObject empPosOrgRel = getEmpPosOrgRel(empposrelDyMap, assignmentMagDyMap, numberErrMsgMap, fileDy);
			if (empPosOrgRel == null) {
				// Outside import edit, bsed follows startdate even when no relation is found.
				if (!isImportEdit){
                    fileDy.set("bsed", fileDy.getDate("startdate"));
                }
				String currentNumberErrMsg = numberErrMsgMap.get(fileDy.getString("employee.empnumber"));
				if (null != currentNumberErrMsg) {
					addFatalErrorMessage(dataEntity, currentNumberErrMsg);
				}
			} else {
				// These values are captured before initialisation so they can be put back after
				// initFileByFileSaveDto has filled the file from the relation.
				Date effDate = fileDy.getDate("bsed");
				Date startDate = fileDy.getDate("startdate");
        		Object personGroup = fileDy.get("persongroup");
				FileSaveDto fileSaveDto = new FileSaveDto();
				fileSaveDto.setEmpPosOrgReByDyn(empPosOrgRel);
				fileSaveDtoMap.put(empPosOrgRel.getLong("id"), fileSaveDto);

				// 根据组织关系初始化档案数据
				AttFileCoreDataService.getInstance().initFileByFileSaveDto(fileSaveDto, fileDy, null);

				if (isImportEdit) {
					fileDy.set("bsed", effDate);
				}else{
					fileDy.set("bsed", startDate);
				}

		// Person group is restored only when the file carried one; otherwise the value set during
		// initialisation stays.
		if (null != personGroup) {
			fileDy.set("persongroup", personGroup);
		}

			}
		}

		// 补充基础资料名称
		if (dataEntities.length > 0){
			// Fills in referenced base data for every entity in one call, using the first entity's
			// type for all; the length check protects the index 0 access.
			BusinessDataServiceHelper.loadRefence(Arrays.stream(dataEntities).map(ExtendedDataEntity::getDataEntity).toArray(), dataEntities[0].getDataEntity().getDataEntityType());
		}
		FileCoreDataVo fileCoreDataVo = new FileCoreDataVo();
		fileCoreDataVo.setEmpPosOrgRelToFileCoreDataVo(fileSaveDtoMap);
		// Later steps read the matched relations under this variable name, so the key must stay in
		// step with them.
		getOption().setVariableValue("fileCoreDataVo", SerializationUtils.toJsonString(fileCoreDataVo));
	}


	/**
	 * 获取人员组织关系数据包
	 *
	 * @param dataEntities 考勤档案
	 * @return 人员组织关系数据包
	 */
	private Map<Long, List<DynamicObject>> getEmpposrelMap(ExtendedDataEntity[] dataEntities) {
		// A set, so several files for one employee trigger one lookup.
		Set<Long> employeeIds = Arrays.stream(dataEntities)
				.map(dy -> WTCDynamicObjectUtils.getBaseDataId(dy.getDataEntity(), "employee"))
				.collect(Collectors.toSet());
		JobDetailsQuery jobDetailsQuery = JobDetailsQuery.of(employeeIds);
		// These fields cover everything getEmpPosOrgRel and FileSaveDto read from a relation, such
		// as isdeleted, assignment.orgtype.id, isprimary, the dates, and the org, position and job
		// ids.
		jobDetailsQuery.setSelectFields("id,assignment.id,assignment.number,assignment.country.id,assignment.persongroup.id,assignment.orgtype.id,assignment.isprimary,employee.id,employee.name,employee.gender.id,employee.empnumber,postype.id,posstatus.id,isprimary,startdate,enddate,company.id,adminorg.id,position.id,job.id,workplace.id,contractworkplace.id,timeseq,orgrelseq,isdeleted");
		jobDetailsQuery.setFilter(new QFilter("isdeleted", "=", Boolean.FALSE));
		Map<Long, List<DynamicObject>> empposrelDyMap =
				WTCAssignmentQuerySupport.queryJobDetailsMapByEmployeeBoIds(jobDetailsQuery);
		return empposrelDyMap;
	}

	/**
	 * 获取任职信息数据包
	 *
	 * @param dataEntities 考勤档案
	 * @return 任职信息数据包
	 */
	private Map<Long, List<DynamicObject>> getAssigmentMagDyMap(ExtendedDataEntity[] dataEntities) {
		// 任职信息集合
		Map<Long, List<DynamicObject>> assignmentMagMap = AttFileServiceImpl.getInstance().getAssignmentMagMap(Arrays.stream(dataEntities).map(ExtendedDataEntity::getDataEntity).collect(Collectors.toList()), null);
		// Removes records whose assignment is deleted, then sorts each employee's list by start
		// date ascending.
		assignmentMagMap.values().forEach(list -> list.removeIf(dy -> dy.getBoolean("assignment.isdeleted")));
		//任职经历依照开始日期升序排列
		assignmentMagMap.values().forEach(list -> list.sort(Comparator.comparing(dy -> dy.getDate("startdate"))));
		return assignmentMagMap;
	}

	/**
	 * 获得员工组织关系
	 *
	 * @param employeeToJobDetailMap 员工组织关系
	 * @param assignmentMagMap 任职信息
	 * @param numberErrMsgMap  单据对应的错误信息
	 * @param fileDy           考勤档案
	 * @return 员工组织关系
	 */
	private DynamicObject getEmpPosOrgRel(Map<Long, List<DynamicObject>> employeeToJobDetailMap,
			Map<Long, List<DynamicObject>> assignmentMagMap, Map<String, String> numberErrMsgMap, DynamicObject fileDy) {
		String number = fileDy.getString("employee.empnumber");
		long employeeId = fileDy.getLong("employee.id");
        // The match date is bsed in import edit and startdate otherwise; the final copy exists
        // because the lambdas below need an effectively final variable.
        Date fileStartDate = fileDy.getDate("startdate");
        if (isImportEdit) {
            fileStartDate = fileDy.getDate("bsed");
        }
        final Date finalFileStartDate = fileStartDate;

        //筛选任职
		List<DynamicObject> assignmentMagDys = assignmentMagMap.get(employeeId);
		// Collects the ids of every assignment whose range covers the match date, not only primary
		// ones. The set is null when the employee has no assignment list at all.
		Set<Long> primaryAssignmentIds = assignmentMagDys == null ? null : assignmentMagDys.stream()
				.filter(dy -> WTCDateUtils.betweenDate(finalFileStartDate, dy.getDate("startdate"), dy.getDate("enddate")))
				.map(dy -> dy.getLong("assignment.id")).collect(Collectors.toSet());
		if (primaryAssignmentIds == null || primaryAssignmentIds.isEmpty()){
            String dateFmt = WTCInteDateUtil.formatDateBySysTzAndUserFmt(fileStartDate);
            numberErrMsgMap.put(number, AttFileKDString.getNoAssignmentErrTips(dateFmt));
			return null;
        }

		//筛选员工组织关系
		List<DynamicObject> empPosOrgRelList = employeeToJobDetailMap.get(employeeId);
		// Deleted relations are dropped again here even though the query already filtered on
		// isdeleted.
		empPosOrgRelList = empPosOrgRelList == null ? empPosOrgRelList :
				empPosOrgRelList.stream().filter(dyn -> !dyn.getBoolean("isdeleted")).collect(Collectors.toList());

		// 组织关系不存在
		if (empPosOrgRelList == null || empPosOrgRelList.isEmpty()) {
			numberErrMsgMap.put(number, AttFileKDString.getNoFindEmpPosOrg());
			return null;
		}

		// 获得行政组织类型且日期范围包含开始日期的组织关系
        List<DynamicObject> assignFilterList = empPosOrgRelList.stream()
                .filter(dy -> PreDataOtClassify.OTCLASSIFY_ADMINORG.equals(dy.getLong("assignment.orgtype.id")))
                .filter(dy -> WTCDateUtils.betweenDate(finalFileStartDate, dy.getDate("startdate"), dy.getDate("enddate"))).collect(Collectors.toList());
		if (WTCCollections.isEmpty(assignFilterList)) {
            String dateFmt = WTCInteDateUtil.formatDateBySysTzAndUserFmt(fileStartDate);
			numberErrMsgMap.put(number, AttFileKDString.getNoAssignmentAndDateErrTips(dateFmt));
			return null;
		}

		// Only fields changed on this entity in the current operation act as criteria. For
		// example, if only position_id changed, postId holds the position and adminOrg and jobId
		// stay 0, so the admin-org filter passes everything and the post/job filter compares
		// position.id.
		Iterable<IDataEntityProperty> bizChangedProperties = fileDy.getDataEntityState().getBizChangedProperties();
		Set<String> bizChangeSet = Lists.newArrayList(bizChangedProperties).stream()
				.map(IMetadata::getName).collect(Collectors.toSet());

		long adminOrg = !bizChangeSet.contains("adminorg_id") ? 0 : fileDy.getLong("adminorg.id");
		long postId = !bizChangeSet.contains("position_id") ? 0 : fileDy.getLong("position.id");
		long jobId = !bizChangeSet.contains("job_id") ? 0 : fileDy.getLong("job.id");

		// 按照行政组织、岗位、职位 获得员工组织关系组
		List<DynamicObject> filterList =
				assignFilterList.stream().filter(dy -> filterAdminOrg(adminOrg, dy)).filter(dy -> filterPostAndJob(postId, jobId, dy))
						.collect(Collectors.toList());
        //找主任职对应的
		if (WTCCollections.isNotEmpty(filterList)) {
            // Narrows the list further to primary relations whose assignment is among those active
            // on the match date.
            filterList = filterList.stream().filter(dy -> dy.getBoolean("isprimary"))
                .filter(dy -> primaryAssignmentIds.contains(dy.getLong("assignment.id")))
                .collect(Collectors.toList());
        }

		// 过滤后不存在组织关系时候，进行错误提示
		if (WTCCollections.isEmpty(filterList)) {
			// When nothing matches, the message names the most specific criterion in this order:
			// position, then job, then admin org, then a generic not-found message.
			if (postId != 0){
				String positionName = fileDy.getString("position.name");
				numberErrMsgMap.put(number, AttFileKDString.getNoPositionErrTips(positionName));
			}else if (jobId != 0){
				String jobName = fileDy.getString("job.name");
				numberErrMsgMap.put(number, AttFileKDString.getNoJobErrTips(jobName));
			}else if (adminOrg != 0){
				String adminOrgName = fileDy.getString("adminorg.name");
				numberErrMsgMap.put(number, AttFileKDString.getNoAdminOrgErrTips(adminOrgName, adminOrgName));
			}else {
				numberErrMsgMap.put(number, AttFileKDString.getNoFindEmpPosOrg());
			}
			return null;
		}
		// 多条组织关系
		if (filterList.size() > 1) {
			if (postId != 0) {
				String positionName = fileDy.getString("position.name");
				if (adminOrg == 0) {
					numberErrMsgMap.put(number, AttFileKDString.getInSamePositionHaveManyPosOrgRelErrTips(positionName));
				} else {
					String adminOrgName = fileDy.getString("adminorg.name");
					numberErrMsgMap.put(number,
							AttFileKDString.getInSamePositionAndAdminOrgHaveManyPosOrgRelErrTips(adminOrgName, positionName));
				}
				return null;
			} else if (jobId != 0) {
				String jobName = fileDy.getString("job.name");
				if (adminOrg == 0) {
					numberErrMsgMap.put(number, AttFileKDString.getInSameJobHaveManyPosOrgRelErrTips(jobName));
				} else {
					String adminOrgName = fileDy.getString("adminorg.name");
					numberErrMsgMap.put(number, AttFileKDString.getInSameJobAndAdminOrgHaveManyPosOrgRelErrTips(adminOrgName, jobName));
				}
				return null;
			}
            // 多条任职
			if (primaryAssignmentIds.size() > 1) {
                // This message is stored while a relation is still returned, and validate reads
                // the map only when the result is null.
                String dateFmt = WTCInteDateUtil.formatDateBySysTzAndUserFmt(fileStartDate);
			    numberErrMsgMap.put(number, AttFileKDString.mulAssignmentTip(dateFmt));
            }
		}

		// The first candidate in the order the relation query returned them.
		return filterList.get(0);
	}

	/** 过滤岗位or职位 */
	private boolean filterPostAndJob(final long postId, final long jobId, final DynamicObject dyn) {
		// 未填写岗位职位信息
        if (0 == postId && 0 == jobId) {
			return true;
		}
        // 未填写岗位信息
        if (0 == postId) {
            // With a position given, only position.id is compared and jobId is ignored. For
            // example, postId 5 with jobId 9 matches only relations whose position.id is 5.
            return jobId == dyn.getLong("job.id");
        }

        // 填写了岗位信息
        return postId == dyn.getLong("position.id");
	}

	/** 过滤行政组织 */
	private boolean filterAdminOrg(final long adminOrg, final DynamicObject dyn) {
		//若未填行政组织
		if (0 == adminOrg) {
			// A zero id means no admin org was given, so every relation passes.
			return true;
		}
		return  adminOrg == dyn.getLong("adminorg.id");
	}

}
