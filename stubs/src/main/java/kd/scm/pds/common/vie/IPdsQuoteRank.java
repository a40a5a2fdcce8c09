// Replacement of the shared library's online-bidding handler contract: loads the quote data and ranks it.
package kd.scm.pds.common.vie;

public interface IPdsQuoteRank {
    IPdsQuoteRank getData(PdsVieContext context);

    void rankData(PdsVieContext context);
}
