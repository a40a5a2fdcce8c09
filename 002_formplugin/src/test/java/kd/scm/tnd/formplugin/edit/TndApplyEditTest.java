/*
 * Exercises the tnd_apply edit plugin for a project with enrolment rows and for one without. Each
 * test binds the form and runs three operation callbacks. It then checks the enrolment status, the
 * enrol button, the apply-time field, and which forms or tips appear.
 */
package kd.scm.tnd.formplugin.edit;

import static kd.scm.tnd.testdata.TestData.*;
import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.datamodel.FormDataModel;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.form.FormShowParameter;
import kd.bos.form.FormView;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.list.ListShowParameter;

class TndApplyEditTest {
    @BeforeEach
    void setUp() {
        reset();
    }

    /**
     * Runs binding first and then a failed enrol, a successful enrol and a notice query. The first
     * test sees only two shown forms from these three callbacks, so the failed enrol opens
     * nothing.
     */
    private FormView bind(DynamicObject apply) {
        FormView view = new FormView("tnd_apply", new FormDataModel(apply));
        TndApplyEdit plugin = new TndApplyEdit();
        plugin.setView(view);
        plugin.afterBindData(null);
        plugin.afterDoOperation(new AfterDoOperationEventArgs("enroll", new OperationResult(false, "no")));
        plugin.afterDoOperation(new AfterDoOperationEventArgs("enroll", new OperationResult()));
        plugin.afterDoOperation(new AfterDoOperationEventArgs("querynotice", new OperationResult()));
        return view;
    }

    @Test
    void enrolledProjectShowsLatestApplyTimeAndOpensEnrolAndNotices() {
        // Project 1 has two SUPPLIER enrolments, five and two hours ago, and one OTHER_SUPPLIER
        // enrolment an hour ago. The two notices point at different source bills, so the notice
        // filter has one to exclude.
        save(row("src_enrollsupplier", 0, "billid", 1L, "supplier", SUPPLIER, "applytime", hoursFromNow(-5)),
                row("src_enrollsupplier", 0, "billid", 1L, "supplier", SUPPLIER, "applytime", hoursFromNow(-2)),
                row("src_enrollsupplier", 0, "billid", 1L, "supplier", OTHER_SUPPLIER, "applytime", hoursFromNow(-1)),
                row("sou_notice", 0, "srcbillid", 1L), row("sou_notice", 0, "srcbillid", 2L));
        DynamicObject apply = row("tnd_apply", 1L, "replydate", hoursFromNow(5));
        FormView view = bind(apply);
        // The apply time must be SUPPLIER's latest, two hours ago, not the other supplier's newer
        // row, within 1000 ms. The model must not report a change after binding sets these values.
        assertEquals("E", apply.getString("enrollstatus"));
        assertEquals(Boolean.FALSE, view.getVisible("bar_enroll"));
        assertEquals(Boolean.TRUE, view.getVisible("applytime"));
        assertEquals(hoursFromNow(-2).getTime(), apply.getDate("applytime").getTime(), 1000);
        assertFalse(((FormDataModel) view.getModel()).isDataChanged());

        // The enrol form carries project 1, and the quo_notice list filter, run against
        // sou_notice, matches just one of the two notices.
        assertEquals(2, view.getShownForms().size());
        FormShowParameter enroll = view.getShownForms().get(0);
        assertEquals("tnd_bidenroll", enroll.getFormId());
        assertEquals(1L, enroll.getCustomParam("project"));
        ListShowParameter notices = (ListShowParameter) view.getShownForms().get(1);
        assertEquals("quo_notice", notices.getFormId());
        assertEquals(1, kd.bos.servicehelper.QueryServiceHelper.query("sou_notice", "id", notices.getFilter().toArray()).size());
    }

    @Test
    void unenrolledProjectKeepsButtonHidesApplyTimeAndTipsWithoutNotice() {
        DynamicObject apply = row("tnd_apply", 3L, "replydate", hoursFromNow(5));
        FormView view = bind(apply);
        // Project 3 has no enrolment, so the status stays A and the button's visibility is never
        // set. The tip and the single shown form mean the notice query raised a tip rather than
        // opening a list.
        assertEquals("A", apply.getString("enrollstatus"));
        assertNull(view.getVisible("bar_enroll"));
        assertEquals(Boolean.FALSE, view.getVisible("applytime"));
        assertEquals(1, view.getShownForms().size());
        assertEquals(1, view.getTipNotifications().size());
    }
}
