/*
 * Runs the shift-rotation base-set and rule save scenarios and checks the prefixed per-row
 * messages and the stored ids.
 */
package kd.wtc.wtp.opplugin.web.swshift;

import static kd.wtc.wtp.opplugin.web.OpTestSupport.rowMessages;
import static kd.wtc.wtp.opplugin.web.OpTestSupport.run;
import static kd.wtc.wtp.opplugin.web.OpTestSupport.storedIds;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;

import org.junit.jupiter.api.Test;

class SwShiftOpTest {

    @Test
    void baseSetNeedsCycleDaysAndEnoughTeams() throws Exception {
        // The row at position 2 gets two messages, listed in order, while ids 1 and 2 are stored.
        assertEquals(List.of("2:“周期天数”必须大于0。", "2:“班组数”不能小于“每日班次数”。"), rowMessages(run("swshift-baseset.json")));
        assertEquals(List.of(1L, 2L), storedIds("wtp_swshiftbaseset"));
    }

    @Test
    void ruleNeedsAShiftPerCycleDayAndABaseSetInEffect() throws Exception {
        assertEquals(List.of("1:第2行：请选择“班次”。", "1:分录行数（3）须等于倒班基础设置的周期天数（2）。",
            "2:“倒班基础设置”在生效日期2026-03-01不在有效期内。"), rowMessages(run("swshift-rule.json")));
        assertEquals(List.of(1L), storedIds("wtp_swshiftrule"));
    }
}
