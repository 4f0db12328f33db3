// Stand-in for the sibling application's query parameter of attendance file schedules: the file
// business ids and a filter; the fields and the load flag are accepted, but the store's rows come back whole.
package kd.wtc.wtbs.common.model.attfile;

import java.util.Set;

import kd.bos.orm.query.QFilter;

public class AttFileScheduleQueryParam {

    private Set<Long> fileBoIdSet;
    private QFilter qFilter;

    public Set<Long> getFileBoIdSet() {
        return fileBoIdSet;
    }

    public void setFileBoIdSet(Set<Long> fileBoIdSet) {
        this.fileBoIdSet = fileBoIdSet;
    }

    public QFilter getqFilter() {
        return qFilter;
    }

    public void setqFilter(QFilter qFilter) {
        this.qFilter = qFilter;
    }

    public void setLoad(Boolean load) {
    }

    public void setProperties(String properties) {
    }
}
