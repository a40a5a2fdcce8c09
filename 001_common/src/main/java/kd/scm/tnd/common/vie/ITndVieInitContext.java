/*
 * Serializable contract with one method that builds a PdsVieContext from a form view.
 */
package kd.scm.tnd.common.vie;

import java.io.Serializable;

import kd.bos.form.IFormView;
import kd.scm.pds.common.vie.PdsVieContext;

/**
 * 招投标初始化
 */
public interface ITndVieInitContext extends Serializable {

	PdsVieContext createVieContext(IFormView view);

}
