/*
 * Checks the list filter plugins for tnd projects, applies, aptitudes and payments. Each plugin's
 * QFilter is run against stored rows, and the test compares the surviving ids. Fixtures vary one
 * property per row, such as invitation, notice scope, audited category, stop-bid time or payment
 * status, so each expected id list shows which rows a filter keeps.
 */
package kd.scm.tnd.formplugin.filter;

import static java.util.Arrays.asList;
import static kd.scm.tnd.testdata.TestData.*;
import static org.junit.jupiter.api.Assertions.*;

import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.scm.pds.common.extfilter.ExtFilterContext;
import kd.scm.pds.common.extfilter.IExtFilterPlugin;

class TndListFiltersTest {

    @BeforeEach
    void setUp() {
        reset();
    }

    /**
     * Uses the entity key as the context's number and takes the QFILTER entry. A null filter
     * queries with no condition. Ids are deduplicated and sorted, so row order does not matter.
     */
    private static List<Long> ids(String entity, IExtFilterPlugin<ExtFilterContext> plugin, String number) {
        QFilter filter = (QFilter) plugin.getQFilter(new ExtFilterContext(Collections.singletonMap("number", number)))
                .get(IExtFilterPlugin.QFILTER);
        return QueryServiceHelper.query(entity, "id", filter == null ? null : filter.toArray()).stream()
                .map(r -> r.getLong("id")).distinct().sorted().collect(Collectors.toList());
    }

    private static DynamicObject withRows(DynamicObject obj, String entry, String field, Object... values) {
        for (Object value : values) {
            obj.getDynamicObjectCollection(entry).add(row(entry, 0, field, value));
        }
        return obj;
    }

    @Test
    void invitedProjects() {
        // Only invitation 1 should pass. Invitation 2 belongs to another supplier, 3 is not
        // invited, and 4 limits supplier users to id 999.
        save(row("src_supplierinvite", 0, "billid", 1L, "supplier", SUPPLIER, "isinvite", "1"),
                row("src_supplierinvite", 0, "billid", 2L, "supplier", OTHER_SUPPLIER, "isinvite", "1"),
                row("src_supplierinvite", 0, "billid", 3L, "supplier", SUPPLIER, "isinvite", "0"),
                withRows(row("src_supplierinvite", 0, "billid", 4L, "supplier", SUPPLIER, "isinvite", "1"),
                        "supplieruser", "fbasedataid", 999L));
        for (long id = 1; id <= 4; id++) {
            save(row("tnd_project", id));
        }
        TndProjectSupplierFilter filter = new TndProjectSupplierFilter();
        assertEquals(asList(1L), ids("tnd_project", filter, "tnd_project"));
        // A context without a map yields an empty map, not one holding a null filter.
        assertEquals(Collections.emptyMap(), filter.getQFilter(new ExtFilterContext(null)));
    }

    @Test
    void applyListFilters() {
        DynamicObject notice = row("pds_flowconfig", 0, "isneednotice", "1");
        DynamicObject noNotice = row("pds_flowconfig", 0, "isneednotice", "0");
        // Notice 11 is published with open scope, 12 is restricted to another supplier, 13
        // includes SUPPLIER, and 14 is unpublished. Applies 15 and 16 use a config without notices
        // and differ only in tendertype. Only 15, of type 2, is kept.
        save(notice, noNotice, row("src_sourcenotice", 0, "billstatus", "C", "supscope", "1", "srcbillid", 11L),
                withRows(row("src_sourcenotice", 0, "billstatus", "C", "supscope", "2", "srcbillid", 12L),
                        "entryentity", "supplier", OTHER_SUPPLIER),
                withRows(row("src_sourcenotice", 0, "billstatus", "C", "supscope", "2", "srcbillid", 13L),
                        "entryentity", "supplier", OTHER_SUPPLIER, SUPPLIER),
                row("src_sourcenotice", 0, "billstatus", "A", "supscope", "1", "srcbillid", 14L));
        for (long id = 11; id <= 14; id++) {
            save(row("tnd_apply", id, "tendertype", "2", "srctype", notice));
        }
        save(row("tnd_apply", 15L, "tendertype", "2", "srctype", noNotice),
                row("tnd_apply", 16L, "tendertype", "1", "srctype", noNotice));
        assertEquals(asList(11L, 13L, 15L), ids("tnd_apply", new TndProjectNeedNoticeFilter(), "tnd_apply"));

        DynamicObject srmSupplier = row("srm_supplier", 0, "supplier", SUPPLIER);
        // Only category 51 is audited for SUPPLIER, and only project 11 has a status-A row in it.
        // Project 12 is status B, 13 uses the unaudited category, 14 an unrelated one, and 15 and
        // 16 have no rows.
        save(srmSupplier, row("srm_supcategory", 0, "supplier", srmSupplier, "category", 51L, "auditstatus", "1"),
                row("srm_supcategory", 0, "supplier", srmSupplier, "category", 52L, "auditstatus", "0"),
                row("src_purlistf7", 0, "category", 51L, "entrystatus", "A", "project", 11L),
                row("src_purlistf7", 0, "category", 51L, "entrystatus", "B", "project", 12L),
                row("src_purlistf7", 0, "category", 52L, "entrystatus", "A", "project", 13L),
                row("src_purlistf7", 0, "category", 53L, "entrystatus", "A", "project", 14L));
        assertEquals(asList(11L), ids("tnd_apply", new TndProjectCategoryFilter(), "tnd_apply"));

        // Only 13's stop-bid time has passed, and projects without a stop-bid date stay in the
        // list.
        save(row("tnd_apply", 12L, "stopbiddate", hoursFromNow(1)), row("tnd_apply", 13L, "stopbiddate", hoursFromNow(-1)));
        assertEquals(asList(11L, 12L, 14L, 15L, 16L), ids("tnd_apply", new TndProjectBidTimeFilter(), "tnd_apply"));

        // One aptitude record from another supplier yields one id. Once SUPPLIER has its own
        // record, the query yields none.
        save(row("tnd_aptitude", 0, "supplier", OTHER_SUPPLIER));
        assertEquals(1, ids("tnd_aptitude", new TndProjectAptitudeFilter(), "tnd_aptitude").size());
        save(row("tnd_aptitude", 0, "supplier", SUPPLIER));
        assertEquals(0, ids("tnd_aptitude", new TndProjectAptitudeFilter(), "tnd_aptitude").size());
    }

    @Test
    void paymanageFilters() {
        DynamicObject needInvite = row("pds_flowconfig", 0, "isneedinvite", true);
        // Project 21 is type 2 with payment status A. Project 22 is type 1 with an invite-needing
        // config and status C. The confirm filter keeps payment 31 and the audit filter keeps
        // payment 32.
        save(needInvite, row("tnd_project", 21L, "tendertype", "2"), row("tnd_project", 22L, "tendertype", "1", "srctypeid", needInvite),
                row("src_paymanage", 21L, "billstatus", "A"), row("src_paymanage", 22L, "billstatus", "C"),
                row("tnd_paymanage", 31L, "project", 21L), row("tnd_paymanage", 32L, "project", 22L));
        assertEquals(asList(31L), ids("tnd_paymanage", new TndPaymanageConfirmFilter(), "tnd_paymanage_confirm"));
        assertEquals(asList(32L), ids("tnd_paymanage", new TndPaymangeAuditFilter(), "tnd_paymanage_audit"));
    }
}
