// Replacement of the shared library's ISrcValidator: a sourcing bill check run for an operation.
package kd.scm.pds.common.validator;

public interface ISrcValidator {
    void validate(SrcValidatorData data);
}
