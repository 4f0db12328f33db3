/*
 * Extends the fields loaded for the quota source operation and registers QuotaSourceValidator. The
 * platform builds the field list in onPreparePropertys and then runs the registered validators.
 */
package kd.wtc.wtp.opplugin.web.mobileattself;

import java.util.List;

import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.hr.hbp.opplugin.web.HRDataBaseOp;
import kd.wtc.wtp.opplugin.web.mobileattself.validate.QuotaSourceValidator;

/**
 * 定额来源配置操作，主要进行属性数据加载等配置操作
 *
 */
public final class QuotaSourceSaveOp extends HRDataBaseOp {

  /**
   * 操作数据属性预加载
   *
   * @param args 操作参数
   */
  @Override
  public void onPreparePropertys(PreparePropertysEventArgs args) {
    super.onPreparePropertys(args);
    // The list already holds the base class's keys from super, and these four are appended to it
    // rather than replacing them.
    List<String> fieldKeys = args.getFieldKeys();
    fieldKeys.add("datatype");
    fieldKeys.add("unit");
    fieldKeys.add("entryentity");
    fieldKeys.add("attitem");
  }

  /**
   * 增加定额来源配置相关校验
   *
   * @param args 添校验器参数
   */
  @Override
  public void onAddValidators(AddValidatorsEventArgs args) {
    args.addValidator(new QuotaSourceValidator());
  }
}
