/*
 * Abstract base for operation plug-ins that check required fields, such as the exception configure
 * and trip plan, change-set and config must-input operations. getErrorMsg turns the keys of
 * unfilled fields into one message listing their display names through
 * WtpMustInputValidator.buildMustInputMsg, and returns an empty string when no field is missing.
 */
package kd.wtc.wtp.opplugin.web.common.op;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hr.hbp.opplugin.web.HRDataBaseOp;
import kd.wtc.wtp.opplugin.web.common.validator.WtpMustInputValidator;

/**
 * 必录校验操作插件基类：子类注册 WtpMustInputValidator，并用 getErrorMsg 把缺失字段拼成一条提示
 */
public abstract class WtpMustInputOp extends HRDataBaseOp {

    /**
     * 把未填写的字段标识转成一条提示，字段按显示名称列出
     *
     * @param dataEntity 数据包
     * @param propKeys 未填写的字段标识
     * @return 提示信息，没有缺失字段时为空字符串
     */
    public String getErrorMsg(DynamicObject dataEntity, List<String> propKeys) {
        return WtpMustInputValidator.buildMustInputMsg(dataEntity, propKeys);
    }
}
