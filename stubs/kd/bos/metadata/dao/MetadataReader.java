// Stand-in for the host platform's metadata reader: answers from the entity metadata files under
// src/main/resources/metadata/. A form's id is its number; its "parent" key names the template
// that it inherits.
package kd.bos.metadata.dao;

import kd.bos.entity.EntityMetadataCache;
import kd.bos.metadata.entity.EntityMetadata;

public class MetadataReader {

    /** The id of the form with that number, or null when no such form exists. */
    public String loadIdByNumber(String number, MetaCategory category) {
        return number != null && EntityMetadataCache.exists(number) ? number : null;
    }

    public EntityMetadata readEntityMetaByFormId(String formId) {
        return new EntityMetadata(EntityMetadataCache.getDataEntityType(formId).getMetadata().getString("parent"));
    }

    /** The number of the entity with that id (the same text in the stand-in). */
    public String getEntityNumberById(String id) {
        return id;
    }
}
