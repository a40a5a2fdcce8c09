// Replacement of the shared library's IExtendPlugin: a form extension plug-in; a field change does nothing unless overridden.
package kd.scm.pds.common.extplugin;

import java.io.Serializable;

import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.IFormView;
import kd.scm.common.util.cal.ICal;

public interface IExtendPlugin extends Serializable {
    default void process(IFormView view, PropertyChangedArgs args, ICal cal) {
    }
}
