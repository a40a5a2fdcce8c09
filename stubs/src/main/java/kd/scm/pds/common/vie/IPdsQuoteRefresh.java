// Replacement of the shared library's online-bidding handler contract: loads, ranks and shows the quote ranking on the hall.
package kd.scm.pds.common.vie;

public interface IPdsQuoteRefresh {
    IPdsQuoteRefresh getData(PdsVieContext context);

    IPdsQuoteRefresh handleData(PdsVieContext context);

    void refreshData(PdsVieContext context);
}
