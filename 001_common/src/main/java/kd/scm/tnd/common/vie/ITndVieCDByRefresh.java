/*
 * Empty interface extending IPdsVieCountDown; implementations supply only its inherited methods.
 */
package kd.scm.tnd.common.vie;

import kd.scm.pds.common.vie.IPdsVieCountDown;

public interface ITndVieCDByRefresh extends IPdsVieCountDown {

}
