// Replacement of the shared library's PdsEnrollFacade: records a supplier's enrolment in a project.
package kd.scm.pds.common.enroll;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.TimeServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.scm.pds.common.util.PdsCommonUtils;

public class PdsEnrollFacade {

    /**
     * The enrolment bill names "project" and "supplier" (and "suppliertype"); success saves a src_enrollsupplier
     * row (billid = project id, supplier, suppliertype, applytime = now).
     */
    public static PdsEnrollContext enrollHandle(DynamicObject bill) {
        PdsEnrollContext context = new PdsEnrollContext();
        long projectId = PdsCommonUtils.object2Long(bill.get("project"));
        long supplierId = PdsCommonUtils.object2Long(bill.get("supplier"));
        if (projectId == 0 || supplierId == 0) {
            context.setSucced(false);
            context.getMessage().append(ResManager.loadKDString("报名单缺少项目或供应商。", "PdsEnrollFacade_0", "scm-pds-common"));
            return context;
        }
        QFilter filter = new QFilter("billid", "=", projectId).and("supplier", "=", supplierId);
        if (QueryServiceHelper.exists("src_enrollsupplier", filter.toArray())) {
            context.setSucced(false);
            context.getMessage().append(ResManager.loadKDString("已报名成功, 无需再次报名", "PdsEnrollFacade_1", "scm-pds-common"));
            return context;
        }
        DynamicObject enroll = new DynamicObject("src_enrollsupplier");
        enroll.set("billid", projectId);
        enroll.set("supplier", supplierId);
        enroll.set("suppliertype", bill.getString("suppliertype"));
        enroll.set("applytime", TimeServiceHelper.now());
        SaveServiceHelper.save(new DynamicObject[] {enroll});
        return context;
    }
}
