/*
 * Rejects a repeat enrollment. It takes the project id and supplier id from the bill and looks in
 * src_enrollsupplier for a row with that pair; a match fails the result with an already-enrolled
 * message.
 */
package kd.scm.tnd.opplugin.validator;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.scm.pds.common.validator.ISrcValidator;
import kd.scm.pds.common.validator.SrcValidatorData;

/**
 * 文档描述：报名重复性校验
 *
 */
public class TndEnRollRepeatValidator implements ISrcValidator {

    public void validate(SrcValidatorData validatorData) {

        DynamicObject billObj = validatorData.getBillObj();
        long billId = billObj.getLong("project.id");
        long supplierId = billObj.getLong("supplier.id");

        // In src_enrollsupplier the billid column is matched against the project id, so any
        // earlier enrollment by this supplier in the same project counts.
        QFilter qFilter = new QFilter("billid", "=", billId)
                .and(new QFilter("supplier.id", "=", supplierId));
        if (QueryServiceHelper.exists("src_enrollsupplier", qFilter.toArray())) {
            validatorData.setSucced(false);
            validatorData.setMessage(ResManager.loadKDString("已报名成功, 无需再次报名",
                    "TndEnRollRepeatValidator_0", "scm-tnd-opplugin", new Object[0]));
        }

    }
}
