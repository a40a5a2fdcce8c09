// Replacement of the shared library's online-bidding handler contract: fills the distributed cache with the quote data.
package kd.scm.pds.common.vie;

public interface IPdsRedisUpdate {
    IPdsRedisUpdate getData(PdsVieContext context);

    IPdsRedisUpdate handleData(PdsVieContext context);

    void updateRedis(PdsVieContext context);
}
