// Replacement of the shared library's online-bidding handler contract: one step of the hall's initialisation.
package kd.scm.pds.common.vie;

public interface IPdsVieInit {
    void process(PdsVieContext context);
}
