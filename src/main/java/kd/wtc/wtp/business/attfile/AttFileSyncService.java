/*
 * Simple lock for attendance files held in the distributed cache. Locking stores a task code under
 * each free file's business id and lists the ids it took in an operation option variable; files
 * already held are returned with the name of the task holding them. Releasing removes the cache
 * entries listed in that variable and then the variable itself.
 */
package kd.wtc.wtp.business.attfile;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.cache.DistributeSessionlessCache;
import kd.bos.dataentity.OperateOption;
import kd.wtc.wtbs.common.util.WTCCacheUtils;
import kd.wtc.wtbs.common.util.WTCStringUtils;
import kd.wtc.wtp.common.enums.AttFileTaskCacheInfoEnum;

/**
 * 考勤档案并发锁：档案boid在分布式缓存中登记正在执行的任务，操作在选项变量中记下自己登记的boid，结束时释放
 */
public final class AttFileSyncService {

    private static final AttFileSyncService INSTANCE = new AttFileSyncService();

    private AttFileSyncService() {
    }

    public static AttFileSyncService getInstance() {
        return INSTANCE;
    }

    /**
     * 登记档案锁，已被锁定的档案不登记
     *
     * @param optionKey 记录本操作登记的boid的选项变量名
     * @return key=已被锁定的档案boid，value=锁定它的任务名称
     */
    public Map<Long, String> cacheAttFileSynAndSetOp(OperateOption option, Set<Long> boIds, AttFileTaskCacheInfoEnum task, String optionKey) {
        DistributeSessionlessCache cache = WTCCacheUtils.getCache();
        Map<Long, String> boToErrMap = getLockedFileMap(boIds);
        List<String> cachedBoIds = new ArrayList<>(split(option.getVariableValue(optionKey, "")));
        for (Long boId : boIds) {
            if (!boToErrMap.containsKey(boId)) {
                cache.put(cacheKey(boId), task.getCode());
                cachedBoIds.add(String.valueOf(boId));
            }
        }
        option.setVariableValue(optionKey, String.join(",", cachedBoIds));
        return boToErrMap;
    }

    /** 释放本操作登记的档案锁 */
    public void removeFileSynOpCache(OperateOption option, String optionKey) {
        DistributeSessionlessCache cache = WTCCacheUtils.getCache();
        split(option.getVariableValue(optionKey, "")).forEach(boId -> cache.remove(cacheKey(Long.parseLong(boId))));
        option.removeVariable(optionKey);
    }

    /**
     * @return key=已被锁定的档案boid，value=锁定它的任务名称
     */
    public Map<Long, String> getLockedFileMap(Set<Long> boIds) {
        DistributeSessionlessCache cache = WTCCacheUtils.getCache();
        Map<Long, String> lockedMap = new HashMap<>();
        for (Long boId : boIds) {
            String taskCode = (String) cache.get(cacheKey(boId));
            if (taskCode != null) {
                AttFileTaskCacheInfoEnum task = AttFileTaskCacheInfoEnum.getByCode(taskCode);
                lockedMap.put(boId, task == null ? taskCode : task.getName());
            }
        }
        return lockedMap;
    }

    private static String cacheKey(long boId) {
        return WTCCacheUtils.getKey("wtp", "attfile_syn_" + boId);
    }

    private static List<String> split(String boIds) {
        return WTCStringUtils.isEmpty(boIds) ? new ArrayList<>()
                : Arrays.stream(boIds.split(",")).collect(Collectors.toList());
    }
}
