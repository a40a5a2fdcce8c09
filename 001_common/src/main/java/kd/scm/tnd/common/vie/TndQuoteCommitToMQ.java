/*
 * Fulfils the commit contract with a handleData that returns itself and a commitData that does
 * nothing.
 */
package kd.scm.tnd.common.vie;

import kd.scm.pds.common.vie.IPdsQuoteCommit;
import kd.scm.pds.common.vie.PdsVieContext;

public class TndQuoteCommitToMQ implements ITndQuoteCommitToMQ {

	@Override
	public IPdsQuoteCommit handleData(PdsVieContext context) {
		return this;
	}

	/**
	 * 
	 * 提交数据
	 */
	@Override
	public void commitData(PdsVieContext context) {

	}
}
