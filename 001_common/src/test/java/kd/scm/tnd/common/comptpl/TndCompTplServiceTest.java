/*
 * Checks the tender component template services for tnd_project, tnd_quotebill, tnd_tenderbill and
 * tnd_costdetail. It covers what parameters a component receives, whether a component is shown
 * depending on saved data for the bill, and how beforeDoOperation cancels or lets an operation
 * run. Each service is first bound to a FormView over a bill row through view. Operations then go
 * through a PdsCompTplContext built by before, and the test reads the cancel state from the same
 * args object.
 */
package kd.scm.tnd.common.comptpl;

import static kd.scm.tnd.testdata.TestData.*;
import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.datamodel.FormDataModel;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.form.FormView;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.operate.AbstractOperate;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.scm.common.util.FeatureCheckUtil;
import kd.scm.pds.common.comptpl.PdsCompTplContext;
import kd.scm.pds.common.comptpl.PdsCompTplServiceImpl;

class TndCompTplServiceTest {
    @BeforeEach
    void setUp() {
        reset();
    }

    /**
     * Every service call in these tests comes after this binding, and the results depend on the
     * bill in this view's model, such as id 5 or 9.
     */
    private static FormView view(String entity, DynamicObject bill, PdsCompTplServiceImpl service) {
        FormView view = new FormView(entity, new FormDataModel(bill));
        service.setView(view);
        return view;
    }

    /**
     * The args object is created here, handed to the service inside the context and read back, so
     * the caller sees the cancel flag and message the service set on it.
     */
    private static BeforeDoOperationEventArgs before(PdsCompTplServiceImpl service, FormView view, String opKey) {
        PdsCompTplContext context = new PdsCompTplContext();
        context.setView(view);
        context.setBeforeDoOperationEventArgs(new BeforeDoOperationEventArgs(new AbstractOperate(opKey)));
        service.beforeDoOperation(context);
        return context.getBeforeDoOperationEventArgs();
    }

    /**
     * Appends the component keys to the bill's tplentry rows, the list of components the bill
     * template carries.
     */
    private static DynamicObject withComponents(DynamicObject bill, String... keys) {
        for (String key : keys) {
            bill.getDynamicObjectCollection("tplentry").add(row("tplentry", 0, "tmp_component", key));
        }
        return bill;
    }

    /**
     * Saves one record of the component entity, linked to the bill by parentid as a string (9
     * becomes "9"), with the given number of entry rows. With rows 0 the record exists but is
     * empty, and the quote test shows such a record still leaves the component hidden.
     */
    private static void compData(String compKey, long billId, String entry, int rows) {
        DynamicObject data = row(compKey, 0, "parentid", String.valueOf(billId));
        for (int i = 0; i < rows; i++) {
            data.getDynamicObjectCollection(entry).add(row(entry, 0, "qty", i));
        }
        save(data);
    }

    @Test
    void projectTaskParametersAndComponentsHiddenWithoutData() {
        // This flow config is saved and used as the project's srctypeid, with
        // isShowPurlistBeforePublish false. src_purlist 5 lists the two purchase-list components.
        DynamicObject flow = row("pds_flowconfig", 0, "isShowPurlistBeforePublish", false);
        save(flow, withComponents(row("src_purlist", 5L), "src_purlist_item", "src_purlist_sum"));
        TndProjectCompTplServiceImpl service = new TndProjectCompTplServiceImpl();
        FormView view = view("tnd_project", row("tnd_project", 5L, "billno", "P-1", "srctypeid", flow), service);
        // The page cache value "data" is passed into the tnd_project_task parameters together with
        // the project's billno. Other components, such as src_purlist_item, get no billno.
        view.getPageCache().put("data", "tasks");
        assertEquals("tasks", service.getCompParams("tnd_project_task").get("data"));
        assertEquals("P-1", service.getCompParams("tnd_project_task").get("billno"));
        assertFalse(service.getCompParams("src_purlist_item").containsKey("billno"));

        // With no data saved yet for project 5, the purchase-list components and tnd_biddoc_query
        // stay hidden, while src_project_man is shown anyway.
        assertFalse(service.isShowComponent("src_purlist_item"));
        assertFalse(service.isShowComponent("src_purlist_sum"));
        assertFalse(service.isShowComponent("tnd_biddoc_query"));
        assertTrue(service.isShowComponent("src_project_man"));
        // After saving an item row for project 5 and SUPPLIER, a src_purlistf7 row and a
        // src_biddoctplf7 row with packfiletype "1", all three components become visible. Which
        // row unhides which component is not separated here.
        DynamicObject items = row("src_purlist_item", 0);
        items.getDynamicObjectCollection("itementity").add(row("itementity", 0, "itemproject", 5L,
                "itemsupplier", SUPPLIER));
        save(items, row("src_purlistf7", 0, "project", 5L, "supplier", SUPPLIER),
                row("src_biddoctplf7", 0, "project", 5L, "packfiletype", "1"));
        assertTrue(service.isShowComponent("src_purlist_item"));
        assertTrue(service.isShowComponent("src_purlist_sum"));
        assertTrue(service.isShowComponent("tnd_biddoc_query"));
    }

