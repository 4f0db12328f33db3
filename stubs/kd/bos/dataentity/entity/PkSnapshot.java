// Stand-in for the host platform's pk snapshot: the table and the pks an entity was loaded with.
package kd.bos.dataentity.entity;

public class PkSnapshot {

    public String TableName;
    public Object[] Oids;
    private boolean loaded;

    public void setLoaded(boolean loaded) {
        this.loaded = loaded;
    }
}
