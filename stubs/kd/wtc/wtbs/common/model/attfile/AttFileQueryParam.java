// Stand-in for the sibling base-services application's attendance-file query parameter: which rows
// of wtp_attfilebase AttFileQueryServiceImpl.queryAttFiles returns. By default only current
// versions (iscurrentversion) of files that are not discarded (usablestatus "0").
package kd.wtc.wtbs.common.model.attfile;

import java.util.Set;

import kd.bos.orm.query.QFilter;

public class AttFileQueryParam {

    public static final String baseProperties = "id,boid,number,textname,iscurrentversion,datastatus,usablestatus,startdate,enddate,bsed,bsled,firstbsed";

    private QFilter qFilter;
    /** TRUE: current versions only; FALSE: history versions only; null: both. */
    private Boolean beCurrent = Boolean.TRUE;
    /** Allowed usablestatus values; null: any. */
    private Set<String> attStatus = Set.of("0");
    /** Allowed datastatus values of the versions; null: any. */
    private Set<String> hisStatus;
    private Set<Long> employeeSetIds;
    private Set<Long> setBoIds;

    public AttFileQueryParam() {
    }

    /** The permission check flag: the stand-in has no data permissions, every row is visible. */
    public AttFileQueryParam(boolean authCheck) {
    }

    /** The fields to load are accepted; the store returns whole rows. */
    public AttFileQueryParam(String properties, QFilter qFilter) {
        this.qFilter = qFilter;
    }

    public void setProperties(String properties) { }
    public void setAuthCheck(Boolean authCheck) { }
    public QFilter getqFilter() { return qFilter; }
    public void setqFilter(QFilter qFilter) { this.qFilter = qFilter; }
    public Boolean getBeCurrent() { return beCurrent; }
    public void setBeCurrent(Boolean beCurrent) { this.beCurrent = beCurrent; }
    public Set<String> getAttStatus() { return attStatus; }
    public void setAttStatus(Set<String> attStatus) { this.attStatus = attStatus; }
    public Set<String> getHisStatus() { return hisStatus; }
    public void setHisStatus(Set<String> hisStatus) { this.hisStatus = hisStatus; }
    public Set<Long> getEmployeeSetIds() { return employeeSetIds; }
    public void setEmployeeSetIds(Set<Long> employeeSetIds) { this.employeeSetIds = employeeSetIds; }
    public Set<Long> getSetBoIds() { return setBoIds; }
    public void setSetBoIds(Set<Long> setBoIds) { this.setBoIds = setBoIds; }
    public void setAppId(String appId) { }
}
