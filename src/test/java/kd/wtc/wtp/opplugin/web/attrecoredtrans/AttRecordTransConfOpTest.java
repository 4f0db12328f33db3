/*
 * Runs the save, release, delete and modify operations of the attendance-record transfer
 * configuration from example files. Each test checks the per-row validation messages and then what
 * the store or the metadata cache holds afterwards. Each expected message is prefixed with the id
 * of the row it concerns, so the assertions fix both which rows fail and the order of their
 * messages. Release is also checked through the entity metadata it generates: its field order, its
 * reference entity and its display names must all match.
 */
package kd.wtc.wtp.opplugin.web.attrecoredtrans;

import static kd.wtc.wtp.opplugin.web.OpTestSupport.example;
import static kd.wtc.wtp.opplugin.web.OpTestSupport.pkMessages;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import java.io.IOException;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.orm.DataStore;

class AttRecordTransConfOpTest {

    @Test
    void saveChecksNumberEntriesAndItemLimitParameter() throws IOException {
        // Row 12 gets two messages, so save reports every broken rule of a row instead of stopping
        // at the first. Rows 12 to 14 fail, and only row 11 is expected to be stored afterwards.
        OperationResult result = example("attrecordtrans-save");
        assertEquals(List.of("12:编码必须以kingdee_wtte_开头。", "12:编码只允许输入字母加下划线。",
                "13:主信息和项目分录不能同时为空。", "14:转存项目分录不能超过200条。"), pkMessages(result));
        assertEquals(List.of(11L), DataStore.rows("wtp_attrecordtransconf").stream().map(r -> r.getLong("id")).collect(Collectors.toList()));
    }

    @Test
    void releaseGeneratesReadableMetadataAndMarksRowsReleased() throws IOException {
        OperationResult result = example("attrecordtrans-release");
        assertEquals(List.of("12:无可发布内容", "13:无法解析转存信息字段。",
                "14:字段标识“l-v_d”只能由小写字母、数字和下划线组成，并以字母开头。"), pkMessages(result));
        MainEntityType generated = EntityMetadataCache.getDataEntityType("kingdee_wtte_daily");
        // Field keys are compared as an ordered list, so the generated entity must keep the order
        // attfile, attdate, ot_h.
        assertEquals(List.of("attfile", "attdate", "ot_h"), List.copyOf(generated.getAllFields().keySet()));
        assertEquals("wtp_attfilebase", ((DynamicProperty) generated.getAllFields().get("attfile")).getRefEntity());
        assertEquals("加班时长", generated.getAllFields().get("ot_h").getDisplayName().toString());
        // Released row 11 is checked at entry level and failing row 14 at header level, and the
        // badkey entity with the invalid field key must not be generated at all.
        assertEquals("B", DataStore.load("wtp_attrecordtransconf", 11L).getString("itementry.itemreleasestatus"));
        assertEquals("A", DataStore.load("wtp_attrecordtransconf", 14L).getString("releasestatus"));
        assertFalse(EntityMetadataCache.exists("kingdee_wtte_badkey"));
    }

    @Test
    void deleteKeepsReleasedAndModifyRejectsPreset() throws IOException {
        // Delete refuses released row 11 and leaves it stored; modify is rejected for the preset
        // row, and the operation key appears inside the message.
        assertEquals(List.of("11:已发布的数据不允许删除。"), pkMessages(example("attrecordtrans-delete")));
        assertEquals(List.of(11L), DataStore.rows("wtp_attrecordtransconf").stream().map(r -> r.getLong("id")).collect(Collectors.toList()));
        assertEquals(List.of("11:预置数据不允许modify。"), pkMessages(example("attrecordtrans-modify")));
    }
}
