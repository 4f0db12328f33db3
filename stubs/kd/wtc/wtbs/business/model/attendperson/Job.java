// Stand-in for the sibling application's attend-person model of one Job version (职位): the
// id of that version.
package kd.wtc.wtbs.business.model.attendperson;

public class Job {

    private final long id;

    public Job(long id) {
        this.id = id;
    }

    public long getId() {
        return id;
    }
}
