// Stand-in for the sibling base-services application's business helpers: the fields an operation
// loads are the fields that the entity's metadata declares.
package kd.wtc.wtbs.business.util;

import kd.bos.entity.MainEntityType;
import kd.bos.entity.plugin.PreparePropertysEventArgs;

public final class WtbsBusinessUtils {

    private WtbsBusinessUtils() {
    }

    /** Adds every field of the entity type to the fields the operation loads. */
    public static void onPreparePropertys(PreparePropertysEventArgs args, MainEntityType entityType) {
        for (String key : entityType.getAllFields().keySet()) {
            if (!args.getFieldKeys().contains(key)) {
                args.getFieldKeys().add(key);
            }
        }
    }
}
