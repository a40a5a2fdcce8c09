/*
 * Static init step that only calls TndVieFacade.initRedisCache, which seeds Redis when the tech
 * scheme is "2" or "3".
 */
package kd.scm.tnd.common.vie;

import kd.scm.pds.common.vie.PdsVieContext;

public class TndVieInitRedisCache implements ITndVieInitStatic {

	@Override
	public void process(PdsVieContext context) {
		TndVieFacade.initRedisCache(context);
	}

}
