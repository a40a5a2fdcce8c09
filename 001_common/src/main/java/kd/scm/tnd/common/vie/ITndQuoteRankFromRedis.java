/*
 * Empty interface extending IPdsQuoteRank; implementations supply only its inherited methods.
 */
package kd.scm.tnd.common.vie;

import kd.scm.pds.common.vie.IPdsQuoteRank;

public interface ITndQuoteRankFromRedis extends IPdsQuoteRank {

}
