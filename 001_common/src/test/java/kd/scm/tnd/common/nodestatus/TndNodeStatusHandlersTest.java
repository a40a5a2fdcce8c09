/*
 * Runs the node status handlers that SrcNodeStatusHandlerFactory picks by a node's business object
 * number. Each run builds a context for one project, with SUPPLIER as the only bd_supplier, a
 * confirm flag and a node whose biznode is named "Node". It returns each produced node as
 * "name:status", or null when the handler left no rows. The shared project 1 has openstatus "1"
 * and a stop bid date one hour ahead, and the helpers' rows refer to it.
 */
package kd.scm.tnd.common.nodestatus;

import static java.util.Arrays.asList;
import static java.util.Collections.emptyList;
import static kd.scm.tnd.testdata.TestData.*;
import static org.junit.jupiter.api.Assertions.*;

import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.scm.pds.common.nodestatus.SrcNodeStatusContext;
import kd.scm.pds.common.nodestatus.SrcNodeStatusHandlerFactory;

class TndNodeStatusHandlersTest {
    private DynamicObject project;

    @BeforeEach
    void setUp() {
        reset();
        project = row("tnd_project", 1L, "openstatus", "1", "stopbiddate", hoursFromNow(1));
        save(project);
    }

    private static List<String> run(String bizObject, boolean confirm, long projectId) {
        DynamicObject biznode = row("pds_biznode", 0, "name", "Node", "bizobject", row("bos_entityobject", 0, "number", bizObject));
        SrcNodeStatusContext context = new SrcNodeStatusContext();
        context.setProjectId(projectId);
        context.setSupplierList(asList(SUPPLIER));
        context.setSupplierType("bd_supplier");
        context.setConfirm(confirm);
        context.setNodeObj(row("entrynode", 0, "biznode", biznode));
        SrcNodeStatusHandlerFactory.getStrategyInstance(context).nodeStatusHandle(context);
        // Null for "no rows at all" is kept apart from an empty list. The tnd_apply case for
        // project 2 yields rows but no node, and so gives an empty list.
        return context.getRows() == null ? null : context.getNodeList().stream()
                .map(d -> d.getNodeName() + ":" + d.getBizStatus()).collect(Collectors.toList());
    }

    @Test
    void applyRowsOfOpenTenders() {
        // Project 1 is an open tender ("2") that SUPPLIER enrolled in and gives C. Project 2 is
        // tendertype "1" and gives no node. Project 3 is open with its stop bid date passed and
        // gives D. Project 4 is open but not enrolled and gives B.
        save(row("tnd_apply", 1L, "tendertype", "2", "stopbiddate", hoursFromNow(1)),
                row("tnd_apply", 2L, "tendertype", "1", "stopbiddate", hoursFromNow(1)),
                row("tnd_apply", 3L, "tendertype", "2", "stopbiddate", hoursFromNow(-1)),
                row("tnd_apply", 4L, "tendertype", "2", "stopbiddate", hoursFromNow(1)),
                row("src_enrollsupplier", 0, "billid", 1L, "supplier", SUPPLIER));
        assertEquals(asList("Node:C"), run("tnd_apply", false, 1L));
        assertEquals(emptyList(), run("tnd_apply", false, 2L));
        assertEquals(asList("Node:D"), run("tnd_apply", false, 3L));
        assertEquals(asList("Node:B"), run("tnd_apply", false, 4L));
    }

    @Test
    void encryptKeepsFirstOutstandingRecord() {
        // SUPPLIER's opentype "0" record also carries a supplier user 999, OTHER_SUPPLIER has its
        // own record, and the remaining records cover every mix of encrypted and decrypted. Only
        // one node comes out, named 开标解密 rather than the biznode name.
        DynamicObject otherUser = enc(SUPPLIER, "0", false, false);
        otherUser.getDynamicObjectCollection("supplieruser").add(row("supplieruser", 0, "fbasedataid", 999L));
        save(otherUser, enc(OTHER_SUPPLIER, "0", false, false), enc(SUPPLIER, "1", true, true),
                enc(SUPPLIER, "2", true, false), enc(SUPPLIER, "3", false, false));
        assertEquals(asList("开标解密:B"), run("tnd_supencryptdetail", false, 1L));
    }

    private DynamicObject enc(long supplier, String opentype, boolean encrypted, boolean decrypted) {
        return row("tnd_supencryptdetail", 0, "project", project, "supplier", supplier, "opentype", opentype,
                "isencrypt", encrypted, "isdecrypt", decrypted);
    }

