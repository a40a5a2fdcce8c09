/*
 * Drives the audit operation plugin end to end against the test store. A tender bill and three
 * quote bills are saved on one multi-package project, and the plugin is run with audit and unaudit
 * through OperationRunner. After each run the test reloads the rows the plugin writes and checks
 * them. These rows are the invite and bidder flags with the supplier IP, the document statuses,
 * the opening row's status and bid count, and the package and supplier opening flags. The steps
 * share these saved rows and must run in order, since each assertion depends on what the earlier
 * runs left.
 */
package kd.scm.tnd.opplugin;

import static kd.scm.tnd.testdata.TestData.*;
import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.plugin.OperationRunner;
import kd.bos.servicehelper.BusinessDataServiceHelper;

class TndTenderQuoteBillAuditOpTest {
    /**
     * Loads the stored copy by primary key and entity name, so assertions see what was persisted
     * rather than the in-memory object the test built.
     */
    private static DynamicObject reload(DynamicObject obj) {
        return BusinessDataServiceHelper.loadSingle(obj.getPkValue(), obj.getDataEntityType().getName());
    }

    /** Runs the operation on the bill as the platform loads it, and gives the stored bill back. */
    private static DynamicObject run(DynamicObject bill, String opKey) {
        // The plugin gets a reloaded copy, not the caller's object, so only saved state is tested;
        // a failed operation stops the test here.
        assertTrue(OperationRunner.run(new TndTenderQuoteBillAuditOp(), opKey, reload(bill)).isSuccess());
        return reload(bill);
    }

    private static String get(DynamicObject obj, String... keys) {
        DynamicObject stored = reload(obj);
        // Joins the stored values of the keys with single spaces in key order, so one equality
        // checks several fields; an unset value shows as the text null, as in the "0 0 0 null"
        // checks.
        return String.join(" ", java.util.Arrays.stream(keys).map(stored::getString).toArray(String[]::new));
    }

    private static String opened(DynamicObject pkg) {
        return get(pkg, "istecopen", "isbizopen", "isaptopen", "aptopenuser");
    }

    /** A bill on the project whose purchase-list component has a row of package 21. */
    private static DynamicObject bill(String entity, DynamicObject project, String turns) {
        // The shared SUPPLIER links the bill to the invite and bidder rows below; the tender bill
        // passes null turns, and the quote bills pass their turn number.
        DynamicObject bill = row(entity, 0, "project", project, "supplier", SUPPLIER, "turns", turns, "billstatus", "A");
        bill.getDynamicObjectCollection("tplentry").add(row("tplentry", 0, "tmp_component", "src_purlist_comp"));
        // The bill is saved first so its primary key exists for the component's parentid.
        save(bill);
        DynamicObject comp = row("src_purlist_comp", 0, "parentid", bill.getPkValue());
        comp.getDynamicObjectCollection("entryentity").add(row("entryentity", 0, "package", 21L));
        save(comp);
        return bill;
    }

