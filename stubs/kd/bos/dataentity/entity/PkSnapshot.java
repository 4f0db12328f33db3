// Stand-in for the host platform's pk snapshot: the table and the pks an entity was loaded with.
package kd.bos.dataentity.entity;

public class PkSnapshot {

    public String TableName;
    public Object[] Oids;

    /** Marks the snapshot as loaded from the database; the stand-in keeps no such state. */
    public void setLoaded(boolean loaded) {
    }
}
