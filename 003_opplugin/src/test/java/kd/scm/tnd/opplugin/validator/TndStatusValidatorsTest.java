/*
 * Checks the status, deadline and payment validators of enrolments, invitation letters, quote
 * bills and tender bills. The package-visible check helper is also used by the price validator
 * tests. It fills SrcValidatorData with the bill, operation and business object, runs validate,
 * and returns null on success or else the message as text. setUp resets the store and builds
 * project 1 without saving it, and the bill helper saves the project together with each bill.
 * Tests then change project, negotiation, payment and flow rows between checks to move each
 * validator from pass to fail.
 */
package kd.scm.tnd.opplugin.validator;

import static kd.scm.tnd.testdata.TestData.*;
import static org.junit.jupiter.api.Assertions.*;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.ExtendedDataEntity;
import kd.scm.pds.common.validator.ISrcValidator;
import kd.scm.pds.common.validator.SrcValidatorData;

class TndStatusValidatorsTest {
    private DynamicObject project;

    /** null when the check passes, else its message ("null" when it fails without one). */
    static String check(ISrcValidator validator, DynamicObject bill, String op, String bizObject) {
        SrcValidatorData data = new SrcValidatorData();
        data.setBillObj(bill);
        data.setOperation(op);
        data.setBizObject(bizObject);
        validator.validate(data);
        // String.valueOf turns a missing message into the text null, which tells a silent failure
        // apart from a pass.
        return data.isSucced() ? null : String.valueOf(data.getMessage());
    }

    static String check(ISrcValidator validator, DynamicObject bill, String op) {
        // The business object defaults to the bill's own entity name; the four-argument form lets
        // tests pass another one, such as src_negotiatebill.
        return check(validator, bill, op, bill.getDataEntityType().getName());
    }

    private static String format(Date date) {
        // Same pattern to the second as the deadline messages expected below.
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(date);
    }

    /** A bill of the entity with the values, on the project (saved too) and the supplier. */
    private DynamicObject bill(String entity, Object... values) {
        DynamicObject bill = row(entity, 0, values);
        bill.set("project", project);
        bill.set("supplier", SUPPLIER);
        save(project, bill);
        return bill;
    }

    @BeforeEach
    void setUp() {
        reset();
        // Project 1 at openstatus 1 is stored only when a bill is created or a test saves it.
        project = row("src_project", 1L, "openstatus", "1");
    }

    @Test
    void enrolment() {
        DynamicObject bill = bill("tnd_bidenroll");
        assertNull(check(new TndEnRollRepeatValidator(), bill, "submit"));
        // An enrolment row for project 1 and the same supplier makes a repeat enrolment fail.
        save(row("src_enrollsupplier", 0, "billid", 1L, "supplier", SUPPLIER));
        assertEquals("已报名成功, 无需再次报名", check(new TndEnRollRepeatValidator(), bill, "submit"));

        assertNull(check(new TndEnrollBidOpenValidator(), bill, "confirm"));
        DynamicObject apply = row("tnd_apply", 1L, "enrollstatus", "E");
        // On tnd_apply, enrollstatus E passes and A fails; A on tnd_project passes, so the outcome
        // depends on the entity.
        assertNull(check(new TndEnrollStatusValidator(), apply, "biddoc"));
        apply.set("enrollstatus", "A");
        assertEquals("当前项目需要报名后才能查看和下载标书!", check(new TndEnrollStatusValidator(), apply, "biddoc"));
        assertNull(check(new TndEnrollStatusValidator(), row("tnd_project", 1L, "enrollstatus", "A"), "biddoc"));

        DynamicObject letter = bill("tnd_inviteletter", "entrystatus", "C");
        assertNull(check(new TndInviteLetterBidOpenValidator(), letter, "confirm"));
        assertNull(check(new TndInviteLetterReleaseStatusValidator(), letter, "confirm"));
        // entrystatus B fails both confirm and refuse, each with its own message.
        letter.set("entrystatus", "B");
        save(letter);
        assertEquals("该邀请函已失效，不允许接受邀请", check(new TndInviteLetterReleaseStatusValidator(), letter, "confirm"));
        assertEquals("该邀请函已失效，不允许拒绝邀请", check(new TndInviteLetterReleaseStatusValidator(), letter, "refuse"));

        // Open status 2 blocks confirm and refuse, while save also fails but with no message,
        // hence the text null.
        project.set("openstatus", "2");
        save(project);
        assertEquals("该项目已开标，不允许报名。", check(new TndEnrollBidOpenValidator(), bill, "confirm"));
        assertEquals("null", check(new TndEnrollBidOpenValidator(), bill, "save"));
        assertEquals("该项目已开标，不允许接受邀请!", check(new TndInviteLetterBidOpenValidator(), letter, "confirm"));
        assertEquals("该项目已开标，不允许拒绝邀请!", check(new TndInviteLetterBidOpenValidator(), letter, "refuse"));
        assertEquals("null", check(new TndInviteLetterBidOpenValidator(), letter, "save"));
    }

