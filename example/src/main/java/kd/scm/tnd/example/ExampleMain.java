package kd.scm.tnd.example;

import java.util.Date;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.scm.pds.common.validator.SrcValidatorData;
import kd.scm.tnd.opplugin.validator.TndQuoteBillUnAuditStopDateValidator;

/**
 * Does the host platform's part once: saves two quote bills into the stand-in store, one whose bid
 * deadline has passed and one whose deadline is still ahead, and runs the project's withdrawal
 * validator on each, as the platform does before the unaudit operation.
 */
public class ExampleMain {

    public static void main(String[] args) {
        long hour = 3600_000L;
        DynamicObject late = quoteBill("Q-001", new Date(System.currentTimeMillis() - 2 * hour));
        DynamicObject open = quoteBill("Q-002", new Date(System.currentTimeMillis() + 48 * hour));
        SaveServiceHelper.save(new DynamicObject[] {late, open});

        for (DynamicObject bill : new DynamicObject[] {late, open}) {
            SrcValidatorData data = new SrcValidatorData();
            data.setBillObj(BusinessDataServiceHelper.loadSingle(bill.getPkValue(), "tnd_quotebill"));
            data.setOperation("unaudit");
            new TndQuoteBillUnAuditStopDateValidator().validate(data);
            System.out.println(bill.getString("billno") + " deadline " + bill.getDate("deadline") + ": "
                    + (data.isSucced() ? "withdrawal allowed" : "refused - " + data.getMessage()));
        }
    }

    private static DynamicObject quoteBill(String billno, Date deadline) {
        DynamicObject bill = new DynamicObject("tnd_quotebill");
        bill.set("billno", billno);
        bill.set("deadline", deadline);
        return bill;
    }
}
