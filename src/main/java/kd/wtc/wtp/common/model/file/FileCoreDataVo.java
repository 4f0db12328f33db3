/*
 * Carrier for attendance-file core data: a map from employment-record (position org relation) id to
 * its FileSaveDto. AttFileEmpPosOrgRelValidator fills it and stores it as JSON in the operation
 * variable "fileCoreDataVo"; AttFileBaseSaveValidator reads it back and loads the data itself only
 * when it is absent.
 */
package kd.wtc.wtp.common.model.file;

import java.util.Map;

/**
 * 档案核心数据：任职经历id对应的档案保存数据，在同一操作的校验器之间以操作变量传递
 */
public class FileCoreDataVo {

    private Map<Long, FileSaveDto> empPosOrgRelToFileCoreDataVo;

    public Map<Long, FileSaveDto> getEmpPosOrgRelToFileCoreDataVo() {
        return empPosOrgRelToFileCoreDataVo;
    }

    public void setEmpPosOrgRelToFileCoreDataVo(Map<Long, FileSaveDto> empPosOrgRelToFileCoreDataVo) {
        this.empPosOrgRelToFileCoreDataVo = empPosOrgRelToFileCoreDataVo;
    }
}
