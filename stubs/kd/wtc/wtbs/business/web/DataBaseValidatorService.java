// Stand-in for the sibling base-services application's base-data checks: the attendance card
// number (required when the attendance mode needs one; letters, digits and "-" only, at most 30).
package kd.wtc.wtbs.business.web;

import kd.bos.dataentity.resource.ResManager;

public class DataBaseValidatorService {

    public static String checkCard(String card, boolean mustInput) {
        if (card == null || card.isEmpty()) {
            return mustInput ? ResManager.loadKDString("请填写考勤卡号。", "DataBaseValidatorService_0", "wtc-wtbs-business") : null;
        }
        return card.matches("[A-Za-z0-9-]{1,30}") ? null
                : ResManager.loadKDString("考勤卡号只能包含字母、数字和“-”，且不超过30位。", "DataBaseValidatorService_1", "wtc-wtbs-business");
    }
}
