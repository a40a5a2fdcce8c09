/*
 * Empty interface extending IPdsQuoteRefresh; implementations supply only its inherited methods.
 */
package kd.scm.tnd.common.vie;

import kd.scm.pds.common.vie.IPdsQuoteRefresh;

public interface ITndQuoteRefreshFromDB extends IPdsQuoteRefresh {

}
