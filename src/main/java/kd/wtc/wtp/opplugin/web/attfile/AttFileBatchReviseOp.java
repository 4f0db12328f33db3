/*
 * Copies current employment assignment data onto attendance file versions, for the fields listed
 * in the "revisefields" operation option. onPreparePropertys loads every field, and
 * onAddValidators passes the parsed field set to the validator. beforeExecuteOperationTransaction
 * cancels if the option is unusable. Otherwise it queries every version of the selected boids,
 * decides which version gets which fields, fills values from FileSaveDto, and keeps the changed
 * versions in needReviseFiles. beginOperationTransaction then sends that list to the revise
 * service, so it relies on beforeExecuteOperationTransaction having run first on the same
 * instance.
 */
package kd.wtc.wtp.opplugin.web.attfile;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.EntryType;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.ValueMapItem;
import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.bos.entity.plugin.args.BeforeOperationArgs;
import kd.bos.entity.plugin.args.BeginOperationTransactionArgs;
import kd.bos.entity.property.ComboProp;
import kd.hr.hbp.common.util.guava.ImmutableSetUtil;
import kd.hr.hbp.opplugin.web.HRDataBaseOp;
import kd.wtc.wtbs.business.util.WTCDynamicObjectUtils;
import kd.wtc.wtbs.business.web.file.AttFileQueryServiceImpl;
import kd.wtc.wtbs.common.model.attfile.AttFileQueryParam;
import kd.wtc.wtbs.common.util.third.collect.Lists;
import kd.wtc.wtbs.common.util.third.collect.Sets;
import kd.wtc.wtp.business.attfile.AttFileCoreDataService;
import kd.wtc.wtp.business.attfile.AttFileServiceImpl;
import kd.wtc.wtp.common.model.file.FileSaveDto;
import kd.wtc.wtp.opplugin.web.attfile.validator.AttFileBatchReviseValidator;

public final class AttFileBatchReviseOp extends HRDataBaseOp {

    // 存储需要修订的档案数据
    private List<DynamicObject> needReviseFiles;
    
    // 员工任职组织相关字段Key集合
    private static final Set<String> EMPPOSRELORG_FIELDS = ImmutableSetUtil.of("adminorg", "company", "position", "job",
        "agreedlocation", "hrworkplace", "postype");

    @Override
    public void onPreparePropertys(PreparePropertysEventArgs e) {
        super.onPreparePropertys(e);
        // 处理字段
        e.getFieldKeys().addAll(billEntityType.getAllFields().keySet());
        // 处理分录
        e.getFieldKeys().addAll(billEntityType.getAllEntities().values().stream()
            .filter(entityType -> entityType instanceof EntryType)
            .map(entityType -> entityType.getName() + "." + "seq").collect(Collectors.toList()));

    }

    /**
     * 添加操作校验器
     *
     * @param args 事件参数
     */
    @Override
    public void onAddValidators(AddValidatorsEventArgs args) {
        super.onAddValidators(args);
        // The option is split on commas, trimmed and stripped of blank items, so " adminorg, ,job"
        // becomes {adminorg, job}. The same parsing is repeated before the transaction and in
        // validateReviseFields.
        String reviseFields = getOption().getVariableValue("revisefields", "");
        Set<String> fieldsToRevise =
                Arrays.stream(reviseFields.split(",")).map(String::trim).filter(field -> !field.isEmpty()).collect(Collectors.toSet());
        args.addValidator(new AttFileBatchReviseValidator(fieldsToRevise));
    }

