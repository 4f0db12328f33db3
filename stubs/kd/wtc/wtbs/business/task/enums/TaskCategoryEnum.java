// Stand-in for the sibling base-services application's task categories (the calculation tasks
// whose running state the concurrency control keeps).
package kd.wtc.wtbs.business.task.enums;

import java.util.Arrays;

public enum TaskCategoryEnum {
    WTTE_TIE("wtte_tie", "考勤核算"),
    QT_TIE("qt_tie", "假期额度核算");

    private final String code;
    private final String description;

    TaskCategoryEnum(String code, String description) {
        this.code = code;
        this.description = description;
    }

    public String getCode() {
        return code;
    }

    public String getDescription() {
        return description;
    }

    public static TaskCategoryEnum of(String code) {
        return Arrays.stream(values()).filter(item -> item.code.equals(code)).findFirst().orElse(null);
    }
}
