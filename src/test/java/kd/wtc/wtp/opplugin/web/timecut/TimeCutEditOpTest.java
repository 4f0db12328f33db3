/*
 * Runs the time-cut save scenario and checks that a repeated condition combination and an empty
 * entry list are both rejected.
 */
package kd.wtc.wtp.opplugin.web.timecut;

import static kd.wtc.wtp.opplugin.web.OpTestSupport.rowMessages;
import static kd.wtc.wtp.opplugin.web.OpTestSupport.run;
import static kd.wtc.wtp.opplugin.web.OpTestSupport.storedIds;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;

import org.junit.jupiter.api.Test;

class TimeCutEditOpTest {

    @Test
    void entriesMustExistAndNotRepeatAConditionCombination() throws Exception {
        assertEquals(List.of("1:第3行与第1行的前一天、当天、后一天条件重复。", "2:请至少添加一行时间切分。"),
            rowMessages(run("timecut.json")));
        assertEquals(List.of(1L), storedIds("wtp_timecut"));
    }
}
