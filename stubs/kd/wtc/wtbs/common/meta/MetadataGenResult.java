// Stand-in for the sibling base-services application's result of generating metadata.
package kd.wtc.wtbs.common.meta;

import java.util.List;

public class MetadataGenResult {

    private final boolean success;
    private final List<String> msgList;

    public MetadataGenResult(boolean success, List<String> msgList) {
        this.success = success;
        this.msgList = msgList;
    }

    public boolean isSuccess() {
        return success;
    }

    public List<String> getMsgList() {
        return msgList;
    }
}
