package kd.scm.tnd.common.vie;

import kd.scm.pds.common.vie.IPdsQuoteVerify;

/**
 * 报价数据校验
 */
public interface ITndQuoteVerify extends IPdsQuoteVerify {

}