    private static String confirm(DynamicObject letter, String op) {
        TndInviteletterConfirmValidator validator = new TndInviteletterConfirmValidator();
        // This validator takes data entities and an operate key instead of SrcValidatorData, and
        // its errors come back as a list printed as text.
        validator.setDataEntities(new ExtendedDataEntity(letter));
        validator.setOperateKey(op);
        validator.validate();
        return validator.getErrorMessages().toString();
    }

    @Test
    void inviteLetterConfirmation() {
        DynamicObject letter = bill("tnd_inviteletter", "cfmstatus", "A");
        assertEquals("[]", confirm(letter, "confirm"));
        // stopbiddate is set on the in-memory project the letter refers to, without saving, and
        // the outcome follows it.
        project.set("stopbiddate", hoursFromNow(1));
        assertEquals("[]", confirm(letter, "confirm"));
        Date past = hoursFromNow(-1);
        project.set("stopbiddate", past);
        // A deadline one hour ago blocks confirm and puts the formatted time in the message, while
        // refuse still passes.
        assertEquals("[投标截止时间(" + format(past) + ")已过，不允许操作!]", confirm(letter, "confirm"));
        assertEquals("[]", confirm(letter, "refuse"));
        // The stored copy has cfmstatus B while the letter object still holds A, and refuse now
        // fails, so the status is read from the store.
        save(row("tnd_inviteletter", (Long) letter.getPkValue(), "cfmstatus", "B"));
        assertEquals("[只有待确认的单据才能接受/拒绝邀请]", confirm(letter, "refuse"));
    }

    @Test
    void deadlines() {
        Date past = hoursFromNow(-1);
        // Turn 1 has a deadline ahead; turn R1 has a past deadline, which audit ignores but the
        // withdrawal check refuses.
        DynamicObject quote = bill("tnd_quotebill", "turns", "1", "deadline", hoursFromNow(1));
        DynamicObject replenish = bill("tnd_quotebill", "turns", "R1", "deadline", past);
        DynamicObject tender = bill("tnd_tenderbill");
        // Every validator passes while no date has passed; the tender validator gets the tender
        // bill and the rest get the quote bill, with the validator's text as the failure label.
        for (ISrcValidator v : new ISrcValidator[] {new TndQuoteBillAuditValidator(), new TndQuoteBillUnAuditStopDateValidator(),
                new TndReplydateValidator(), new TndStopBidDateValidator(), new TndTenderBillAuditValidator()}) {
            assertNull(check(v, v instanceof TndTenderBillAuditValidator ? tender : quote, "audit"), v.toString());
        }
        assertNull(check(new TndQuoteBillAuditValidator(), replenish, "audit"));
        assertEquals("投标截止时间已过，不允许撤回。", check(new TndQuoteBillUnAuditStopDateValidator(), replenish, "unaudit"));
        quote.set("deadline", past);
        // With the quote deadline past, audit fails, but enrolment still passes because the base
        // reply date is an hour ahead.
        save(quote, row("src_project_base", 1L, "replydate", hoursFromNow(1)));
        assertEquals("报价截止时间已过，不允许报价!", check(new TndQuoteBillAuditValidator(), quote, "audit"));
        assertNull(check(new TndReplydateValidator(), quote, "enroll"));

        project.set("stopbiddate", past);
        // Past stop-bid and reply dates make enrolment fail under both date validators, each
        // quoting the time, and make tender audit fail.
        save(project, row("src_project_base", 1L, "replydate", past));
        assertEquals("报名截止时间(" + format(past) + ")已过，不允许继续投标报名。", check(new TndReplydateValidator(), quote, "enroll"));
        assertEquals("投标截止时间(" + format(past) + ")已过，不允许继续投标报名。", check(new TndStopBidDateValidator(), quote, "enroll"));
        assertEquals("投标截止时间已过，不允许投标!", check(new TndTenderBillAuditValidator(), tender, "audit"));
    }

