// Stand-in for the sibling application's query parameter of attendance file schedules: the file
// business ids; the fields and the load flag are kept but the store's rows come back whole.
package kd.wtc.wtbs.common.model.attfile;

import java.util.Set;

public class AttFileScheduleQueryParam {

    private Set<Long> fileBoIdSet;
    private Boolean load;
    private String properties;

    public Set<Long> getFileBoIdSet() {
        return fileBoIdSet;
    }

    public void setFileBoIdSet(Set<Long> fileBoIdSet) {
        this.fileBoIdSet = fileBoIdSet;
    }

    public void setLoad(Boolean load) {
        this.load = load;
    }

    public void setProperties(String properties) {
        this.properties = properties;
    }
}
