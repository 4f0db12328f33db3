/*
 * Discards attendance files. The check warns when every version of a file is already discarded and,
 * unless the request comes from personnel coordination, when the file is locked up to a date. The
 * discard marks all versions discarded (usablestatus -1) with the current user and time, deletes
 * the state info of files that belong to leaving employees, and returns the ids not found.
 */
package kd.wtc.wtp.business.attfile.discard;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.wtc.wtbs.business.util.WTCDynamicObjectUtils;
import kd.wtc.wtbs.common.util.WTCCollections;
import kd.wtc.wtbs.common.util.WTCInteDateUtil;
import kd.wtc.wtp.business.attstateinfo.AttStateInfoService;
import kd.wtc.wtp.common.model.attstateinfo.AttStateInfoBO;
import kd.wtc.wtp.common.model.file.AttFileDiscardCheckModel;

/**
 * 考勤档案废弃服务：校验能否废弃，并将档案的所有版本置为废弃（usablestatus = -1）
 */
public final class AttFileDiscardServiceImpl {

    private static final AttFileDiscardServiceImpl INSTANCE = new AttFileDiscardServiceImpl();

    /**
     * Both the check and the discard read file versions from wtp_attfilebase through this helper,
     * and the discard writes them back through it.
     */
    private static final HRBaseServiceHelper FILE_HELPER = new HRBaseServiceHelper("wtp_attfilebase");

    public static AttFileDiscardServiceImpl getInstance() {
        return INSTANCE;
    }

    /**
     * 校验档案能否废弃：已废弃的不能重复废弃；非人员协同发起时，已锁定的档案不能废弃
     *
     * @return 档案BOID -> 提示
     */
    public Map<Long, List<String>> checkDiscardFile(List<DynamicObject> dataEntities, AttFileDiscardCheckModel checkModel,
                                                    OperateOption option) {
        Set<Long> boIds = dataEntities.stream().map(dy -> dy.getLong("boid")).collect(Collectors.toSet());
        // Versions are grouped per boid, so each tip below looks at every version of a file, not
        // just the rows that were passed in.
        Map<Long, List<DynamicObject>> versionMap = queryVersions(boIds);
        // If a file has more than one state info row, the merge function keeps the first, so the
        // lock check reads only that row.
        Map<Long, AttStateInfoBO> stateMap = AttStateInfoService.getInstance().queryAttStateInfoByBoid(new ArrayList<>(boIds))
                .stream().collect(Collectors.toMap(AttStateInfoBO::getFileBoid, bo -> bo, (o1, o2) -> o1));
        Map<Long, List<String>> tipsMap = new HashMap<>(boIds.size());
        for (Long boId : boIds) {
            List<String> tips = new ArrayList<>(2);
            List<DynamicObject> versions = versionMap.get(boId);
            // The versions list is null when no rows exist for the boid, and then no "already
            // discarded" tip is given; one version that is not -1 is enough to allow the discard.
            if (versions != null && versions.stream().allMatch(dy -> "-1".equals(dy.getString("usablestatus")))) {
                tips.add(ResManager.loadKDString("档案已废弃，无需重复废弃。", "AttFileDiscardServiceImpl_0", "wtc-wtp-opplugin"));
            }
            AttStateInfoBO state = stateMap.get(boId);
            // Requests from personnel coordination skip the lock check, so a locked file can still
            // be discarded that way.
            if (!checkModel.isFromCoordination() && state != null && state.getLockTo() != null) {
                tips.add(ResManager.loadKDString("考勤档案已锁定至%s，请在考勤结算中解锁后再废弃。", "AttFileDiscardServiceImpl_1",
                        "wtc-wtp-opplugin", WTCInteDateUtil.formatDateBySysTzAndUserFmt(state.getLockTo())));
            }
            // Every boid gets an entry, even when its tip list is empty.
            tipsMap.put(boId, tips);
        }
        return tipsMap;
    }

    /**
     * 废弃档案的所有版本；离职人员的档案同时清除考勤状态（封存、锁定信息）
     *
     * @return 废弃失败（未找到档案）的BOID
     */
    public List<Long> discardAttFileHandler(AttFileDiscardCheckModel checkModel) {
        List<Long> fileBoIds = checkModel.getFileBoIds();
        Map<Long, List<DynamicObject>> versionMap = queryVersions(fileBoIds);
        // A boid counts as failed only when it has no rows at all; for example, with boids [1, 2]
        // and rows only for 1, the result is [2].
        List<Long> failBoIds = fileBoIds.stream().filter(boId -> !versionMap.containsKey(boId)).collect(Collectors.toList());
        // One timestamp and one user id are taken before the loop, so all versions of all files
        // get the same modifier and modify time.
        Date now = new Date();
        long userId = RequestContext.get().getCurrUserId();
        List<Long> leavePersonIds = checkModel.getLeavePersonIds();
        List<Long> leaveFileBoIds = new ArrayList<>(fileBoIds.size());
        versionMap.forEach((boId, versions) -> versions.forEach(dy -> {
            dy.set("usablestatus", "-1");
            dy.set("modifier", userId);
            dy.set("modifytime", now);
            FILE_HELPER.updateOne(dy);
            // The employee is checked on each version, so a boid is added once for every version
            // that matches and may repeat in the list.
            if (WTCCollections.isNotEmpty(leavePersonIds)
                    && leavePersonIds.contains(WTCDynamicObjectUtils.getBaseDataId(dy, "employee"))) {
                leaveFileBoIds.add(boId);
            }
        }));
        // State info (seal and lock data) is deleted only for files of leaving employees, and only
        // after their versions have been updated.
        if (!leaveFileBoIds.isEmpty()) {
            new HRBaseServiceHelper("wtp_attstateinfo").deleteByFilter(new QFilter[]{new QFilter("fileboid", "in", leaveFileBoIds)});
        }
        return failBoIds;
    }

    private Map<Long, List<DynamicObject>> queryVersions(Collection<Long> boIds) {
        QFilter filter = new QFilter("boid", "in", boIds);
        // Boids with no rows get no key in the map, which the failure list above relies on.
        return Arrays.stream(FILE_HELPER.loadDynamicObjectArray(new QFilter[]{filter}))
                .collect(Collectors.groupingBy(dy -> dy.getLong("boid")));
    }
}
