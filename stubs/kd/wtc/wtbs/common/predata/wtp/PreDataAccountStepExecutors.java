// Stand-in for the sibling base-services application's preset calculation implementations of
// accounting steps.
package kd.wtc.wtbs.common.predata.wtp;

public interface PreDataAccountStepExecutors {
    /** 日明细公式计算 */
    long DEFAULT_DETAIL_FORMULA_CAL = 1001L;
}
