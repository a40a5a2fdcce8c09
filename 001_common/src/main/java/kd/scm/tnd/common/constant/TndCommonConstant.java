/*
 * Declares one shared string constant that names the bill id key.
 */
package kd.scm.tnd.common.constant;

/**
 * 招标中心common constant
 */
public interface TndCommonConstant {
    String BILLID = "billid";

}
