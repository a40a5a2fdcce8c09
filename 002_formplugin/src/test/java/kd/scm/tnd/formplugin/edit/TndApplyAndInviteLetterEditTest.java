/*
 * Tests the edit plugin for apply bills and invitation letters. bind() puts a bill in a new view,
 * attaches a fresh plugin and runs afterBindData, which sets which toolbar buttons show. op() then
 * fires afterDoOperation with a success flag, and the tests read the forms, messages and tips the
 * view recorded. project() builds a tnd_apply bill with enroll status E, a stop date five hours
 * ahead and the given source-type and fee-way numbers.
 */
package kd.scm.tnd.formplugin.edit;

import static kd.scm.tnd.testdata.TestData.*;
import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.bill.BillShowParameter;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.datamodel.FormDataModel;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.form.FormView;
import kd.bos.form.events.AfterDoOperationEventArgs;

class TndApplyAndInviteLetterEditTest {
    /**
     * Replaced on each bind, so op() acts on the most recently bound view.
     */
    private TndApplyAndInviteLetterEdit plugin;

    @BeforeEach
    void setUp() {
        reset();
    }

    private FormView bind(String entity, DynamicObject bill) {
        FormView view = new FormView(entity, new FormDataModel(bill));
        plugin = new TndApplyAndInviteLetterEdit();
        plugin.setView(view);
        plugin.afterBindData(null);
        return view;
    }

    private void op(String opKey, boolean success) {
        plugin.afterDoOperation(new AfterDoOperationEventArgs(opKey, new OperationResult(success, null)));
    }

    private static DynamicObject project(long id, String sourceType, String feeWay) {
        return row("tnd_apply", id, "enrollstatus", "E", "stopbiddate", hoursFromNow(5),
                "sourcetype", row("pds_sourcetype", 0, "number", sourceType),
                "feeway", feeWay == null ? null : row("pds_feeway", 0, "number", feeWay));
    }

    @Test
    void applyShowsTenderAndUnpaidPaymentAndOpensTheBills() {
        // Project 1's bills: a tender bill in status A due in an hour, a second one in B, a quote
        // bill in A already past its deadline, and an unpaid payment.
        DynamicObject tender = row("tnd_tenderbill", 0, "project", 1L, "supplier", SUPPLIER, "billstatus", "A",
                "deadline", hoursFromNow(1));
        save(tender, row("tnd_tenderbill", 0, "project", 1L, "supplier", SUPPLIER, "billstatus", "B"),
                row("tnd_quotebill", 0, "project", 1L, "supplier", SUPPLIER, "billstatus", "A",
                        "deadline", hoursFromNow(-1)),
                row("tnd_payment", 0, "project", 1L, "supplier", SUPPLIER, "paystatus", "A"));
        FormView view = bind("tnd_apply", project(1L, "C0101", "C020702"));
        // Source type C0101 hides the hall; the open tender shows its button and caches its id,
        // while the expired quote shows none.
        assertEquals(Boolean.FALSE, view.getVisible("bar_viehall"));
        assertEquals(Boolean.TRUE, view.getVisible("bar_tender"));
        assertEquals(Boolean.FALSE, view.getVisible("bar_quote"));
        assertEquals(Boolean.TRUE, view.getVisible("bar_payment"));
        assertEquals(String.valueOf(tender.getPkValue()), view.getPageCache().get("tenderid"));
        assertNull(view.getPageCache().get("quoteid"));

        // A failed operation opens nothing; a successful tender opens the tender bill, and quote,
        // with no cached id, adds one message instead.
        op("tender", false);
        assertTrue(view.getShownForms().isEmpty());
        op("tender", true);
        op("quote", true);
        BillShowParameter shown = (BillShowParameter) view.getShownForms().get(0);
        assertEquals("tnd_tenderbill", shown.getFormId());
        assertEquals(tender.getPkValue(), shown.getPkId());
        assertEquals(1, view.getMessages().size());

        // open tender: the one payment bill opens; none gives a tip
        DynamicObject srcType = row("pds_flowconfig", 0, "tendertype", "2");
        // Flow config with tender type 2: payment on project 1 opens its one bill, while id 2,
        // which has no payment bill, gives a tip.
        save(srcType);
        view = bind("tnd_apply", project(1L, "C0101", "C020702"));
        view.getModel().getDataEntity().set("srctype", srcType);
        op("payment", true);
        assertEquals("tnd_payment", view.getShownForms().get(0).getFormId());
        view.getModel().getDataEntity().set("id", 2L);
        op("payment", true);
        assertEquals(1, view.getTipNotifications().size());

        // paid, past the stop date or without fee way: no payment button
        save(row("tnd_payment", 0, "project", 3L, "supplier", SUPPLIER, "paystatus", "C"));
        // A paid bill (status C), a past stop date or fee way C020701 each hides the payment
        // button.
        assertEquals(Boolean.FALSE, bind("tnd_apply", project(3L, "C0101", "C020702")).getVisible("bar_payment"));
        DynamicObject late = project(1L, "C0101", "C020702");
        late.set("stopbiddate", hoursFromNow(-1));
        assertEquals(Boolean.FALSE, bind("tnd_apply", late).getVisible("bar_payment"));
        assertEquals(Boolean.FALSE, bind("tnd_apply", project(1L, "C0101", "C020701")).getVisible("bar_payment"));
    }

    @Test
    void invitationLetterOfVieProjectShowsHallOnceConfirmed() {
        // Source type C0104 with the letter still in cfmstatus A: no button visibility is set.
        DynamicObject letter = row("tnd_inviteletter", 0, "project", project(4L, "C0104", null),
                "supplier", row("bd_supplier", SUPPLIER), "cfmstatus", "A");
        assertNull(bind("tnd_inviteletter", letter).getVisible("bar_viehall"));

        // Once the letter is confirmed (B), only the hall button shows.
        letter.set("cfmstatus", "B");
        FormView view = bind("tnd_inviteletter", letter);
        assertEquals(Boolean.TRUE, view.getVisible("bar_viehall"));
        assertEquals(Boolean.FALSE, view.getVisible("bar_tender"));
        assertEquals(Boolean.FALSE, view.getVisible("bar_quote"));
        assertEquals(Boolean.FALSE, view.getVisible("bar_payment"));

        // Without a quote bill marked iscompete the hall gives a tip; once one in status B exists,
        // the hall form opens with that bill's id as billid.
        op("viehall", true);
        assertEquals(1, view.getTipNotifications().size());
        DynamicObject quote = row("tnd_quotebill", 0, "project", 4L, "supplier", SUPPLIER, "iscompete", "1",
                "billstatus", "B");
        save(quote);
        op("viehall", true);
        assertEquals("tnd_vie_online", view.getShownForms().get(0).getFormId());
        assertEquals(quote.getPkValue(), view.getShownForms().get(0).getCustomParam("billid"));

        // a confirmed letter of the project lets the payment bills open: two open as a list
        save(row("tnd_inviteletter", 0, "project", 4L, "supplier", SUPPLIER, "cfmstatus", "B"),
                row("tnd_payment", 0, "project", 4L, "supplier", SUPPLIER),
                row("tnd_payment", 0, "project", 4L, "supplier", SUPPLIER));
        // A confirmed letter and two payment bills for project 4: the payments open as a list
        // rather than as a single bill.
        op("payment", true);
        assertTrue(view.getShownForms().get(1) instanceof kd.bos.list.ListShowParameter);
    }
}
