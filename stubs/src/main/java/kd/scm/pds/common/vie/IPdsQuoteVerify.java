// Replacement of the shared library's online-bidding handler contract: checks a quote before it is committed.
package kd.scm.pds.common.vie;

public interface IPdsQuoteVerify {
    void verifyData(PdsVieContext context);
}
