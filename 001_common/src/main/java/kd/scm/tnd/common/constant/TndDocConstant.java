/*
 * Collects string keys for document record fields, plus one select list of letter-entry fields.
 */
package kd.scm.tnd.common.constant;

public class TndDocConstant {
    public final static String ID = "id";
    public final static String PROJECT = "project";
    public final static String SUPPLIER = "supplier";
    public final static String DOCCONTENT = "docContent";
    public final static String ENTRYSTATUS = "entrystatus";
    public final static String CFMSTATUS = "cfmstatus";
    public final static String REFUSENOTE = "refusenote";
    public final static String PARENTID = "parentid";
    public final static String CFMDATE = "cfmdate";
    public final static String ISSEND = "issend";
    public final static String ENTRYSUPPLIER = "entrysupplier";
    public final static String HTMLAP = "htmlap";
    public final static String CONFIRM = "confirm";
    /**
     * A single comma-separated string naming the letters entry collection and four of its
     * sub-fields in entry.field form, for use as one select list.
     */
    public final static String NEWSELECTFILED = "lettersentry,lettersentry.letterssuppliertype,lettersentry.letterssupplier,lettersentry.portalcontent,lettersentry.letterstype";

}
