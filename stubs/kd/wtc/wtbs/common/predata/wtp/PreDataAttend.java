// Stand-in for the sibling base-services application's preset attendance tags (wtp_atttag ids).
package kd.wtc.wtbs.common.predata.wtp;

public interface PreDataAttend {
    /** 在职 */
    Long PD_ON_JOB = 1010L;
    /** 离职 */
    Long PD_LEAVE = 1020L;
}