    @Override
    public void beforeExecuteOperationTransaction(BeforeOperationArgs args) {
        super.beforeExecuteOperationTransaction(args);
        // 校验操作参数
        if(!validateReviseFields()){
            args.setCancel(true);
            args.setCancelMessage(ResManager.loadKDString("操作参数不正确，请配置需要修订的字段。", "AttFileBatchReviseOp_1", "wtc-wtp-opplugin"));
            return;
        }
        String reviseFields = getOption().getVariableValue("revisefields", "");
        Set<String> fieldsToRevise =
                Arrays.stream(reviseFields.split(",")).map(String::trim).filter(field -> !field.isEmpty()).collect(Collectors.toSet());
        // 获取当前正在操作的档案数据
        DynamicObject[] dataEntities = args.getDataEntities();
        if (dataEntities == null || dataEntities.length == 0) {
            return;
        }
        // 分类字段：分为统一版本字段和单独版本字段
        Set<String> allVersionFields = new HashSet<>();
        Set<String> singleVersionFields = new HashSet<>();
        
        for (String field : fieldsToRevise) {
            if ("empnumber".equals(field) || "textname".equals(field)) {
                allVersionFields.add(field);
            } else {
                singleVersionFields.add(field);
            }
        }

        // 收集所有需要查询的 BoId
        Set<Long> allBoIds = Sets.newHashSetWithExpectedSize(dataEntities.length);
        // boid -- sourcevid map
        Map<Long, Long> businessVersionToSourceVidMap = new HashMap<>();
        // A boid appearing several times is collected once. Only current versions record their
        // sourcevid, and a later one with the same boid overwrites an earlier one.
        for (DynamicObject dataEntity : dataEntities) {
            Long boId = dataEntity.getLong("boid");
            allBoIds.add(boId);
            // 判断是否业务版本（iscurrentversion = true）
            Boolean isCurrentVersion = dataEntity.getBoolean("iscurrentversion");
            if (Boolean.TRUE.equals(isCurrentVersion)) {
                // 业务版本：记录 boid -> sourcevid 映射（用于单独版本字段修订）

                Long sourceVid = dataEntity.getLong("sourcevid");
                businessVersionToSourceVidMap.put(boId, sourceVid);
            }
        }
        // 查询所有版本的档案（包括业务版本和历史版本，以及所有 BoId）
        AttFileQueryParam queryParam = new AttFileQueryParam(false);
        queryParam.setBeCurrent(Boolean.FALSE);
        queryParam.setAuthCheck(Boolean.FALSE);
        queryParam.setSetBoIds(allBoIds);
        queryParam.setProperties(null);
        List<DynamicObject> allDataVersions = AttFileQueryServiceImpl.getInstance().queryAttFiles(queryParam);
        if (allDataVersions.isEmpty()) {
            return;
        }

        // 建立 BoId -> Map<versionId, DynamicObject> 的关系映射
        Map<Long, Map<Long, DynamicObject>> boIdToVersionMap = new HashMap<>();
        for (DynamicObject version : allDataVersions) {
            Long boId = version.getLong("boid");
            Long versionId = version.getLong("id");
            Map<Long, DynamicObject> versionMap = boIdToVersionMap.computeIfAbsent(boId, k -> new HashMap<>());
            versionMap.put(versionId, version);
        }

        // 根据字段类型筛选需要修改的档案数据
        Map<Long, DynamicObject> fileVersionMap = new HashMap<>(); // 最终要更新的档案数据
        // Both maps are keyed by version id, so a version reached through several paths is revised
        // once, with the union of its fields. Example: for the current version of boid 10 with
        // sourcevid 12, plus history version 12 also selected, and fields {textname, company},
        // version 12 gets textname, then company, then both again, ending with {textname,
        // company}.
        Map<Long, Set<String>> versionToFieldsMap = new HashMap<>(); // 记录每个版本需要更新的字段
        
        for (DynamicObject dataEntity : dataEntities) {
            Long fileId = dataEntity.getLong("id");
            Boolean isCurrentVersion = dataEntity.getBoolean("iscurrentversion");
            Long boId = dataEntity.getLong("boid");
            Map<Long, DynamicObject> versionMap = boIdToVersionMap.get(boId);
            
            // A selected entity whose boid returned no versions is skipped silently.
            if (versionMap == null || versionMap.isEmpty()) {
                continue;
            }
            if (Boolean.TRUE.equals(isCurrentVersion)) {
                // 业务版本
                if (!allVersionFields.isEmpty()) {
                    // 员工编号和姓名：修订所有非业务版本
                    for (DynamicObject version : versionMap.values()) {
                        Boolean versionIsCurrent = version.getBoolean("iscurrentversion");
                        // The current version itself is left out here, so it only gets empnumber
                        // or textname if it is selected as a history version.
                        if (!Boolean.TRUE.equals(versionIsCurrent)) {
                            Long versionId = version.getLong("id");
                            fileVersionMap.put(versionId, version);
                            Set<String> fields = versionToFieldsMap.computeIfAbsent(versionId, k -> new HashSet<>());
                            fields.addAll(allVersionFields);
                        }
                    }
                }
                
                if (!singleVersionFields.isEmpty()) {
                    // 其他字段：只修订 sourcevid 指向的其中一个单据
                    Long sourceVid = businessVersionToSourceVidMap.get(boId);
                    // If sourcevid is null or not among the queried versions, get returns null and
                    // the single-version fields are skipped for this boid.
                    DynamicObject targetVersion = versionMap.get(sourceVid);
                    if (targetVersion != null) {
                        Long versionId = targetVersion.getLong("id");
                        fileVersionMap.put(versionId, targetVersion);
                        Set<String> fields = versionToFieldsMap.computeIfAbsent(versionId, k -> new HashSet<>());
                        fields.addAll(singleVersionFields);
                    }
                }
            } else {
                // 历史版本
                DynamicObject targetVersion = versionMap.get(fileId);
                if (targetVersion != null) {
                    fileVersionMap.put(fileId, targetVersion);
                    Set<String> fields = versionToFieldsMap.computeIfAbsent(fileId, k -> new HashSet<>());
                    fields.addAll(fieldsToRevise);
                }
            }
        }
        List<DynamicObject> fileVersions = new ArrayList<>(fileVersionMap.values());
        if (fileVersions.isEmpty()) {
            return;
        }
        // 提取员工任职关系ID供批量接口使用
        Set<Long> empPosOrgRelIds = fileVersions.stream()
                .map(dy -> dy.getLong("empposorgrel.id"))
                .filter(id -> id != null && id != 0L)
                .collect(Collectors.toSet());
        
        /*
         * 执行修订转换逻辑
         */

        // 批量获取人员任职信息
        Map<Long, FileSaveDto> fileSaveDtoMap =
            AttFileCoreDataService.getInstance().getFileSaveDtoMapByEmpIds(new ArrayList<>(empPosOrgRelIds));
        // 处理修订逻辑：将任职信息更新到档案数据的待修订字段上
        needReviseFiles = Lists.newArrayListWithCapacity(args.getDataEntities().length);
        for (DynamicObject fileVersion : fileVersions) {
            Long versionId = fileVersion.getLong("id");
            Long empPosOrgRelId = fileVersion.getLong("empposorgrel.id");
            final FileSaveDto fileSaveDto = fileSaveDtoMap.get(empPosOrgRelId);
            // Versions with no assignment data for their relation are not changed and are not
            // passed to the revise service.
            if (fileSaveDto == null) {
                continue;
            }
            // 获取该版本需要修订的字段
            Set<String> fieldsForThisVersion = versionToFieldsMap.getOrDefault(versionId, fieldsToRevise);
            
            // 用于存储当前和隶属组织ID，供ismanaged使用
            Long currentAdminOrgId = null;
            Long currentAffiliateAdminOrgId = null;
            
            // 修订选中的字段
            if (fieldsForThisVersion.contains("empposorgrel")) {
                // The set is copied before expanding because it is shared, either held in
                // versionToFieldsMap or being fieldsToRevise itself. Example: {empposorgrel,
                // workplace} becomes workplace plus the seven org fields.
                fieldsForThisVersion = new HashSet<>(fieldsForThisVersion);
                fieldsForThisVersion.addAll(EMPPOSRELORG_FIELDS);
            }
            for (String field : fieldsForThisVersion) {
                // No default branch exists, so names matching no case are ignored. Validation has
                // already limited names to the combo item values.
                switch (field) {
                    case "empnumber":
                        fileVersion.set("empnumber", fileSaveDto.getPersonNumber());
                        break;
                    case "textname":
                        fileVersion.set("textname", fileSaveDto.getPersonName());
                        break;
                    case "adminorg":
                        // Remembering the written id lets ismanaged be computed without reading it
                        // back from the object.
                        currentAdminOrgId = fileSaveDto.getAdminOrgId();
                        fileVersion.set("adminorg", currentAdminOrgId);
                        break;
                    case "company":
                        fileVersion.set("company", fileSaveDto.getCompanyId());
                        break;
                    case "position":
                        fileVersion.set("position", fileSaveDto.getPositionId());
                        break;
                    case "job":
                        fileVersion.set("job", fileSaveDto.getJobId());
                        break;
                    case "agreedlocation":
                        fileVersion.set("agreedlocation", fileSaveDto.getAgreedLocation());
                        break;
                    case "hrworkplace":
                        fileVersion.set("hrworkplace", fileSaveDto.getHrWorkPlaceId());
                        break;
                    case "postype":
                        fileVersion.set("postype", fileSaveDto.getPostypeId());
                        break;
                    case "workplace":
                        fileVersion.set("workplace", fileSaveDto.getWorkPlaceId());
                        break;
                    case "persongroup":
                        fileVersion.set("persongroup", fileSaveDto.getPersonGroup());
                        break;
                    case "dependency":
                        fileVersion.set("dependency", fileSaveDto.getDependency());
                        break;
                    case "affiliateadminorg":
                        // 隶属组织对应FileSaveDto中的adminOrgId
                        currentAffiliateAdminOrgId = fileSaveDto.getAdminOrgId();
                        fileVersion.set("affiliateadminorg", currentAffiliateAdminOrgId);
                        break;
                }
            }
            
            // 处理ismanaged字段：只要用户选择了adminorg或affiliateadminorg，就需要更新
            if (fieldsForThisVersion.contains("adminorg") || fieldsForThisVersion.contains("affiliateadminorg")) {
                if (currentAdminOrgId == null) {
                    currentAdminOrgId = WTCDynamicObjectUtils.getBaseDataId(fileVersion, "adminorg");
                }
                if (currentAffiliateAdminOrgId == null) {
                    currentAffiliateAdminOrgId = WTCDynamicObjectUtils.getBaseDataId(fileVersion, "affiliateadminorg");
                }
                // ismanaged的逻辑：当前管理和隶属组织不同则为true，相同则为false
                boolean isManaged = !Objects.equals(currentAdminOrgId, currentAffiliateAdminOrgId);
                fileVersion.set("ismanaged", isManaged);
            }
            // Only versions that got a DTO reach this list, whether or not a field value actually
            // changed.
            needReviseFiles.add(fileVersion);
        }
    }

