// Replacement of the shared library's ITndBillAuditHandler: a handler run when a tender or quote bill is audited or unaudited.
package kd.scm.pds.common.tndaudit;

public interface ITndBillAuditHandler {
    void process(TndBillAuditContext context);
}