    @Test
    void tenderAndQuoteBillAuditAndUnaudit() {
        reset();
        // The spaces around this login IP are expected to be gone in every stored supplierip
        // checked below.
        RequestContext.get().setLoginIP(" 127.0.0.1 ");
        DynamicObject flow = row("pds_flowconfig", 0, "isopenbysupplier", true);
        DynamicObject project = row("src_project", 1L, "opentype", "9", "srctype", flow, "ismultipackage", true);
        save(flow, project);
        DynamicObject tender = bill("tnd_tenderbill", project, null);
        DynamicObject quote = bill("tnd_quotebill", project, "2");
        DynamicObject first = bill("tnd_quotebill", project, "1");
        DynamicObject comp = row("src_biddoc_tnd", 0, "parentid", tender.getPkValue());
        save(comp);
        // Only this invite matches the bill's supplier, package 21 and isdiscard 0; the discarded
        // row and the package-22 row must stay untouched.
        DynamicObject invite = row("src_supplierinvite", 0, "billid", 1L, "supplier", SUPPLIER, "isdiscard", "0", "package", 21L);
        DynamicObject discarded = row("src_supplierinvite", 0, "billid", 1L, "supplier", SUPPLIER, "isdiscard", "1", "package", 21L);
        DynamicObject otherPkg = row("src_supplierinvite", 0, "billid", 1L, "supplier", SUPPLIER, "isdiscard", "0", "package", 22L);
        DynamicObject bidder = row("src_bidopensupplier", 0, "billid", 1L, "supplier", SUPPLIER, "isdiscard", "0", "package", 21L);
        DynamicObject doc = row("src_biddoctplf7", 0, "billid", comp.getPkValue(), "entrystatus", "A");
        DynamicObject invalidDoc = row("src_biddoctplf7", 0, "billid", comp.getPkValue(), "entrystatus", "X");
        DynamicObject pkg = row("src_bidopenpackage", 0, "billid", 1L);
        DynamicObject supOpen = row("src_supplieropen", 0, "billid", 1L);
        // Opening row at status 1 and bid count 0; the first audit must move it to 4 and 1.
        DynamicObject open = row("src_bidopen_open", 1L, "openstatus", "1", "bidcount", 0);
        save(invite, discarded, otherPkg, bidder, doc, invalidDoc, pkg, supOpen, open);

        DynamicObject bill = run(tender, "audit");
        // billstatus C, bizstatus C and the trimmed IP concatenate to CC127.0.0.1.
        assertEquals("CC127.0.0.1", bill.getString("billstatus") + bill.getString("bizstatus") + bill.getString("supplierip"));
        assertNotNull(bill.getDate("billdate"));
        for (DynamicObject r : new DynamicObject[] {invite, bidder}) {
            assertEquals("true true 127.0.0.1", get(r, "istender", "isquote", "supplierip"));
        }
        assertFalse(reload(discarded).getBoolean("istender") || reload(otherPkg).getBoolean("istender"));
        assertEquals("C", reload(doc).getString("entrystatus"));
        assertEquals(SUPPLIER, reload(doc).getLong("supplier.id"));
        assertEquals("X", reload(invalidDoc).getString("entrystatus"));
        assertEquals("4 1", get(open, "openstatus", "bidcount"));
        assertEquals("1 1 1 7", opened(pkg));
        assertEquals("1 1 1 7", opened(supOpen));

        // negotiation turn: no opening count
        run(quote, "audit");
        // isnegotiate joins the two flags the tender audit already set on the invite.
        assertEquals("true true true", get(invite, "istender", "isquote", "isnegotiate"));
        assertEquals("4 1", get(open, "openstatus", "bidcount"));

        bill = run(tender, "unaudit");
        // Unaudit returns the tender to billstatus A and bizstatus B and clears the IP.
        assertEquals("AB", bill.getString("billstatus") + bill.getString("bizstatus"));
        assertNull(bill.getString("supplierip"));
        // Only the tender and quote flags are cleared; isnegotiate from the quote audit stays
        // true.
        assertEquals("false false true", get(invite, "istender", "isquote", "isnegotiate"));
        assertEquals("A", reload(doc).getString("entrystatus"));
        // Status returns to 1 and the count drops from 1 to 0, and the opening flags go to 0 with
        // no user.
        assertEquals("1 0", get(open, "openstatus", "bidcount"));
        assertEquals("0 0 0 null", opened(pkg));
        assertEquals("0 0 0 null", opened(supOpen));

        // first quote turn: tender and opening
        run(first, "audit");
        // A turn-1 quote audit alone sets the bidder flags and moves the opening status to 4, and
        // its unaudit reverses both.
        assertEquals("true true 4", get(bidder, "istender", "isquote") + " " + get(open, "openstatus"));
        run(first, "unaudit");
        assertEquals("false false 1", get(bidder, "istender", "isquote") + " " + get(open, "openstatus"));
    }
}
