/*
 * Blocks discarding attendance files while a running task of type WTTE_TIE or QT_TIE holds the
 * file's boid. A single query returns the running task records for both types and all the
 * entities' boids. A map from task key to task type then lets each entity be looked up by its boid
 * and, on a match, given a fatal error that names the task.
 */
package kd.wtc.wtp.opplugin.web.attfile.validator;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.hr.hbp.opplugin.validator.HRDataBaseValidator;
import kd.wtc.wtbs.business.task.concurrencyctrl.TaskConcurrencyCtrlHelper;
import kd.wtc.wtbs.business.task.enums.TaskCategoryEnum;

public class AttFileDiscardCalcRunningValidator extends HRDataBaseValidator {

    @Override
    public void validate() {
        super.validate();
        ExtendedDataEntity[] dataEntities = this.getDataEntities();
        if (dataEntities == null || dataEntities.length == 0) {
            return;
        }
        List<Long> boIdList = Arrays.stream(dataEntities)
                .map(d-> d.getDataEntity().getLong("boid"))
                .collect(Collectors.toList());
        Set<String> taskTypes = new HashSet<>(2);
        taskTypes.add(TaskCategoryEnum.WTTE_TIE.getCode());
        taskTypes.add(TaskCategoryEnum.QT_TIE.getCode());
        DynamicObject[] runningDys = TaskConcurrencyCtrlHelper.getInstance().queryByTypesAndKeys(taskTypes,boIdList);
        if(runningDys == null || runningDys.length == 0){
            return;
        }
        // The task record's key holds the boid. When one boid has several running tasks, the first
        // record's type is kept.
        Map<Long, String> runningBoIdTaskTypeMap = Arrays.stream(runningDys).collect(
                Collectors.toMap(
                d -> d.getLong("key"), d -> d.getString("tasktype"),
                (v1,v2)->v1
        ));

        for (ExtendedDataEntity entity : dataEntities) {
            long boId = entity.getDataEntity().getLong("boid");
            String taskTypeCode = runningBoIdTaskTypeMap.get(boId);
            if (taskTypeCode == null) {
                continue;
            }
            TaskCategoryEnum taskCategory = TaskCategoryEnum.of(taskTypeCode);
            // An unknown type code falls back to showing the raw code in the message.
            String taskDesc = taskCategory != null ? taskCategory.getDescription() : taskTypeCode;
            addFatalErrorMessage(entity, String.format(ResManager.loadKDString(
                    "考勤档案正在%1$s，请等待任务结束后废弃。",
                    "AttFileDiscardCalcRunningValidator_0", "wtc-wtp-opplugin"),taskDesc));
        }
    }
}
