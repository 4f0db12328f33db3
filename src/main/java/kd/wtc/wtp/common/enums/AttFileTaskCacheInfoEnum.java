/*
 * Task types recorded in the attendance-file lock cache: file update and file discard. Each has a
 * code that is stored as the cache value and a localized display name. AttFileSyncService stores
 * the code when it locks a file and uses getByCode to turn a cached code back into the task name
 * shown to the user; getByCode returns null for an unknown code.
 */
package kd.wtc.wtp.common.enums;

import kd.bos.dataentity.resource.ResManager;

/**
 * 考勤档案锁定缓存的任务类型
 */
public enum AttFileTaskCacheInfoEnum {

    ATT_FILE_UPDATE("attfile_update", "AttFileTaskCacheInfoEnum_0", "档案更新"),
    ATT_FILE_DISCARD("attfile_discard", "AttFileTaskCacheInfoEnum_1", "档案废弃");

    private final String code;
    private final String nameKey;
    private final String name;

    AttFileTaskCacheInfoEnum(String code, String nameKey, String name) {
        this.code = code;
        this.nameKey = nameKey;
        this.name = name;
    }

    public String getCode() {
        return code;
    }

    public String getName() {
        return ResManager.loadKDString(name, nameKey, "wtc-wtp-opplugin");
    }

    public static AttFileTaskCacheInfoEnum getByCode(String code) {
        for (AttFileTaskCacheInfoEnum value : values()) {
            if (value.code.equals(code)) {
                return value;
            }
        }
        return null;
    }
}
