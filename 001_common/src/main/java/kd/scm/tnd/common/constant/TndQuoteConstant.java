/*
 * Names four quote field keys; interface fields are implicitly public, static and final.
 */
package kd.scm.tnd.common.constant;

public interface TndQuoteConstant {

	public final static String TEMPLATE = "template";
	
	public final static String PROJECT = "project";
	
	public final static String BIDNAME = "bidname";
	
	public final static String TBLQUOTE = "tblquote";
	
}