    @Test
    void quoteBillOpening() {
        DynamicObject quote = bill("tnd_quotebill", "turns", "1");
        DynamicObject negTurn = bill("tnd_quotebill", "turns", "2");
        // Open status 3 blocks audit and withdrawal of a turn-1 quote, but a turn-2 quote passes
        // this check.
        assertNull(check(new TndQuoteBillBidOpenValidator(), quote, "audit"));
        project.set("openstatus", "3");
        save(project);
        assertEquals("该项目已开标，不允许报价。", check(new TndQuoteBillBidOpenValidator(), quote, "audit"));
        assertEquals("该项目已开标，不允许撤回。", check(new TndQuoteBillBidOpenValidator(), quote, "unaudit"));
        assertNull(check(new TndQuoteBillBidOpenValidator(), negTurn, "audit"));

        assertNull(check(new TndQuoteBillNegotiateValidator(), negTurn, "audit"));
        // A turn-2 negotiation with opentype 9 does not block; opentype 1 blocks both audit and
        // unaudit.
        DynamicObject neg = row("src_negotiatebill", 0, "project", 1L, "turns", "2", "isquotebidopen", true, "opentype", "9");
        save(neg);
        assertNull(check(new TndQuoteBillNegotiateValidator(), negTurn, "audit"));
        neg.set("opentype", "1");
        save(neg);
        assertEquals("议价已开标，不允许报价。", check(new TndQuoteBillNegotiateValidator(), negTurn, "audit"));
        assertEquals("议价已开标，不允许撤回。", check(new TndQuoteBillNegotiateValidator(), negTurn, "unaudit"));
    }

    @Test
    void payment() {
        // A flow with a node numbered 09 and autopublish off; the fee way number is later switched
        // from C020701 to C020702.
        DynamicObject node = row("pds_bizobject_node", 0, "number", "09");
        DynamicObject flow = row("pds_flowconfig", 0, "isautopublish", false);
        flow.getDynamicObjectCollection("entrynode").add(row("entrynode", 0, "biznode", node));
        DynamicObject feeway = row("bd_feeway", 0, "number", "C020701");
        save(node, flow, feeway);
        project.set("srctype", flow);
        project.set("feeway", feeway);
        DynamicObject quote = bill("tnd_quotebill");
        // Payment row at paystatus A for project 1 and SUPPLIER.
        DynamicObject payment = row("tnd_payment", 0, "project", 1L, "supplier", SUPPLIER, "paystatus", "A", "packfeeitem", 1L);
        DynamicObject paymanage = row("src_paymanage", 1L, "srctype", flow, "billstatus", "B");
        save(payment, paymanage);
        // With autopublish off, the fee-management check passes although paymanage is at B; the
        // pay status check fails on the quote bill but passes a tnd_apply bill.
        assertNull(check(new TndFeemanageAuditValidator(), quote, "submit"));
        assertNull(check(new TndPayStatusValidator(), row("tnd_apply", 1L), "submit"));
        String unaudited = "当前项目需要缴费，但缴费管理未审核，请先联系采购方审核缴费管理！";
        assertEquals(unaudited, check(new TndPayStatusValidator(), quote, "submit"));
        flow.set("isautopublish", true);
        save(flow);
        // Turning autopublish on makes the fee-management check return the same message.
        assertEquals(unaudited, check(new TndFeemanageAuditValidator(), quote, "submit"));

        paymanage.set("billstatus", "C");
        save(paymanage);
        // Once paymanage is at C, both checks pass.
        assertNull(check(new TndFeemanageAuditValidator(), quote, "submit"));
        assertNull(check(new TndPayStatusValidator(), quote, "submit"));
        feeway.set("number", "C020702");
        save(feeway);
        // With fee way C020702 and payment still at A, submit fails; biddoc passes until
        // packfeeitem is changed, then fails with its own message.
        assertEquals("当前项目未完成缴费，请先缴费后再操作。", check(new TndPayStatusValidator(), quote, "submit"));
        assertNull(check(new TndPayStatusValidator(), quote, "biddoc"));
        payment.set("packfeeitem", 775219867547625472L);
        save(payment);
        assertEquals("当前项目需要缴纳标书费后才能查看和下载标书。", check(new TndPayStatusValidator(), quote, "biddoc"));
        payment.set("paystatus", "C");
        save(payment);
        // paystatus C lets submit pass.
        assertNull(check(new TndPayStatusValidator(), quote, "submit"));
    }
}
