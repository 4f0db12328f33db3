// Stand-in for the sibling application's attend-person model of one Position version (岗位): the
// id of that version.
package kd.wtc.wtbs.business.model.attendperson;

public class Position {

    private final long id;

    public Position(long id) {
        this.id = id;
    }

    public long getId() {
        return id;
    }
}
