/*
 * Field keys and option values for the automatic leave-type transfer-in (conversion) settings.
 * Defines the conversion method with its factor (A) and proportion (B) options, the conversion type
 * with its by-period option (B), the factor and proportion fields, and the period entry with its
 * begin, end and seq fields. Used by QTInConversionOp and QTInConversionValidator.
 */
package kd.wtc.wtp.constants.quota;

/**
 * &#064;description  假期类别自动转入常量
 */
public interface QTInConversionConstants {
    /** 转入方式 */
    String CONVER_METHOD = "convermethod";
    /** 转入方式：按系数转入，需填写转入系数 */
    String CONVER_METHOD_FACTOR = "A";
    /** 转入方式：按比例转入，需填写比例 */
    String CONVER_METHOD_PROPORTION = "B";
    /** 转入类型 */
    String CONVER_TYPE = "convertype";
    /** 转入类型：按时段转入，需填写转入时段分录 */
    String CONVER_TYPE_PERIOD = "B";
    /** 转入系数 */
    String CONVER_FATOR = "converfator";
    /** 比例 */
    String PROPORTION = "proportion";
    /** 转入时段分录 */
    String ENTRY = "qtinconverentry";
    String BEGIN_TIME = "begintime";
    String END_TIME = "endtime";
    String SEQ = "seq";
}
