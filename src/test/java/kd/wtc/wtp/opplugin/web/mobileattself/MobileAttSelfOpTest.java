/*
 * Checks entry-row validations for three mobile self-service sources. Summary sources need a
 * filled, unrepeated attendance item in each row. Quota sources need items whose unit matches the
 * source, and quota configs allow only one row per source. Each test asserts the row-numbered
 * messages and the ids left stored.
 */
package kd.wtc.wtp.opplugin.web.mobileattself;

import static kd.wtc.wtp.opplugin.web.OpTestSupport.example;
import static kd.wtc.wtp.opplugin.web.OpTestSupport.messages;
import static kd.wtc.wtp.opplugin.web.OpTestSupport.storedIds;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.IOException;
import java.util.List;

import org.junit.jupiter.api.Test;


class MobileAttSelfOpTest {

    @Test
    void perSumSourceNeedsDistinctItems() throws IOException {
        // Row messages carry the entry row number, and the final message, which has no row number,
        // belongs to a record with no entry rows.
        assertEquals(List.of("第2行：请填写“考勤项目”。", "第3行：考勤项目“出勤天数”重复。", "请至少添加一行考勤项目。"),
                messages(example("mobile-persumsource")));
        assertEquals(List.of(301L, 302L), storedIds("wtp_persumsource"));
    }

    @Test
    void quotaSourceItemsMustShareTheSourceUnit() throws IOException {
        assertEquals(List.of("第2行：考勤项目“调休可用”的单位与定额来源的单位不一致。"), messages(example("mobile-quotasource")));
        assertEquals(List.of(311L, 312L), storedIds("wtp_quotasource"));
    }

    @Test
    void quotaConfigNeedsOneRowPerSource() throws IOException {
        assertEquals(List.of("第2行：定额来源“年假余额”重复。", "第3行：请填写“定额来源”。"), messages(example("mobile-quotaconfig")));
        assertEquals(List.of(321L), storedIds("wtp_quotaconfig"));
    }
}
