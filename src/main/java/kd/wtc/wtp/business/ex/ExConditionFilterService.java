/*
 * Gives the localized "unlimited" text shown when a scene condition is empty. The quota generation
 * config validator uses it when it describes conditions in error messages.
 */
package kd.wtc.wtp.business.ex;

import kd.bos.dataentity.resource.ResManager;

/**
 * &#064;description  场景条件展示
 */
public final class ExConditionFilterService {

    private ExConditionFilterService() {
    }

    /**
     * 场景条件为空时的展示文本
     */
    public static String getUnLimitStr() {
        return ResManager.loadKDString("不限", "ExConditionFilterService_0", "wtc-wtp-opplugin");
    }
}
