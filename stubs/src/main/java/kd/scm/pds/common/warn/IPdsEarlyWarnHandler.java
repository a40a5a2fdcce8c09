// Replacement of the shared library's IPdsEarlyWarnHandler: a step of a sourcing early warning.
package kd.scm.pds.common.warn;

public interface IPdsEarlyWarnHandler {
    void process(PdsEarlyWarnContext context);
}
