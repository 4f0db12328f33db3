// Stand-in for the sibling application's attend-person model of one AdminOrg version (行政组织): the
// id of that version.
package kd.wtc.wtbs.business.model.attendperson;

public class AdminOrg {

    private final long id;

    public AdminOrg(long id) {
        this.id = id;
    }

    public long getId() {
        return id;
    }
}
