// Replacement of the shared library's ICal: a price calculation run when an entry field changes.
package kd.scm.common.util.cal;

import kd.bos.entity.datamodel.IDataModel;

public interface ICal {
    void proChanged(IDataModel model, String entryKey, String fieldKey);
}
