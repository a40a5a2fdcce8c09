// Replacement of the shared library's online-bidding handler contract: prepares and commits a supplier's quote.
package kd.scm.pds.common.vie;

public interface IPdsQuoteCommit {
    IPdsQuoteCommit handleData(PdsVieContext context);

    void commitData(PdsVieContext context);
}
