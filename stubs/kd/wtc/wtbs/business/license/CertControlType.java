/*
 * Stand-in for the attendance base module's licence control types.
 */
package kd.wtc.wtbs.business.license;

public enum CertControlType {
    VALIDATORANDAPPLYCHECK
}
