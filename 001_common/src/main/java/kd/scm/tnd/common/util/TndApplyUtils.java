package kd.scm.tnd.common.util;

import java.util.Date;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.TimeServiceHelper;
import kd.scm.common.util.SrmCommonUtil;
import kd.scm.pds.common.enums.EnrollStatusEnums;

/**
 * 招标报名工具类: how the current suppliers stand on a project's enrolment.
 */
public class TndApplyUtils {

    /**
     * Projects among projectIds that one of the suppliers has enrolled in (src_enrollsupplier).
     */
    public static Set<Long> getEnrollIds(List<Long> supplierIds, List<Long> projectIds) {
        QFilter qfilter = new QFilter("billid", "in", projectIds);
        qfilter.and("supplier", "in", supplierIds);
        return getBillIds("src_enrollsupplier", qfilter);
    }

    /**
     * Projects among projectIds that invite one of the suppliers (src_supplierinvite, isinvite "1").
     */
    public static Set<Long> getInviteIds(List<Long> supplierIds, List<Long> projectIds) {
        QFilter qfilter = new QFilter("billid", "in", projectIds);
        qfilter.and("supplier", "in", supplierIds);
        qfilter.and("isinvite", "=", "1");
        return getBillIds("src_supplierinvite", qfilter);
    }

    /**
     * An invitation wins over the enrolment. An enrolled supplier that has no invitation once the
     * enrolment reply date (or, without one, the end date) has passed is uninvited.
     */
    public static String getEnrollStatus(DynamicObject bill, Set<Long> enrollIds, Set<Long> inviteIds, Date replyDate,
            Date endDate) {
        long projectId = SrmCommonUtil.getPkValue(bill);
        if (inviteIds.contains(projectId)) {
            return EnrollStatusEnums.INVITED.getValue();
        }
        if (!enrollIds.contains(projectId)) {
            return EnrollStatusEnums.UNENROLL.getValue();
        }
        Date deadline = replyDate != null ? replyDate : endDate;
        if (deadline != null && deadline.before(TimeServiceHelper.now())) {
            return EnrollStatusEnums.UNINVITED.getValue();
        }
        return EnrollStatusEnums.ENROLLED.getValue();
    }

    /**
     * The aptitude (prequalification) records of the suppliers.
     */
    public static Set<Long> isSupplierAptitude(List<Long> supplierIds) {
        QFilter qfilter = new QFilter("supplier", "in", supplierIds);
        return QueryServiceHelper.query("tnd_aptitude", "id", qfilter.toArray()).stream()
                .map(row -> row.getLong("id")).collect(Collectors.toSet());
    }

    private static Set<Long> getBillIds(String entity, QFilter qfilter) {
        return QueryServiceHelper.query(entity, "billid", qfilter.toArray()).stream()
                .map(row -> row.getLong("billid")).collect(Collectors.toSet());
    }
}
