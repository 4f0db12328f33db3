/*
 * Immutable value for a parental leave grant record: its own id and the id of the accumulated quota
 * line detail it belongs to.
 */
package kd.wtc.wtp.business.cumulate.trading.model;

/**
 * &#064;description  育儿假发放记录：一条记录挂在一条假期类别累计明细上
 */
public class ParentalLeaveGrantRecord {

    private final long id;
    private final long lineDetailId;

    public ParentalLeaveGrantRecord(long id, long lineDetailId) {
        this.id = id;
        this.lineDetailId = lineDetailId;
    }

    public long getId() {
        return id;
    }

    public long getLineDetailId() {
        return lineDetailId;
    }
}
