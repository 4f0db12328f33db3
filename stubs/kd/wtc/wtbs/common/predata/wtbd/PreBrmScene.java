// Stand-in for the sibling base-services application's preset rule-engine scene ids.
package kd.wtc.wtbs.common.predata.wtbd;

public interface PreBrmScene {
    /** 异常场景 */
    Long WTC_SCENE_EXCEPTION = 1010L;
    /** 加班场景 */
    Long WTC_SCENE_OTP = 1020L;
}
