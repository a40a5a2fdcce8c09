/*
 * Empty interface extending IPdsVieInit; implementations supply only its inherited methods.
 */
package kd.scm.tnd.common.vie;

import kd.scm.pds.common.vie.IPdsVieInit;

public interface ITndVieInitDynamic extends IPdsVieInit {

}
