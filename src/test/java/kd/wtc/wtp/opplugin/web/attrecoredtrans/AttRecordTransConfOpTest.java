package kd.wtc.wtp.opplugin.web.attrecoredtrans;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.operate.result.IOperateInfo;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.example.ScenarioRunner;
import kd.bos.orm.DataStore;

class AttRecordTransConfOpTest {

    static OperationResult run(String example) throws IOException {
        return ScenarioRunner.run(Files.readString(Path.of("examples", example + ".json")), OperateOption.create());
    }

    static List<String> messages(OperationResult result) {
        return result.getAllErrorOrValidateInfo().stream().map(i -> i.getPkValue() + ":" + i.getMessage()).collect(Collectors.toList());
    }

    @Test
    void saveChecksNumberEntriesAndItemLimitParameter() throws IOException {
        OperationResult result = run("attrecordtrans-save");
        assertEquals(List.of("12:编码必须以kingdee_wtte_开头。", "12:编码只允许输入字母加下划线。",
                "13:主信息和项目分录不能同时为空。", "14:转存项目分录不能超过200条。"), messages(result));
        assertEquals(List.of(11L), DataStore.rows("wtp_attrecordtransconf").stream().map(r -> r.getLong("id")).collect(Collectors.toList()));
    }

    @Test
    void releaseGeneratesReadableMetadataAndMarksRowsReleased() throws IOException {
        OperationResult result = run("attrecordtrans-release");
        assertEquals(List.of("12:无可发布内容", "13:无法解析转存信息字段。",
                "14:字段标识“l-v_d”只能由小写字母、数字和下划线组成，并以字母开头。"), messages(result));
        MainEntityType generated = EntityMetadataCache.getDataEntityType("kingdee_wtte_daily");
        assertEquals(List.of("attfile", "attdate", "ot_h"), List.copyOf(generated.getAllFields().keySet()));
        assertEquals("wtp_attfilebase", ((DynamicProperty) generated.getAllFields().get("attfile")).getRefEntity());
        assertEquals("加班时长", generated.getAllFields().get("ot_h").getDisplayName().toString());
        assertEquals("B", DataStore.load("wtp_attrecordtransconf", 11L).getString("itementry.itemreleasestatus"));
        assertEquals("A", DataStore.load("wtp_attrecordtransconf", 14L).getString("releasestatus"));
        assertFalse(EntityMetadataCache.exists("kingdee_wtte_badkey"));
    }

    @Test
    void releaseRejectsNumberOfAnExistingEntity() {
        OperationResult result = ScenarioRunner.run("{\"entity\":\"wtp_attrecordtransconf\",\"operation\":\"release\",\"data\":[{\"id\":1,"
                + "\"number\":\"wtp_attinfo\",\"mainentry\":[{\"mainproperty\":\"{\\\"key\\\":\\\"x\\\",\\\"type\\\":\\\"text\\\"}\"}]}]}", OperateOption.create());
        assertEquals(List.of("1:实体编码“wtp_attinfo”已被占用。"), messages(result));
        assertNull(DataStore.load("wtp_attrecordtransconf", 1L));
    }

    @Test
    void deleteKeepsReleasedAndModifyRejectsPreset() throws IOException {
        assertEquals(List.of("11:已发布的数据不允许删除。"), messages(run("attrecordtrans-delete")));
        assertEquals(List.of(11L), DataStore.rows("wtp_attrecordtransconf").stream().map(r -> r.getLong("id")).collect(Collectors.toList()));
        assertEquals(List.of("11:预置数据不允许modify。"), messages(run("attrecordtrans-modify")));
    }
}
