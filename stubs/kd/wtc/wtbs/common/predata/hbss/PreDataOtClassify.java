// Stand-in for the sibling base-services application's preset organisation-type ids.
package kd.wtc.wtbs.common.predata.hbss;

public interface PreDataOtClassify {

    /** 行政组织 */
    Long OTCLASSIFY_ADMINORG = 1010L;
}
