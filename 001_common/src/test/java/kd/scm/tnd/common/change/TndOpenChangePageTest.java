/*
 * Drives TndOpenChangePage.beforeDoOperation for the "bidchange" and "changequery" operations and
 * checks which form each view is asked to show and with which custom parameters. Each test wraps a
 * bill row in a FormView, passes it through run, then reads the view's shown forms and messages. A
 * project view and a bill view send different parameter sets. A tnd_bidchange in status "B" for
 * the same project and supplier cancels a bid change.
 */
package kd.scm.tnd.common.change;

import static kd.scm.tnd.testdata.TestData.*;
import static org.junit.jupiter.api.Assertions.*;

import java.util.Map;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.bill.BillShowParameter;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.datamodel.FormDataModel;
import kd.bos.form.FormView;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.operate.AbstractOperate;

class TndOpenChangePageTest {
    @BeforeEach
    void setUp() {
        reset();
    }

    /**
     * A new plugin is built on every call, so nothing carries over between runs except what the
     * view records. Shown forms and messages pile up on the view, which is why later asserts count
     * the forms from earlier runs too. The returned args are what the plugin may cancel.
     */
    private static BeforeDoOperationEventArgs run(FormView view, String opKey) {
        TndOpenChangePage plugin = new TndOpenChangePage();
        plugin.setView(view);
        BeforeDoOperationEventArgs args = new BeforeDoOperationEventArgs(new AbstractOperate(opKey));
        plugin.beforeDoOperation(args);
        return args;
    }

    @Test
    void bidChangeOpensANewChangeBillUnlessOneIsPending() {
        // Both saved change bills point at project 5: one for SUPPLIER in status "C" and one for
        // OTHER_SUPPLIER in status "A". Neither cancels the operation here.
        FormView project = new FormView("tnd_project", new FormDataModel(row("tnd_project", 5L)));
        save(row("tnd_bidchange", 0, "project", 5L, "supplier", SUPPLIER, "billstatus", "C"),
                row("tnd_bidchange", 0, "project", 5L, "supplier", OTHER_SUPPLIER, "billstatus", "A"));
        assertFalse(run(project, "bidchange").isCancel());
        // From a project view a new change bill is opened: the pk is null and the project id goes
        // in as "project".
        BillShowParameter shown = (BillShowParameter) project.getShownForms().get(0);
        assertEquals("tnd_bidchange", shown.getFormId());
        assertNull(shown.getPkId());
        assertEquals(5L, shown.getCustomParam("project"));

        // Project and supplier are nested rows here. The plugin passes on their ids, the quote
        // bill's own id as tenderid, and the view's entity as entityname.
        DynamicObject quote = row("tnd_quotebill", 9L, "project", row("src_project", 5L),
                "supplier", row("bd_supplier", SUPPLIER));
        FormView quoteView = new FormView("tnd_quotebill", new FormDataModel(quote));
        run(quoteView, "bidchange");
        Map<String, Object> params = quoteView.getShownForms().get(0).getCustomParams();
        assertEquals(5L, params.get("project"));
        assertEquals(9L, params.get("tenderid"));
        assertEquals(SUPPLIER, params.get("supplierid"));
        assertEquals("tnd_quotebill", params.get("entityname"));

        save(row("tnd_bidchange", 0, "project", 5L, "supplier", SUPPLIER, "billstatus", "B"));
        assertTrue(run(quoteView, "bidchange").isCancel());
        assertEquals(1, quoteView.getShownForms().size());
        assertEquals(1, quoteView.getMessages().size());
    }

    @Test
    void changeQueryPassesProjectOrBillParameters() {
        FormView project = new FormView("tnd_project", new FormDataModel(row("tnd_project", 5L)));
        run(project, "changequery");
        assertEquals("src_changequery", project.getShownForms().get(0).getFormId());
        // The change query keys the project as "projectid", not "project", and a project view
        // passes nothing else.
        assertEquals(1, project.getShownForms().get(0).getCustomParams().size());
        assertEquals(5L, project.getShownForms().get(0).getCustomParam("projectid"));

        DynamicObject tender = row("tnd_tenderbill", 9L, "project", row("src_project", 5L),
                "supplier", row("bd_supplier", SUPPLIER));
        FormView view = new FormView("tnd_tenderbill", new FormDataModel(tender));
        run(view, "changequery");
        Map<String, Object> params = view.getShownForms().get(0).getCustomParams();
        assertEquals(5L, params.get("projectid"));
        assertEquals(SUPPLIER, params.get("supplierid"));
        assertEquals(9L, params.get("tenderid"));
        assertEquals("tnd_tenderbill", params.get("entityname"));
    }
}
