/*
 * Validates quota carry-down configuration records in two passes over the same data entities. The
 * first pass requires each delay or carry-down number to be greater than zero whenever the flags
 * and cdmode that enable it are set. The second pass requires that the attendance-item references
 * chosen for the record's modes all point to different items. Both passes only add error messages,
 * so one record can collect several errors and no check stops another.
 */
package kd.wtc.wtp.opplugin.web.quota.validator;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.hr.hbp.opplugin.validator.HRDataBaseValidator;
import kd.wtc.wtbs.common.util.WTCSymbolMultiLanguageUtil;
import kd.wtc.wtbs.common.util.third.collect.Maps;
import kd.wtc.wtp.enums.quota.QTAttItemDescEnum;

/**
 * &#064;description  定额结转校验器
 */
public class QTCarryDownValidator extends HRDataBaseValidator{

    /**
     * The numeric pass runs over every entity before any duplicate-item check, so its errors are
     * listed first.
     */
    @Override
    public void validate() {
        //数值字段校验
        this.numberValueMustInputValidate();

        ExtendedDataEntity[] dataEntities = this.getDataEntities();
        for(ExtendedDataEntity dataEntity : dataEntities){
            DynamicObject dynamicObject = dataEntity.getDataEntity();
            // number is used only to name the record in the duplicate-item message.
            String number = dynamicObject.getString("number");

            //考勤项目配置关联的考勤项目不能相同。
            checkAttitemEqual(dynamicObject, dataEntity, number);

        }
    }


    /**
     * A field is checked only when its flag string equals "1", or when cdmode selects it. A cdmode
     * value other than "B", "C" or "D" checks nothing beyond dpvdelayvalue.
     */
    private void numberValueMustInputValidate(){
        for(ExtendedDataEntity extDataEntity:this.getDataEntities()){
            DynamicObject dataEntity = extDataEntity.getDataEntity();
            //开启dpvdelay时延期值需>0
            String dpvDelay = dataEntity.getString("dpvdelay");
            if("1".equals(dpvDelay)){
                validateNumberFieldGT0(extDataEntity,dataEntity,"dpvdelayvalue");
            }
            //定期结转下获取值>0
            String cdMode = dataEntity.getString("cdmode");
            // Modes "D" and "B" share the start and end delay checks, and only "D" also requires
            // cdvalue.
            if("D".equals(cdMode) || "B".equals(cdMode)){
                String cdSDelay = dataEntity.getString("cdsdelay");
                if("1".equals(cdSDelay)){
                    validateNumberFieldGT0(extDataEntity,dataEntity,"cdsdelayvalue");
                }
                String cdEDelay = dataEntity.getString("cdedelay");
                if("1".equals(cdEDelay)){
                    validateNumberFieldGT0(extDataEntity,dataEntity,"cdedelayvalue");
                }
                if("D".equals(cdMode)){
                    validateNumberFieldGT0(extDataEntity,dataEntity,"cdvalue");
                }
            }else if("C".equals(cdMode)){
                String cdvDelay = dataEntity.getString("cdvdelay");
                if("1".equals(cdvDelay)){
                    validateNumberFieldGT0(extDataEntity,dataEntity,"cdvdelayvalue");
                }
            }
        }
    }

    private void validateNumberFieldGT0(ExtendedDataEntity extDataEntity,DynamicObject dataEntity,String numberField){
        BigDecimal numberVal = dataEntity.getBigDecimal(numberField);
        // Null, zero and negative values all fail, because compareTo returns 0 or more for them: 0
        // and -1.5 fail, while 0.01 passes.
        if(null == numberVal || BigDecimal.ZERO.compareTo(numberVal)>=0){
            // The field's display name comes from the entity metadata, so the message names the
            // field in the user's locale. If the property is not found, an empty message is still
            // added and the record still fails.
            IDataEntityProperty field = dataEntity.getDataEntityType().getProperties().get(numberField);
            addErrorMessage(extDataEntity,field == null ? "" : getValueGT0Tip(field.getDisplayName().getLocaleValue()));
        }
    }

    private String getValueGT0Tip(String fieldName) {
        return ResManager.loadKDString("“{0}”需大于0。",
                "QTCarryDownValidator_1", "wtc-wtp-opplugin", fieldName);
    }

    /**
     * Collects the item-reference properties that apply to this record and groups them by
     * referenced item id. It then reports every id that more than one property uses, listing those
     * properties' quoted descriptions.
     */
    private void checkAttitemEqual(DynamicObject dynamicObject, ExtendedDataEntity dataEntity, String number){
        List<String> pros = new ArrayList<>();
        String cdMode = dynamicObject.getString("cdmode");
        addDpAttItemProp(pros, dynamicObject);
        pros.add("slmentattitem");
        // cdmode "A" adds pastduration, and "B" or "D" add cdpastduration and cdduration. Any
        // other value, including an empty one, adds only cdduration.
        if("A".equals(cdMode)){
            pros.add("pastduration");
        } else if("B".equals(cdMode)||"D".equals(cdMode)){
            pros.add("cdpastduration");
            pros.add("cdduration");
        }else{
            pros.add("cdduration");
        }
        // A linked map keeps insertion order, so the properties in an error appear in the order
        // they were added to pros.
        Map<Long, List<String>> map = Maps.newLinkedHashMapWithExpectedSize(pros.size());
        for (String str : pros){
            String pro = str + "." + "id";
            Long itemId = dynamicObject.getLong(pro);
            // References whose id reads as 0 are skipped, so two unset fields never count as the
            // same item.
            if(itemId == 0L || itemId == null){
                continue;
            }
            // Example: if slmentattitem and cdduration both reference item 100, the map holds 100
            // -> [two quoted descriptions], and one error joins them with the caesura symbol.
            List<String> proList = map.get(itemId) != null ? map.get(itemId) : new ArrayList<>();
            String msg = WTCSymbolMultiLanguageUtil.getOpenQuotaSymbol() + QTAttItemDescEnum.getEnumDesc(str) + WTCSymbolMultiLanguageUtil.getCloseQuotaSymbol();
            proList.add(msg);
            map.put(itemId, proList);
        }
        for (Map.Entry<Long, List<String>> entry : map.entrySet()) {
            if    (entry.getValue().size() > 1) {
                String itemMsg = String.join(WTCSymbolMultiLanguageUtil.getCaesuraSymbol(), entry.getValue());

                String msg = ResManager.loadKDString("编码{0}的定额结转配置，{1}不能为同一个考勤项目。", "QTCarryDownValidator_0", "wtc-wtp-opplugin", number, itemMsg);
                addErrorMessage(dataEntity, msg);
            }
        }
    }

    /**
     * Adds departduration only when dpmode is "A". Adds dpexpireduration only when dpmode and
     * dpexpiremode are both "B".
     */
    private void addDpAttItemProp(List<String> pros, DynamicObject dynamicObject) {
        String dpMode = dynamicObject.getString("dpmode");
        if("A".equals(dpMode)){
            pros.add("departduration");
        }
        String dpExpireMode = dynamicObject.getString("dpexpiremode");
        if("B".equals(dpMode) && "B".equals(dpExpireMode)){
            pros.add("dpexpireduration");
        }
    }
}
