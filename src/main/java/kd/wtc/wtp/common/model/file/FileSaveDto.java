package kd.wtc.wtp.common.model.file;

import java.util.Date;

import kd.bos.dataentity.entity.DynamicObject;

/**
 * 档案保存数据：取自员工任职经历（hrpi_empposorgrel）
 */
public class FileSaveDto {

    private long empPosOrgRelId;
    private long assignmentId;
    private long employeeId;
    private String personNumber;
    private String personName;
    private long companyId;
    private long adminOrgId;
    private long positionId;
    private long jobId;
    private long workPlaceId;
    private long postypeId;
    private long personGroup;
    private Date startDate;
    private Date endDate;

    /** 按任职经历填充 */
    public void setEmpPosOrgReByDyn(DynamicObject empPosOrgRel) {
        empPosOrgRelId = empPosOrgRel.getLong("id");
        assignmentId = empPosOrgRel.getLong("assignment.id");
        employeeId = empPosOrgRel.getLong("employee.id");
        personNumber = empPosOrgRel.getString("employee.empnumber");
        personName = empPosOrgRel.getString("employee.name");
        companyId = empPosOrgRel.getLong("company.id");
        adminOrgId = empPosOrgRel.getLong("adminorg.id");
        positionId = empPosOrgRel.getLong("position.id");
        jobId = empPosOrgRel.getLong("job.id");
        workPlaceId = empPosOrgRel.getLong("workplace.id");
        postypeId = empPosOrgRel.getLong("postype.id");
        personGroup = empPosOrgRel.getLong("assignment.persongroup.id");
        startDate = empPosOrgRel.getDate("startdate");
        endDate = empPosOrgRel.getDate("enddate");
    }

    public long getEmpPosOrgRelId() { return empPosOrgRelId; }
    public void setEmpPosOrgRelId(long empPosOrgRelId) { this.empPosOrgRelId = empPosOrgRelId; }
    public long getAssignmentId() { return assignmentId; }
    public void setAssignmentId(long assignmentId) { this.assignmentId = assignmentId; }
    public long getEmployeeId() { return employeeId; }
    public void setEmployeeId(long employeeId) { this.employeeId = employeeId; }
    public String getPersonNumber() { return personNumber; }
    public void setPersonNumber(String personNumber) { this.personNumber = personNumber; }
    public String getPersonName() { return personName; }
    public void setPersonName(String personName) { this.personName = personName; }
    public long getCompanyId() { return companyId; }
    public void setCompanyId(long companyId) { this.companyId = companyId; }
    public long getAdminOrgId() { return adminOrgId; }
    public void setAdminOrgId(long adminOrgId) { this.adminOrgId = adminOrgId; }
    public long getPositionId() { return positionId; }
    public void setPositionId(long positionId) { this.positionId = positionId; }
    public long getJobId() { return jobId; }
    public void setJobId(long jobId) { this.jobId = jobId; }
    public long getWorkPlaceId() { return workPlaceId; }
    public void setWorkPlaceId(long workPlaceId) { this.workPlaceId = workPlaceId; }
    public long getPostypeId() { return postypeId; }
    public void setPostypeId(long postypeId) { this.postypeId = postypeId; }
    public long getPersonGroup() { return personGroup; }
    public void setPersonGroup(long personGroup) { this.personGroup = personGroup; }
    public Date getStartDate() { return startDate; }
    public void setStartDate(Date startDate) { this.startDate = startDate; }
    public Date getEndDate() { return endDate; }
    public void setEndDate(Date endDate) { this.endDate = endDate; }
}