    @Test
    void quoteAndTenderBillsRefuseWithoutLicenceAndHideEmptyComponents() {
        TndQuoteBillCompTplServiceImpl quote = new TndQuoteBillCompTplServiceImpl();
        FormView view = view("tnd_quotebill", row("tnd_quotebill", 9L, "billno", "Q-1"), quote);
        // Save on a quote bill is cancelled with the licence message that
        // FeatureCheckUtil.checkTndFeature returns, and no operation is invoked on the view.
        BeforeDoOperationEventArgs args = before(quote, view, "save");
        assertTrue(args.isCancel());
        assertEquals(FeatureCheckUtil.checkTndFeature().get("licenseMsg"), args.getCancelMessage());
        assertTrue(view.getInvokedOperations().isEmpty());
        // On a quote bill, tnd_biddoc_query is shown without any data, unlike on a project.
        // src_purlist_item needs a record under parentid "9" with at least one entry row. A
        // src_purlist_sum record with zero rows keeps that component hidden.
        assertFalse(quote.isShowComponent("src_purlist_item"));
        assertTrue(quote.isShowComponent("tnd_biddoc_query"));
        compData("src_purlist_item", 9L, "itementity", 1);
        compData("src_purlist_sum", 9L, "entryentity", 0);
        assertTrue(quote.isShowComponent("src_purlist_item"));
        assertFalse(quote.isShowComponent("src_purlist_sum"));

        TndTenderBillCompTplServiceImpl tender = new TndTenderBillCompTplServiceImpl();
        // The tender bill has the same id 9, so the records saved for the quote bill above also
        // decide what shows here.
        view = view("tnd_tenderbill", withComponents(row("tnd_tenderbill", 9L), "src_purlist_sum", "src_purlist_item",
                "src_other"), tender);
        args = before(tender, view, "audit");
        assertTrue(args.isCancel());
        assertTrue(view.getInvokedOperations().isEmpty());
        assertTrue(tender.getAttachCompKeyList().isEmpty());
        // src_purlist_sum stays hidden because its record has no rows, and src_purlist_item shows
        // because its record has one. src_other and src_nodata are shown with no data at all;
        // src_nodata is not even listed in tplentry.
        assertFalse(tender.isShowComponent("src_purlist_sum"));
        assertTrue(tender.isShowComponent("src_purlist_item"));
        assertTrue(tender.isShowComponent("src_other"));
        assertTrue(tender.isShowComponent("src_nodata"));
    }

    @Test
    void costDetailCalculateSavesThenRunsSave() {
        TndCostDetailCompTplServiceImpl service = new TndCostDetailCompTplServiceImpl();
        // calculate first saves the bill, so loadSingle finds amount 3, and it goes on only while
        // that save succeeds.
        DynamicObject bill = row("tnd_costdetail", 0, "amount", 3);
        FormView view = view("tnd_costdetail", bill, service);
        assertFalse(before(service, view, "calculate").isCancel());
        assertEquals(3, BusinessDataServiceHelper.loadSingle(bill.getPkValue(), "tnd_costdetail").getInt("amount"));
        // Once the view reports a failed save, calculate is cancelled. refresh invokes no save, so
        // the two recorded saves come from the two calculate runs.
        view.setOperationResult("save", new OperationResult(false, "required"));
        assertTrue(before(service, view, "calculate").isCancel());
        assertFalse(before(service, view, "refresh").isCancel());
        assertEquals(java.util.Arrays.asList("save", "save"), view.getInvokedOperations());
    }
}