    @Test
    void noticeOneRowPerTypeProjectSupplier() {
        // Project 2 has bizstatus "D". The two type "4" letters of project 1 for SUPPLIER (B and
        // A) give a single node C, and the closed project's letter gives D.
        DynamicObject closed = row("tnd_project", 2L, "bizstatus", "D");
        save(closed, letter(project, "4", "B", 1), letter(project, "4", "A", 1), letter(closed, "4", "B", 1),
                letter(project, "1", "A", -1), letter(project, "3", "C", 1));
        assertEquals(asList("邀请函确认:C"), run("tnd_inviteletter", false, 1L));
        assertEquals(asList("邀请函确认:D"), run("tnd_inviteletter", false, 2L));
        assertNull(run("tnd_winnotice", false, 1L));
        // Win notices produce nothing unless confirm is set. With it, the type "1" letter (A,
        // reply passed) and the type "3" letter (C) give two nodes, B and E.
        assertEquals(asList("中标通知书确认:B", "感谢信确认:E"), run("tnd_winnotice", true, 1L));
        DynamicObject ended = row("tnd_project", 3L, "stopbiddate", hoursFromNow(-1));
        save(ended, letter(ended, "4", "A", 1));
        // Project 3's stop bid date has passed, so its unconfirmed letter gives D even though its
        // reply date is still ahead.
        assertEquals(asList("邀请函确认:D"), run("tnd_inviteletter", false, 3L));
    }

    /**
     * Type "4" letters are saved as tnd_inviteletter and every other type as tnd_winnotice; all
     * are SUPPLIER's, with entrystatus "C".
     */
    private static DynamicObject letter(DynamicObject project, String type, String cfmstatus, int replyHours) {
        return row("4".equals(type) ? "tnd_inviteletter" : "tnd_winnotice", 0, "project", project, "supplier", SUPPLIER,
                "supletterstype", type, "entrystatus", "C", "cfmstatus", cfmstatus, "replydate", hoursFromNow(replyHours));
    }

    @Test
    void paymentQuestionQuoteRowsWhenConfirmed() {
        // Only SUPPLIER's two payments count. The paid one (B) takes its fee item name into the
        // node name and gives C. The unpaid one has no fee item, keeps the plain name and gives B.
        // Without confirm there are no rows.
        DynamicObject fee = row("pds_feeitem", 0, "name", "Deposit");
        save(fee, row("tnd_payment", 0, "project", project, "supplier", SUPPLIER, "paystatus", "B", "packfeeitem", fee),
                row("tnd_payment", 0, "project", project, "supplier", SUPPLIER, "paystatus", "A"),
                row("tnd_payment", 0, "project", project, "supplier", OTHER_SUPPLIER, "paystatus", "A"));
        assertNull(run("tnd_payment", false, 1L));
        assertEquals(asList("Node(Deposit):C", "Node:B"), run("tnd_payment", true, 1L));

        DynamicObject past = row("tnd_project", 2L, "stopbiddate", hoursFromNow(-1));
        // Project 1's three questions give three nodes, each named after its questype, and the one
        // without a questype keeps the plain "Node". Project 2's stop bid date has passed, so its
        // type "3" question gives D.
        save(past, question(project, "1", "ok", "1", -3), question(project, "4", null, "2", -2),
                question(project, "2", null, null, -1), question(past, "1", null, "3", 0));
        assertEquals(asList("Node(技术):C", "Node(商务):B", "Node:C"), run("tnd_question", true, 1L));
        assertEquals(asList("Node(其他):D"), run("tnd_question", true, 2L));

        // Quote bills come out in billdate order, since order shifts billdate by order minus 10
        // hours. Status A past its deadline gives D, A before it gives B, and C gives C. A
        // competing bill is named from turns "1" and vieturns "2", and stays B past its deadline.
        save(quote("A", false, -1, 1), quote("A", false, 1, 2), quote("C", false, -1, 3), quote("A", true, -1, 4));
        assertEquals(asList("首轮报价:D", "首轮报价:B", "首轮报价:C", "电子竞价(首轮报价_第2轮竞价):B"),
                run("tnd_quotebill", true, 1L));
    }

    private static DynamicObject question(DynamicObject project, String publishtype, String reply, String type, int hours) {
        return row("tnd_question", 0, "project", project, "supplier", SUPPLIER, "publishtype", publishtype,
                "replycontent", reply, "questype", type, "createtime", hoursFromNow(hours));
    }

    private DynamicObject quote(String billstatus, boolean compete, int deadlineHours, int order) {
        return row("tnd_quotebill", 0, "project", project, "supplier", SUPPLIER, "billstatus", billstatus,
                "iscompete", compete, "turns", "1", "vieturns", "2", "deadline", hoursFromNow(deadlineHours),
                "billdate", hoursFromNow(order - 10));
    }
}
