/*
 * Plain data model for a change to an attendance file's basic information. It holds the file boid,
 * the version id and time-sequenced versions of the company, administrative org, position and job.
 * The file adjust operation builds it from a FileSaveDto, and AttFileAdjustUpdateServiceImpl uses
 * it to refresh downstream business data.
 */
package kd.wtc.wtp.common.model.file;

import kd.wtc.wtbs.business.model.attendperson.AdminOrg;
import kd.wtc.wtbs.business.model.attendperson.Company;
import kd.wtc.wtbs.business.model.attendperson.Job;
import kd.wtc.wtbs.business.model.attendperson.Position;
import kd.wtc.wtbs.business.timeseq.TimeSeqBo;

/**
 * @Description 考勤档案基础信息异动模型：档案与其公司、行政组织、岗位、职位的时序版本
 */
public class AttFileAdjustModel {

    private Long boId;
    private Long versionId;
    private TimeSeqBo<Company> companyModel;
    private TimeSeqBo<AdminOrg> adminOrgModel;
    private TimeSeqBo<Position> positionModel;
    private TimeSeqBo<Job> jobModel;

    public Long getBoId() {
        return boId;
    }

    public void setBoId(Long boId) {
        this.boId = boId;
    }

    public Long getVersionId() {
        return versionId;
    }

    public void setVersionId(Long versionId) {
        this.versionId = versionId;
    }

    public TimeSeqBo<Company> getCompanyModel() {
        return companyModel;
    }

    public void setCompanyModel(TimeSeqBo<Company> companyModel) {
        this.companyModel = companyModel;
    }

    public TimeSeqBo<AdminOrg> getAdminOrgModel() {
        return adminOrgModel;
    }

    public void setAdminOrgModel(TimeSeqBo<AdminOrg> adminOrgModel) {
        this.adminOrgModel = adminOrgModel;
    }

    public TimeSeqBo<Position> getPositionModel() {
        return positionModel;
    }

    public void setPositionModel(TimeSeqBo<Position> positionModel) {
        this.positionModel = positionModel;
    }

    public TimeSeqBo<Job> getJobModel() {
        return jobModel;
    }

    public void setJobModel(TimeSeqBo<Job> jobModel) {
        this.jobModel = jobModel;
    }
}
