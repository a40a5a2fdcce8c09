// Replacement of the shared library's online-bidding handler contract: runs when the hall's countdown ends.
package kd.scm.pds.common.vie;

public interface IPdsVieCountDown {
    void process(PdsVieContext context);
}
