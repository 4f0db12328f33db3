// Stand-in for the host platform's entity property: a field of an entity type.
package kd.bos.dataentity.metadata;

import kd.bos.dataentity.entity.LocaleString;

public interface IDataEntityProperty extends IMetadata {

    String getName();

    LocaleString getDisplayName();
}
