/*
 * Parameter of the check of new attendance files: the files to check, the employment data keyed by
 * employment record id, and whether each file's start date must lie within its employment record.
 */
package kd.wtc.wtp.business.attfile.dto;

import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.wtc.wtp.common.model.file.FileSaveDto;

/**
 * 新增考勤档案校验参数
 */
public final class CheckAddAttFileParam {

    /** key=任职经历id */
    private final Map<Long, FileSaveDto> empPosOrgRelToFileSaveDto;
    private final List<DynamicObject> attFiles;
    /** 是否校验档案的任职经历 */
    private final boolean checkEmpPosOrgRel;

    private CheckAddAttFileParam(Map<Long, FileSaveDto> empPosOrgRelToFileSaveDto, List<DynamicObject> attFiles, boolean checkEmpPosOrgRel) {
        this.empPosOrgRelToFileSaveDto = empPosOrgRelToFileSaveDto;
        this.attFiles = attFiles;
        this.checkEmpPosOrgRel = checkEmpPosOrgRel;
    }

    public static CheckAddAttFileParam of(Map<Long, FileSaveDto> empPosOrgRelToFileSaveDto, List<DynamicObject> attFiles, boolean checkEmpPosOrgRel) {
        return new CheckAddAttFileParam(empPosOrgRelToFileSaveDto, attFiles, checkEmpPosOrgRel);
    }

    public Map<Long, FileSaveDto> getEmpPosOrgRelToFileSaveDto() {
        return empPosOrgRelToFileSaveDto;
    }

    public List<DynamicObject> getAttFiles() {
        return attFiles;
    }

    public boolean isCheckEmpPosOrgRel() {
        return checkEmpPosOrgRel;
    }
}
