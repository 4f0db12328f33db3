// Stand-in for the sibling base-services application's preset overtime hour sources (base data
// shipped with the product, by id).
package kd.wtc.wtbs.common.predata.wtbd;

public interface PreDataOtTimeSource {

    /** 加班时数来源：打卡 */
    Long PD_1030_S = 1030L;
}
