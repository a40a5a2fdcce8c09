package kd.scm.tnd.common.vie;

import kd.scm.pds.common.vie.IPdsQuoteCommit;

/**
 * 报价提交入Redis
 */
public interface ITndQuoteCommitToRedis extends IPdsQuoteCommit {

}
