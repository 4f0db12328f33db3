// Stand-in for the sibling application's time sequence of one business object: its versions,
// each valid from its start date to its end date, both included.
package kd.wtc.wtbs.business.timeseq;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class TimeSeqBo<T> {

    private final List<Date[]> periods = new ArrayList<>();
    private final List<T> versions = new ArrayList<>();

    public void addVersion(Date startDate, Date endDate, T version) {
        periods.add(new Date[]{startDate, endDate});
        versions.add(version);
    }

    /** The version in effect on the date, or null when none is. */
    public T getVersionByDate(Date date) {
        for (int i = 0; i < versions.size(); i++) {
            Date[] period = periods.get(i);
            if (!date.before(period[0]) && !date.after(period[1])) {
                return versions.get(i);
            }
        }
        return null;
    }
}
