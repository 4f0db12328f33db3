// Stand-in for the host platform's combo item: the stored value.
package kd.bos.entity;

public class ValueMapItem {

    private final String value;

    public ValueMapItem(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
