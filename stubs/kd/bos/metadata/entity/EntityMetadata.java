// Stand-in for the host platform's entity metadata of a form: the id of the template it inherits.
package kd.bos.metadata.entity;

public class EntityMetadata {

    private final String parentId;

    public EntityMetadata(String parentId) {
        this.parentId = parentId;
    }

    public String getParentId() {
        return parentId;
    }
}
