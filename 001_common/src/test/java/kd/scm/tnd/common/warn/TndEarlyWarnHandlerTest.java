/*
 * Exercises three early-warning handlers on a PdsEarlyWarnContext that context() fills with the
 * warning's data-source entity and the bills to process. The status handler writes the isspecial
 * and isnotice flags for each bill type. The URL handler builds the message links, and the
 * receiver handler collects who gets the warning. Each test starts from reset(), so the current
 * user 7 is an enabled admin of partner 70, the partner of supplier 700.
 */
package kd.scm.tnd.common.warn;

import static kd.scm.tnd.testdata.TestData.*;
import static org.junit.jupiter.api.Assertions.*;

import java.util.Arrays;
import java.util.HashSet;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.url.UrlService;
import kd.scm.pds.common.warn.PdsEarlyWarnContext;

class TndEarlyWarnHandlerTest {
    @BeforeEach
    void setUp() {
        reset();
    }

    /**
     * The bill list may be empty; the tests call the status and URL handlers once with none.
     */
    private static PdsEarlyWarnContext context(String entity, DynamicObject... bills) {
        PdsEarlyWarnContext context = new PdsEarlyWarnContext();
        context.getEarlyWarnContext().getEarlyWarn().setDataSourceId(entity);
        context.setDynamicObjects(bills);
        return context;
    }

    @Test
    void statusFlagIsSavedPerBillType() {
        TndEarlyWarnMessageStatusHandler handler = new TndEarlyWarnMessageStatusHandler();
        String[] types = {"src_project", "tnd_quotebill", "tnd_tenderbill", "src_negotiatebill", "tnd_payment"};
        // Each flag pair is isspecial followed by isnotice: the project sets isspecial, quote,
        // tender and negotiate bills set isnotice, and payment sets neither.
        String[] flags = {"10", "01", "01", "01", "00"};
        for (int i = 0; i < types.length; i++) {
            save(row(types[i], 9L, "isspecial", "0", "isnotice", "0"));
            handler.process(context(types[i], row(types[i], 9L)));
            DynamicObject saved = BusinessDataServiceHelper.loadSingle(9L, types[i]);
            assertEquals(flags[i], saved.getString("isspecial") + saved.getString("isnotice"), types[i]);
        }
        // With no bills the call must just return without error.
        handler.process(context("src_project"));
    }

    @Test
    void messageUrlNamesAccountFormAndBill() {
        RequestContext.get().setAccountId("A1");
        PdsEarlyWarnContext context = context("tnd_quotebill", row("tnd_quotebill", 9L));
        new TndEarlyWarnMessageURLHandler().process(context);
        // Both links are the domain context URL with account, form id and bill pk as query
        // parameters; without bills no message info is created.
        String url = UrlService.getDomainContextUrl() + "?accountId=A1&formId=tnd_quotebill&pkId=9";
        assertEquals(url, context.getMessageInfo().getContentUrl());
        assertEquals(url, context.getMessageInfo().getMobContentUrl());
        context = context("tnd_quotebill");
        new TndEarlyWarnMessageURLHandler().process(context);
        assertNull(context.getMessageInfo());
    }

    @Test
    void receiversAreSupplierUsersAndEnabledPartnerAdmins() {
        // Contact 8 is a plain enabled user listed on the bill, 9 is a disabled admin of our
        // partner and 10 an admin of partner 71. The receivers are therefore 8 and the enabled
        // admin 7 from reset.
        DynamicObject contact = row("bos_bizpartneruser", 0, "user", 8L, "bizpartner", PARTNER, "isadmin", false,
                "enable", "1");
        save(contact, row("bos_bizpartneruser", 0, "user", 9L, "bizpartner", PARTNER, "isadmin", true, "enable", "0"),
                row("bos_bizpartneruser", 0, "user", 10L, "bizpartner", 71L, "isadmin", true, "enable", "1"));
        DynamicObject bill = row("tnd_quotebill", 9L, "supplier", SUPPLIER);
        bill.getDynamicObjectCollection("supplieruser").add(row("supplieruser", 0, "fbasedataid", contact.getPkValue()));
        save(bill);
        PdsEarlyWarnContext context = context("tnd_quotebill", row("tnd_quotebill", 9L));
        new TndEarlywarnSupplierReceiver().process(context);
        assertEquals(new HashSet<>(Arrays.asList(USER, 8L)), new HashSet<>(context.getReceiverIds()));
    }
}
