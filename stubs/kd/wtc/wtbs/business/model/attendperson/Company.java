// Stand-in for the sibling application's attend-person model of one Company version (公司): the
// id of that version.
package kd.wtc.wtbs.business.model.attendperson;

public class Company {

    private final long id;

    public Company(long id) {
        this.id = id;
    }

    public long getId() {
        return id;
    }
}
