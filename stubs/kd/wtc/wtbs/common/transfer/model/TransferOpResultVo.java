// Stand-in for the sibling base-services application's transfer result: failed record ids with
// their messages.
package kd.wtc.wtbs.common.transfer.model;

import java.util.HashMap;
import java.util.Map;

public class TransferOpResultVo {

    private final Map<Long, String> failMap = new HashMap<>();

    public Map<Long, String> getFailMap() {
        return failMap;
    }
}
