/*
 * Fills attendance files with employment data. It loads employment records by id into save DTOs and
 * copies the assignment, company, admin org, position, job, workplace, position type, person group
 * and name onto a file, skipping fields the caller lists. It also finds each employee's latest
 * non-discarded file by start date and loads files by business id, current row only or all rows.
 */
package kd.wtc.wtp.business.attfile;

import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.wtc.wtbs.business.util.WTCDynamicObjectUtils;
import kd.wtc.wtbs.business.web.file.AttFileQueryServiceImpl;
import kd.wtc.wtbs.common.model.attfile.AttFileQueryParam;
import kd.wtc.wtp.common.model.file.FileSaveDto;

/**
 * 考勤档案核心数据（员工任职经历）服务
 */
public final class AttFileCoreDataService {

    /**
     * Created once when the class loads; the service keeps no other state.
     */
    private static final AttFileCoreDataService INSTANCE = new AttFileCoreDataService();

    private AttFileCoreDataService() {
    }

    public static AttFileCoreDataService getInstance() {
        return INSTANCE;
    }

    /**
     * @param empPosOrgRelIds 任职经历id
     * @return key=任职经历id，value=档案保存数据
     */
    public Map<Long, FileSaveDto> getFileSaveDtoMapByEmpIds(List<Long> empPosOrgRelIds) {
        // Loads whole employment records matching the ids; ids with no stored record simply
        // produce no entry in the result.
        DynamicObject[] empPosOrgRels = new HRBaseServiceHelper("hrpi_empposorgrel")
                .loadDynamicObjectArray(new QFilter[]{new QFilter("id", "in", empPosOrgRelIds)});
        return Arrays.stream(empPosOrgRels).map(rel -> {
            FileSaveDto fileSaveDto = new FileSaveDto();
            // The DTO takes its ids, dates and names from the record and is then keyed by its own
            // employment record id, keeping the first DTO on duplicate keys.
            fileSaveDto.setEmpPosOrgReByDyn(rel);
            return fileSaveDto;
        }).collect(Collectors.toMap(FileSaveDto::getEmpPosOrgRelId, Function.identity(), (a, b) -> a));
    }

    /**
     * 按任职经历初始化档案的任职、组织、岗位、职位等字段
     *
     * @param ignoreFields 不初始化的字段，null 时全部初始化
     */
    public void initFileByFileSaveDto(FileSaveDto fileSaveDto, DynamicObject attFile, Set<String> ignoreFields) {
        // LinkedHashMap keeps insertion order, so the fields are set on the file in the order
        // listed.
        Map<String, Long> refIds = new LinkedHashMap<>();
        refIds.put("empposorgrel", fileSaveDto.getEmpPosOrgRelId());
        refIds.put("assignment", fileSaveDto.getAssignmentId());
        refIds.put("company", fileSaveDto.getCompanyId());
        refIds.put("adminorg", fileSaveDto.getAdminOrgId());
        // 隶属行政组织取任职的行政组织
        refIds.put("affiliateadminorg", fileSaveDto.getAdminOrgId());
        refIds.put("position", fileSaveDto.getPositionId());
        refIds.put("job", fileSaveDto.getJobId());
        refIds.put("workplace", fileSaveDto.getWorkPlaceId());
        refIds.put("postype", fileSaveDto.getPostypeId());
        refIds.put("persongroup", fileSaveDto.getPersonGroup());
        // A zero id clears the field to null instead of pointing at a record with id 0; any other
        // id becomes a stub reference that carries only the id.
        refIds.forEach((key, id) -> {
            if (ignoreFields == null || !ignoreFields.contains(key)) {
                attFile.set(key, id == 0L ? null : ref(attFile, key, id));
            }
        });
        // textname holds the person's name as plain text rather than a reference, so it is set
        // outside the reference loop but follows the same ignore list.
        if (ignoreFields == null || !ignoreFields.contains("textname")) {
            attFile.set("textname", fileSaveDto.getPersonName());
        }
    }

    /**
     * 档案员工最新（开始日期最晚）的未废弃档案
     *
     * @return key=所给档案的boid，value=其员工的最新档案
     */
    public Map<Long, DynamicObject> getEmployeeLastFileMap(List<DynamicObject> attFiles) {
        AttFileQueryParam queryParam = new AttFileQueryParam(false);
        queryParam.setEmployeeSetIds(attFiles.stream().map(dy -> WTCDynamicObjectUtils.getBaseDataId(dy, "employee")).collect(Collectors.toSet()));
        // Files with no start date are dropped before merging, so the comparison never meets null;
        // on equal start dates the merge keeps the second file met, and an employee whose files
        // all lack a start date gets no entry. Example: one employee's files starting day 5 and
        // day 9 reduce to the day-9 file.
        Map<Long, DynamicObject> employeeLastMap = AttFileQueryServiceImpl.getInstance().queryAttFiles(queryParam).stream()
                .filter(dy -> dy.getDate("startdate") != null)
                .collect(Collectors.toMap(dy -> WTCDynamicObjectUtils.getBaseDataId(dy, "employee"), Function.identity(),
                        (a, b) -> a.getDate("startdate").after(b.getDate("startdate")) ? a : b));
        Map<Long, DynamicObject> lastFileMap = new HashMap<>(attFiles.size());
        // Several given files of the same employee all map to that employee's single latest file,
        // which can be one of the given files itself.
        attFiles.forEach(dy -> {
            DynamicObject lastFile = employeeLastMap.get(WTCDynamicObjectUtils.getBaseDataId(dy, "employee"));
            if (lastFile != null) {
                lastFileMap.put(dy.getLong("boid"), lastFile);
            }
        });
        return lastFileMap;
    }

    /**
     * @param onlyCurrent true 只取当前行，false 当前行及其所有版本
     */
    public List<DynamicObject> getAttFileByFileBoId(Set<Long> fileBoIds, boolean onlyCurrent) {
        AttFileQueryParam queryParam = new AttFileQueryParam(false);
        queryParam.setSetBoIds(fileBoIds);
        // Null rather than FALSE, so no current-row condition is set and every row of each boid
        // comes back.
        queryParam.setBeCurrent(onlyCurrent ? Boolean.TRUE : null);
        queryParam.setAttStatus(null);
        return AttFileQueryServiceImpl.getInstance().queryAttFiles(queryParam);
    }

    /**
     * 按任职经历更新档案的任职、组织、岗位、职位等字段
     */
    public void updateFileEmpDataByFileSaveDto(FileSaveDto fileSaveDto, DynamicObject attFile, Set<String> ignoreFields) {
        // Performs exactly the initialization copy, including the ignore list and the
        // null-for-zero rule.
        initFileByFileSaveDto(fileSaveDto, attFile, ignoreFields);
    }

    private static DynamicObject ref(DynamicObject attFile, String key, long id) {
        DynamicProperty property = attFile.getDataEntityType().getProperty(key);
        // The referenced entity comes from the file's property metadata; when the property is
        // unknown or has no referenced entity, the field key itself is used as the entity name.
        String refEntity = property == null || property.getRefEntity() == null ? key : property.getRefEntity();
        DynamicObject refDy = new DynamicObject(EntityMetadataCache.getDataEntityType(refEntity));
        refDy.set("id", id);
        return refDy;
    }
}
