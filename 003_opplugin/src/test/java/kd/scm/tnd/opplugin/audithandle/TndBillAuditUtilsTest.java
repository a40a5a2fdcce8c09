/*
 * Unit checks for the audit helpers: the bid-count arithmetic, and the chain that writes a
 * negotiation quote back onto the earlier turn's purchase-list rows. A TndBillAuditContext carries
 * the bill and the operation key. getQuoteBillInfo fills the entry, source-entry and package ids,
 * and getNegId_QuoteMap keys the current rows by source entry id. getWriteBackFieldList picks the
 * configured fields, and getNegEntryRows and writeBackNegotiateData then copy or clear the values.
 * The calls run in that order because each one reads what the one before stored in the context.
 */
package kd.scm.tnd.opplugin.audithandle;

import static kd.scm.tnd.testdata.TestData.*;
import static org.junit.jupiter.api.Assertions.*;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;

import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.scm.pds.common.tndaudit.TndBillAuditContext;

class TndBillAuditUtilsTest {
    /**
     * Used both on the bills' tplentry rows and as the compkey of the write-back configuration.
     */
    private static final String COMP = "src_purlist_comp";

    private static DynamicObject withComp(DynamicObject obj) {
        obj.getDynamicObjectCollection("tplentry").add(row("tplentry", 0, "tmp_component", COMP));
        return obj;
    }

    /**
     * Holds only what the helpers read: the bill and the operation key, which selects audit or
     * unaudit behaviour.
     */
    private static TndBillAuditContext context(DynamicObject bill, String opKey) {
        TndBillAuditContext context = new TndBillAuditContext();
        context.setBillObj(bill);
        context.setOperationKey(opKey);
        return context;
    }

    /**
     * Five write-back fields joined by spaces, so one assertion shows which were copied, cleared
     * or kept.
     */
    private static String values(DynamicObject row) {
        return String.join(" ", row.getString("price"), row.getString("taxitem"), row.getString("taxrate"),
                row.getString("purlistentry_supfj"), row.getString("remark"));
    }

    @Test
    void bidCountNeverBelowZero() {
        DynamicObject open = row("src_bidopen_open", 1L, "bidcount", 2);
        // Audit adds one (2 to 3) and unaudit takes one (2 to 1); unaudit at 0 stays 0 instead of
        // reaching -1.
        assertEquals(3, TndBillAuditUtils.calcBidCount(context(open, "audit"), open));
        assertEquals(1, TndBillAuditUtils.calcBidCount(context(open, "unaudit"), open));
        open.set("bidcount", 0);
        assertEquals(0, TndBillAuditUtils.calcBidCount(context(open, "unaudit"), open));
    }

    @Test
    void negotiationWriteBack() {
        reset();
        DynamicObject project = row("src_project", 1L, "srctype", row("pds_flowconfig", 0));
        save(project.getDynamicObject("srctype"), project, withComp(row("src_purlist", 1L)));
        DynamicObject bill = withComp(row("tnd_quotebill", 0, "project", project, "template", row("tnd_template", 0)));
        save(bill.getDynamicObject("template"), bill);
        DynamicObject comp = row(COMP, 0, "parentid", bill.getPkValue());
        // Row 501 points to source entry 401 and row 502 has none, so only 501 should count as a
        // negotiation of an earlier row.
        for (Object[] r : new Object[][] {{501L, 11L, 21L, "401"}, {502L, 12L, 22L, null}}) {
            comp.getDynamicObjectCollection("entryentity").add(row("entryentity", (Long) r[0], "purlist", r[1],
                    "package", r[2], "srcentryid", r[3]));
        }
        DynamicObject config = row("pds_compconfig", 0, "compkey", COMP);
        // remark is listed but not marked for write-back, so it should be left out of the field
        // list.
        for (Object[] r : new Object[][] {{"price", true}, {"purlistentry_supfj", true}, {"taxitem", true}, {"remark", false}}) {
            config.getDynamicObjectCollection("entryentity").add(row("entryentity", 0, "property", r[0], "iswriteback", r[1]));
        }
        DynamicObject prev = row("src_purlistf7", 401L, "price", BigDecimal.ONE, "purlistentry_supfj", "a.pdf", "remark", "x");
        // Row 401 is the earlier turn's line; row 501 holds the new quote with srcentryid 401 and
        // the values to copy back.
        save(comp, config, prev, row("src_purlistf7", 502L, "price", BigDecimal.ONE),
                row("src_purlistf7", 501L, "srcentryid", "401", "price", BigDecimal.TEN, "taxitem", 5L,
                        "taxrate", BigDecimal.ONE, "purlistentry_supfj", "b.pdf", "remark", "y", "quotedate", hoursFromNow(0)));

        TndBillAuditContext audit = context(bill, "audit");
        TndBillAuditUtils.getQuoteBillInfo(audit);
        assertEquals(new HashSet<>(Arrays.asList(501L, 502L)), audit.getEntryIds());
        assertEquals(Collections.singleton(401L), audit.getSrcEntryIds());
        assertEquals(new HashSet<>(Arrays.asList(21L, 22L)), audit.getPackageIds());
        TndBillAuditUtils.getNegId_QuoteMap(audit);
        assertEquals(Collections.singleton(401L), audit.getNegId_QuoteMap().keySet());
        assertEquals(501L, audit.getNegId_QuoteMap().get(401L).getPkValue());
        List<String> fields = TndBillAuditUtils.getWriteBackFieldList(audit, COMP, "entryentity");
        // The configured write-back fields come first in configuration order, then quotedate and
        // taxrate are appended though not configured; another component key gives an empty list.
        assertEquals(Arrays.asList("price", "purlistentry_supfj", "taxitem", "quotedate", "taxrate"), fields);
        assertEquals(Collections.emptyList(), TndBillAuditUtils.getWriteBackFieldList(audit, "other", "entryentity"));

        DynamicObject[] rows = TndBillAuditUtils.getNegEntryRows(audit, fields);
        // Only row 401 has a negotiating counterpart, so one row comes back.
        assertEquals(1, rows.length);
        TndBillAuditUtils.writeBackNegotiateData(audit, rows[0], fields);
        // Audit copies price 10, taxitem 5 and taxrate 1 from row 501 but keeps a.pdf and x, so
        // the attachment is not copied although it is in the list.
        assertEquals("10 5 1 a.pdf x", values(rows[0]));
        assertNotNull(rows[0].get("quotedate"));

        TndBillAuditContext unaudit = context(bill, "unaudit");
        // The unaudit context never ran the lookups, so the map from the audit context is handed
        // over.
        unaudit.setNegId_QuoteMap(audit.getNegId_QuoteMap());
        TndBillAuditUtils.writeBackNegotiateData(unaudit, rows[0], fields);
        // Unaudit clears the copied fields and quotedate to null and leaves the attachment and
        // remark as they were.
        assertEquals("null null null a.pdf x", values(rows[0]));
        assertNull(rows[0].get("quotedate"));
        DynamicObject other = row("src_purlistf7", 999L, "price", BigDecimal.ONE);
        // A row whose id is not a key of the map keeps its price.
        TndBillAuditUtils.writeBackNegotiateData(unaudit, other, fields);
        assertEquals(BigDecimal.ONE, other.getBigDecimal("price"));
    }
}
