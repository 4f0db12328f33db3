// Stand-in for the sibling base-services application's licence-certificate control types.
package kd.wtc.wtbs.business.license;

public enum CertControlType {
    /** 校验并预占 */
    VALIDATORANDAPPLYCHECK
}
