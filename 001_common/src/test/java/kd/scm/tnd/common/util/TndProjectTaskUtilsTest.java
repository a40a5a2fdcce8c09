/*
 * Checks TndProjectTaskUtils: parsing of to-do task text, the size of the task operation set, when
 * a quote bill opens the online vie hall, and what openProjectTask shows or tips for missing
 * bills, missing permission, bills and lists. The shared view is a tnd_project FormView without a
 * model, and shown forms and tips pile up on it across calls.
 */
package kd.scm.tnd.common.util;

import static java.util.Arrays.asList;
import static kd.scm.tnd.testdata.TestData.*;
import static org.junit.jupiter.api.Assertions.*;

import java.util.Collections;
import java.util.TreeMap;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.bill.BillOperationStatus;
import kd.bos.bill.BillShowParameter;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.FormShowParameter;
import kd.bos.form.FormView;
import kd.bos.list.ListShowParameter;

class TndProjectTaskUtilsTest {
    private FormView view;

    @BeforeEach
    void setUp() {
        reset();
        view = new FormView("tnd_project", null);
    }

    /**
     * Returns the form this call added, or null when the call showed nothing and only tipped or
     * did nothing.
     */
    private FormShowParameter open(String entity, long billId, String biztype) {
        int shown = view.getShownForms().size();
        TndProjectTaskUtils.openProjectTask(view, "Callback", entity, billId, biztype);
        return view.getShownForms().size() == shown ? null : view.getShownForms().get(shown);
    }

    /**
     * Saves a permission item row for USER on the entity; the permitem value is passed through as
     * it stands.
     */
    private static void grant(String entity) {
        save(row("perm_userpermitem", 0, "user", USER, "entity", entity, "permitem", "0DUMFA=HL9S1"));
    }

    @Test
    void todoTaskTextAndTaskOperations() {
        // The text is comma-separated "entity|id" pairs. The repeated tnd_quotebill key keeps the
        // later 34, and the TreeMap only sorts the keys so the string is stable. "a|1" yields an
        // empty map.
        assertEquals("{tnd_payment=5, tnd_quotebill=34}", new TreeMap<>(
                TndProjectTaskUtils.getTodoTaskMap("tnd_quotebill|12,tnd_payment|5,tnd_quotebill|34")).toString());
        assertEquals(Collections.emptyMap(), TndProjectTaskUtils.getTodoTaskMap("a|1"));
        assertEquals(8, TndProjectTaskUtils.getProjetTaskOpSet().size());
    }

    @Test
    void vieHallOrBill() {
        // Only quote 11 opens the hall: its project's source type number is "C0104", its status is
        // B and isfinish is "0". Quote 12 is finished, 13 is status A, and 14 belongs to the
        // "C0101" project; a tnd_payment id never qualifies here.
        DynamicObject vie = row("pds_sourcetype", 0, "number", "C0104");
        DynamicObject other = row("pds_sourcetype", 0, "number", "C0101");
        DynamicObject vieProject = row("tnd_project", 1L, "sourcetype", vie);
        DynamicObject otherProject = row("tnd_project", 2L, "sourcetype", other);
        save(vie, other, vieProject, otherProject, quote(11L, vieProject, "B", "0"), quote(12L, vieProject, "B", "1"), quote(13L, vieProject, "A", "0"),
                quote(14L, otherProject, "B", "0"), row("tnd_payment", 11L));
        assertEquals(asList(true, false, false, false), Stream.of(11L, 12L, 13L, 14L)
                .map(id -> TndProjectTaskUtils.isOpenVieHall("tnd_quotebill", id)).collect(Collectors.toList()));
        assertFalse(TndProjectTaskUtils.isOpenVieHall("tnd_payment", 11L));

        grant("tnd_quotebill");
        // The hall gets projectid 1 and a close callback with action id "tnd_project_task", not
        // the "Callback" passed by open. A non-hall quote bill opens as a bill in edit status.
        FormShowParameter hall = open("tnd_quotebill", 11L, null);
        assertEquals("tnd_vie_online", hall.getFormId());
        assertEquals(1L, hall.getCustomParam("projectid"));
        assertEquals("tnd_project_task", hall.getCloseCallBack().getActionId());
        BillShowParameter bill = (BillShowParameter) open("tnd_quotebill", 14L, null);
        assertEquals("tnd_quotebill", bill.getFormId());
        assertEquals(14L, bill.getPkId());
        assertEquals(BillOperationStatus.EDIT, bill.getBillStatus());
    }

    private static DynamicObject quote(long id, DynamicObject project, String billstatus, String isfinish) {
        return row("tnd_quotebill", id, "project", project, "supplier", SUPPLIER, "billstatus", billstatus,
                "iscompete", "1", "isfinish", isfinish);
    }

    @Test
    void listsAndTips() {
        save(row("tnd_supencryptdetail", 21L, "project", 3L), row("tnd_supencryptdetail", 22L, "project", 4L),
                row("tnd_payment", 31L), row("bos_entityobject", 0, "number", "tnd_payment", "name", "Payment"));
        // Id 0, a missing id 32 and an existing bill without permission give three calls but only
        // two tips. One tip is the revoked message; the other names the entity by its
        // bos_entityobject name "Payment".
        assertNull(open("tnd_payment", 0L, null));
        assertNull(open("tnd_payment", 32L, null));
        assertNull(open("tnd_payment", 31L, null));
        assertEquals(asList("采购方已撤销此单据，请刷新后再试。", "无Payment的查看权限，请联系管理员"),
                view.getTipNotifications());

        grant("tnd_payment");
        grant("tnd_supencryptdetail");
        // With a biztype, payment 31 opens an unfiltered list. Encrypt detail 22 opens a list
        // filtered to its own project 4, so rows of project 3 fail the filter.
        assertNull(((ListShowParameter) open("tnd_payment", 31L, "biztype")).getFilter());
        ListShowParameter details = (ListShowParameter) open("tnd_supencryptdetail", 22L, null);
        assertTrue(details.getFilter().test(row("tnd_supencryptdetail", 0, "project", 4L)));
        assertFalse(details.getFilter().test(row("tnd_supencryptdetail", 0, "project", 3L)));
    }
}
