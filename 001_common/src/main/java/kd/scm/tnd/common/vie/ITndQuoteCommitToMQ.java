package kd.scm.tnd.common.vie;

import kd.scm.pds.common.vie.IPdsQuoteCommit;

/**
 * 报价提交入MQ
 */
public interface ITndQuoteCommitToMQ extends IPdsQuoteCommit {

}
