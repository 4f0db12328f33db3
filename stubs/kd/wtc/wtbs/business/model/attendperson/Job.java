// Stand-in for the sibling application's attend-person model of one Job version (职位): the
// business id, number and name it had from bsed to bsled.
package kd.wtc.wtbs.business.model.attendperson;

public class Job {

    private final long id;
    private final String number;
    private final String name;

    public Job(long id, String number, String name) {
        this.id = id;
        this.number = number;
        this.name = name;
    }

    public long getId() {
        return id;
    }

    public String getNumber() {
        return number;
    }

    public String getName() {
        return name;
    }
}
