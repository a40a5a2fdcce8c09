// Stand-in for the host platform's form data model over one data object.
package kd.bos.entity.datamodel;

import kd.bos.dataentity.entity.DynamicObject;

public class FormDataModel extends AbstractFormDataModel {
    public FormDataModel(DynamicObject data) {
        super(data);
    }
}
