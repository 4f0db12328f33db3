/*
 * Employment data that an attendance file is saved with, read from an employee's employment record
 * (hrpi_empposorgrel): assignment, company, organisation, position, job, workplace, position type,
 * person group and the record's dates, plus the file's business and version ids when given. The
 * adjust op and validator read it back from JSON through its setters.
 */
package kd.wtc.wtp.common.model.file;

import java.util.Date;

import kd.bos.dataentity.entity.DynamicObject;

/**
 * 档案保存数据：取自员工任职经历（hrpi_empposorgrel）
 */
public class FileSaveDto {

    /**
     * Primitive long fields start at 0 and the String and Date fields start at null until
     * setEmpPosOrgReByDyn or a setter assigns them.
     */
    private long empPosOrgRelId;
    private long assignmentId;
    private String personNumber;
    private String personName;
    private long companyId;
    private long adminOrgId;
    private long positionId;
    private long jobId;
    private long workPlaceId;
    private long postypeId;
    private long personGroup;
    /**
     * These are the employment record's own dates, copied from startdate and enddate, not the
     * attendance file's dates.
     */
    private Date startDate;
    private Date endDate;
    /** 考勤档案boid与版本id（异动时由调用方传入） */
    private long boId;
    /**
     * Like boId, this is never assigned by setEmpPosOrgReByDyn. It stays 0 unless setId is called.
     */
    private long id;
    /**
     * agreedLocation, hrWorkPlaceId and dependency have getters but no setters.
     * setEmpPosOrgReByDyn is the only code here that assigns them.
     */
    private long agreedLocation;
    private long hrWorkPlaceId;
    private long dependency;

    /** 按任职经历填充 */
    public void setEmpPosOrgReByDyn(DynamicObject empPosOrgRel) {
        // Reads dotted paths into referenced objects such as assignment, employee and company. The
        // DynamicObject passed in needs those properties loaded under these exact names.
        empPosOrgRelId = empPosOrgRel.getLong("id");
        assignmentId = empPosOrgRel.getLong("assignment.id");
        // Number and name come from the employee reference, not from the assignment.
        personNumber = empPosOrgRel.getString("employee.empnumber");
        personName = empPosOrgRel.getString("employee.name");
        companyId = empPosOrgRel.getLong("company.id");
        adminOrgId = empPosOrgRel.getLong("adminorg.id");
        positionId = empPosOrgRel.getLong("position.id");
        jobId = empPosOrgRel.getLong("job.id");
        workPlaceId = empPosOrgRel.getLong("workplace.id");
        postypeId = empPosOrgRel.getLong("postype.id");
        // Person group is read two levels deep, through the assignment.
        personGroup = empPosOrgRel.getLong("assignment.persongroup.id");
        startDate = empPosOrgRel.getDate("startdate");
        endDate = empPosOrgRel.getDate("enddate");
        // The last three values come from their own references and have no setters, so a copy
        // built only through setters leaves them at 0.
        agreedLocation = empPosOrgRel.getLong("agreedlocation.id");
        hrWorkPlaceId = empPosOrgRel.getLong("hrworkplace.id");
        dependency = empPosOrgRel.getLong("dependency.id");
    }

    public long getEmpPosOrgRelId() {
        return empPosOrgRelId;
    }

    public void setEmpPosOrgRelId(long empPosOrgRelId) {
        this.empPosOrgRelId = empPosOrgRelId;
    }

    public long getAssignmentId() {
        return assignmentId;
    }

    public void setAssignmentId(long assignmentId) {
        this.assignmentId = assignmentId;
    }

    public String getPersonNumber() {
        return personNumber;
    }

    public void setPersonNumber(String personNumber) {
        this.personNumber = personNumber;
    }

    public String getPersonName() {
        return personName;
    }

    public void setPersonName(String personName) {
        this.personName = personName;
    }

    public long getCompanyId() {
        return companyId;
    }

    public void setCompanyId(long companyId) {
        this.companyId = companyId;
    }

    public long getAdminOrgId() {
        return adminOrgId;
    }

    public void setAdminOrgId(long adminOrgId) {
        this.adminOrgId = adminOrgId;
    }

    public long getPositionId() {
        return positionId;
    }

    public void setPositionId(long positionId) {
        this.positionId = positionId;
    }

    public long getJobId() {
        return jobId;
    }

    public void setJobId(long jobId) {
        this.jobId = jobId;
    }

    public long getWorkPlaceId() {
        return workPlaceId;
    }

    public void setWorkPlaceId(long workPlaceId) {
        this.workPlaceId = workPlaceId;
    }

    public long getPostypeId() {
        return postypeId;
    }

    public void setPostypeId(long postypeId) {
        this.postypeId = postypeId;
    }

    public long getPersonGroup() {
        return personGroup;
    }

    public void setPersonGroup(long personGroup) {
        this.personGroup = personGroup;
    }

    public Date getStartDate() {
        return startDate;
    }

    public void setStartDate(Date startDate) {
        this.startDate = startDate;
    }

    public Date getEndDate() {
        return endDate;
    }

    public void setEndDate(Date endDate) {
        this.endDate = endDate;
    }

    public long getBoId() {
        return boId;
    }

    public void setBoId(long boId) {
        this.boId = boId;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public long getAgreedLocation() {
        return agreedLocation;
    }

    public long getHrWorkPlaceId() {
        return hrWorkPlaceId;
    }

    /**
     * Read-only, like agreedLocation and hrWorkPlaceId; it reads 0 until setEmpPosOrgReByDyn runs.
     */
    public long getDependency() {
        return dependency;
    }
}
