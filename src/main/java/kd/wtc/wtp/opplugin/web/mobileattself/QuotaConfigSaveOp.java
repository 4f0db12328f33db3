/*
 * Extends the fields loaded for the quota configuration operation and registers
 * QuotaConfigValidator. The platform builds the field list in onPreparePropertys and then runs the
 * registered validators.
 */
package kd.wtc.wtp.opplugin.web.mobileattself;

import java.util.List;

import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.hr.hbp.opplugin.web.HRDataBaseOp;
import kd.wtc.wtp.opplugin.web.mobileattself.validate.QuotaConfigValidator;

/**
 * 额度配置操作的插件类，主要进行一些数据加载等操作
 *
 */
public final class QuotaConfigSaveOp extends HRDataBaseOp {

  /**
   * 操作属性加载
   *
   * @param args 操作参数
   */
  @Override
  public void onPreparePropertys(PreparePropertysEventArgs args) {
    super.onPreparePropertys(args);
    // The list already holds the base class's keys from super, and these four are appended to it
    // rather than replacing them.
    List<String> fieldKeys = args.getFieldKeys();
    fieldKeys.add("entryentity");
    fieldKeys.add("quotasource");
    fieldKeys.add("display");
    fieldKeys.add("adjustment");
  }

  /**
   * 增加额度配置相关校验器
   *
   * @param args 添加校验器参数
   */
  @Override
  public void onAddValidators(AddValidatorsEventArgs args) {
    args.addValidator(new QuotaConfigValidator());
  }
}