    /**
     * 调用业务服务，进行档案修订
     *
     * @param args 事件参数
     */
    @Override
    public void beginOperationTransaction(BeginOperationTransactionArgs args) {
        super.beginOperationTransaction(args);
        // A null or empty list means the checks cancelled, found no versions, or found no
        // assignment data, so no revise call is made.
        if(needReviseFiles != null && !needReviseFiles.isEmpty()){
            AttFileServiceImpl.getInstance().attFileRevise(needReviseFiles.toArray(new DynamicObject[0]));
        }
    }
    
    /**
     * 验证操作参数是否正确
     */
    private boolean validateReviseFields() {
        String reviseFields = getOption().getVariableValue("revisefields", "");
        // A null or blank option fails before any parsing.
        if (reviseFields == null || reviseFields.trim().isEmpty()) {
            return false;
        }
        
        Set<String> fieldsToRevise =
            Arrays.stream(reviseFields.split(",")).map(String::trim).filter(field -> !field.isEmpty()).collect(Collectors.toSet());
        if (fieldsToRevise.isEmpty()) {
            return false;
        }
        
        // 获取支持的修订字段列表
        Set<String> supportedFields = new HashSet<>(16);
        final MainEntityType batchReviseEntity = EntityMetadataCache.getDataEntityType("wtp_filebatchrevise");
        // If the entity metadata or its "fields" combo is absent, supportedFields stays empty and
        // every field fails the check, which cancels the operation.
        if (batchReviseEntity != null && batchReviseEntity.getAllFields().get("fields") instanceof ComboProp) {
            final ComboProp fieldsProp = (ComboProp)batchReviseEntity.getAllFields().get("fields");
            if (fieldsProp.getComboItems() != null) {
                supportedFields.addAll(fieldsProp.getComboItems().stream()
                    .map(ValueMapItem::getValue)
                    .filter(item ->  item != null && !item.isEmpty())
                    .collect(Collectors.toSet()));
            }
        }
        
        // 验证修订字段是否正确
        for (String field : fieldsToRevise) {
            // One unsupported field rejects the whole option. Valid fields are not revised on
            // their own.
            if(!supportedFields.contains(field)){
                return false;
            }
        }
        return true;
    }


}
