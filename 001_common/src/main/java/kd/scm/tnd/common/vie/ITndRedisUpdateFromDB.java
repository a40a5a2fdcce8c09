/*
 * Empty interface extending IPdsRedisUpdate; implementations supply only its inherited methods.
 */
package kd.scm.tnd.common.vie;

import kd.scm.pds.common.vie.IPdsRedisUpdate;

public interface ITndRedisUpdateFromDB extends IPdsRedisUpdate {

}
