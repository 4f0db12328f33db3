/*
 * Read-only holder for an attendance file's state: the file boid, the frozen (sealed) start and end
 * dates and the lock-to date. AttStateInfoService builds it from the stored state records; the file
 * discard service reads the lock-to date and the schedule checks read the frozen period.
 */
package kd.wtc.wtp.common.model.attstateinfo;

import java.util.Date;

/**
 * 考勤状态信息：档案的封存（冻结）区间与锁定日期
 */
public class AttStateInfoBO {

    private long fileBoid;
    private Date frozenStartDate;
    private Date fronzenEnDate;
    private Date lockTo;

    public AttStateInfoBO(long fileBoid, Date frozenStartDate, Date fronzenEnDate, Date lockTo) {
        this.fileBoid = fileBoid;
        this.frozenStartDate = frozenStartDate;
        this.fronzenEnDate = fronzenEnDate;
        this.lockTo = lockTo;
    }

    public long getFileBoid() {
        return fileBoid;
    }

    public Date getFrozenStartDate() {
        return frozenStartDate;
    }

    public Date getFronzenEnDate() {
        return fronzenEnDate;
    }

    public Date getLockTo() {
        return lockTo;
    }
}
