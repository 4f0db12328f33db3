// Stand-in for the host platform's entity type: its properties.
package kd.bos.dataentity.metadata;

import kd.bos.dataentity.metadata.clr.DataEntityPropertyCollection;

public interface IDataEntityType {

    DataEntityPropertyCollection getProperties();
}
