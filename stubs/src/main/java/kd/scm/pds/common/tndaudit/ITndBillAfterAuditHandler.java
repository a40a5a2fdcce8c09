// Replacement of the shared library's ITndBillAfterAuditHandler: the key of the handlers run after a bill's audit transaction.
package kd.scm.pds.common.tndaudit;

public interface ITndBillAfterAuditHandler {
}
