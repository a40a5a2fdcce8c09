/*
 * Drives the tnd list plugins through their filter, hyperlink, operation and close callbacks on a
 * ListView. It checks the resulting id lists, messages, tips, opened forms and invoked operations.
 * It also runs the project list handler that fills to-do, done and closed task texts from a flow's
 * business nodes and related bills.
 */
package kd.scm.tnd.formplugin.list;

import static java.util.Arrays.asList;
import static kd.scm.tnd.testdata.TestData.*;
import static org.junit.jupiter.api.Assertions.*;

import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.bill.BillShowParameter;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.events.HyperLinkClickArgs;
import kd.bos.form.events.SetFilterEvent;
import kd.bos.form.operate.AbstractOperate;
import kd.bos.list.ListView;
import kd.bos.list.plugin.AbstractListPlugin;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

class TndListPluginsTest {
    /**
     * Replaced by every plugin() call, so shown() and the view assertions always refer to the last
     * view created.
     */
    private ListView view;

    @BeforeEach
    void setUp() {
        reset();
    }

    /**
     * The app id is set before the view reaches the plugin; quoteList gets different behaviour for
     * "src" and "tnd".
     */
    private <T extends AbstractListPlugin> T plugin(T plugin, String entity, String appId) {
        view = new ListView(entity);
        view.getFormShowParameter().setAppId(appId);
        plugin.setView(view);
        return plugin;
    }

    /**
     * Starts from an empty filter list, so the result holds only what setFilter adds.
     */
    private static List<QFilter> filters(AbstractListPlugin plugin) {
        SetFilterEvent event = new SetFilterEvent(Collections.emptyList());
        plugin.setFilter(event);
        return event.getQFilters();
    }

    private static List<Long> ids(String entity, List<QFilter> filters) {
        return QueryServiceHelper.query(entity, "id", filters.toArray(new QFilter[0])).stream()
                .map(r -> r.getLong("id")).distinct().sorted().collect(Collectors.toList());
    }

    private static DynamicObject multi(DynamicObject obj, String field, long id) {
        obj.getDynamicObjectCollection(field).add(row(field, 0, "fbasedataid", id));
        return obj;
    }

    /**
     * Formats each opened form as formId/pkId/billStatus/billid/callback. Non-bill forms leave pk
     * and status empty, for example tnd_vie_online///11/.
     */
    private List<String> shown() {
        return view.getShownForms().stream().map(f -> f.getFormId() + "/" + (f instanceof BillShowParameter
                ? ((BillShowParameter) f).getPkId() + "/" + ((BillShowParameter) f).getBillStatus() : "/")
                + "/" + f.getCustomParam("billid") + "/" + (f.getCloseCallBack() == null ? "" : f.getCloseCallBack().getActionId()))
                .collect(Collectors.toList());
    }

    @Test
    void questionList() {
        save(row("src_supplierinvite", 0, "billid", 1L, "supplier", SUPPLIER, "isinvite", "1"));
        long myUser = QueryServiceHelper.queryOne("bos_bizpartneruser", "id", null).getLong("id");
        // Only 11 and 14 are listed. Question 12 is on uninvited project 2, 13 is scoped to
        // another supplier, and 15 is limited to user 999. Question 14 is scoped to SUPPLIER and
        // includes myUser.
        save(row("tnd_question", 11L, "project", 1L), row("tnd_question", 12L, "project", 2L),
                multi(row("tnd_question", 13L, "project", 1L), "supplierscope", OTHER_SUPPLIER),
                // the current user second among the supplier users
                multi(multi(multi(row("tnd_question", 14L, "project", 1L, "billno", "Q14", "replycontent", "done"),
                        "supplierscope", SUPPLIER), "supplieruser", 999L), "supplieruser", myUser),
                multi(row("tnd_question", 15L, "project", 1L), "supplieruser", 999L));
        TndQuestionList list = plugin(new TndQuestionList(), "tnd_question", "tnd");
        assertEquals(asList(11L, 14L), ids("tnd_question", filters(list)));

        // For the already replied 14, the link click proceeds but reply is cancelled with a
        // message naming Q14. A failed query opens nothing.
        view.setSelectedIds(14L);
        assertEquals("false/true", replyChecks(list));
        assertEquals(asList("Q14已回复，不能再次回复。"), view.getMessages());
        list.afterDoOperation(new AfterDoOperationEventArgs("query", new OperationResult(false, "no")));
        assertTrue(view.getShownForms().isEmpty());

        // For unreplied 11 the link click is cancelled and reply is allowed. Query and clarify
        // open new bills with pk 0, reply edits bill 11, and all of them pass billid [11] with
        // their own callback.
        view.setSelectedIds(11L);
        assertEquals("true/false", replyChecks(list));
        for (String op : asList("query", "reply", "clarify")) {
            list.afterDoOperation(new AfterDoOperationEventArgs(op, new OperationResult()));
        }
        assertEquals(asList("tnd_reply/11/EDIT/[11]/reply", "tnd_query/0/ADDNEW/[11]/query",
                "tnd_reply/11/EDIT/[11]/reply", "tnd_clarify/0/ADDNEW/[11]/clarify"), shown());
        // Only the clarify callback triggers a refresh, and an unknown action id does nothing.
        list.closedCallBack(new ClosedCallBackEvent("other"));
        list.closedCallBack(new ClosedCallBackEvent("clarify"));
        assertEquals(asList("refresh"), view.getInvokedOperations());
    }

    /**
     * Returns click/reply cancellation flags, in that order.
     */
    private static String replyChecks(TndQuestionList list) {
        HyperLinkClickArgs click = new HyperLinkClickArgs("project_billno");
        list.billListHyperLinkClick(click);
        BeforeDoOperationEventArgs reply = new BeforeDoOperationEventArgs(new AbstractOperate("reply"));
        list.beforeDoOperation(reply);
        return click.isCancel() + "/" + reply.isCancel();
    }

    @Test
    void quoteList() {
        // Under app src the bidding-hall button is hidden and no filter is added.
        TndQuoteBillList inSrc = plugin(new TndQuoteBillList(), "tnd_quotebill", "src");
        inSrc.afterBindData(null);
        assertFalse(view.getVisible("tblviehall"));
        assertTrue(filters(inSrc).isEmpty());

        DynamicObject needInvite = row("pds_flowconfig", 0, "isneedinvite", true);
        // Quote 11 is competitive on type-2 project 1, and quote 12 is not. Under app tnd the
        // button's visibility stays unset and only 11 is listed.
        save(needInvite, row("tnd_project", 1L, "tendertype", "2"), row("tnd_project", 2L, "tendertype", "1", "srctypeid", needInvite),
                row("tnd_quotebill", 11L, "project", 1L, "supplier", SUPPLIER, "iscompete", "1", "billstatus", "B"),
                row("tnd_quotebill", 12L, "project", 2L, "supplier", SUPPLIER, "iscompete", "0", "billstatus", "B"));
        TndQuoteBillList list = plugin(new TndQuoteBillList(), "tnd_quotebill", "tnd");
        list.afterBindData(null);
        assertNull(view.getVisible("tblviehall"));
        assertEquals(asList(11L), ids("tnd_quotebill", filters(list)));

        // viehall opens the online hall for 11 only on success. For the non-competitive 12 it
        // raises a tip instead.
        view.setSelectedIds(11L);
        list.afterDoOperation(new AfterDoOperationEventArgs("viehall", new OperationResult(false, "no")));
        assertTrue(view.getShownForms().isEmpty());
        list.afterDoOperation(new AfterDoOperationEventArgs("viehall", new OperationResult()));
        assertEquals(asList("tnd_vie_online///11/"), shown());
        view.setSelectedIds(12L);
        list.afterDoOperation(new AfterDoOperationEventArgs("viehall", new OperationResult()));
        assertEquals(asList("请选择有效的电子竞价项目。"), view.getTipNotifications());
    }

    @Test
    void thankLetterList() {
        DynamicObject mine = row("srm_supplier", 0, "supplier", SUPPLIER);
        DynamicObject other = row("srm_supplier", 0, "supplier", OTHER_SUPPLIER);
        DynamicObject notice = row("pds_noticesupplier", 0);
        for (Object[] entry : new Object[][] {{mine, "3"}, {other, "3"}, {mine, "1"}}) {
            notice.getDynamicObjectCollection("supplierentry").add(row("e", 0, "supplier", entry[0], "supletterstype", entry[1]));
        }
        save(mine, other, notice);
        List<QFilter> filters = filters(plugin(new TndThankletterList(), "tnd_thankletter", "tnd"));
        // The filter is tested against rows holding only each entry's pk. Only the first entry
        // passes: SUPPLIER with letter type 3, not the other supplier's type 3 and not SUPPLIER's
        // type 1.
        assertEquals(asList(true, false, false), notice.getDynamicObjectCollection("supplierentry").stream()
                .map(e -> filters.get(0).test(row("x", (Long) e.getPkValue()))).collect(Collectors.toList()));
    }

    /**
     * Registers a business node for the given entity and appends it to the flow. The name Fee
     * reappears as p1's closed-task text.
     */
    private static void node(DynamicObject flow, String number, String name, String bizObject) {
        DynamicObject entity = row("bos_entityobject", 0, "number", bizObject);
        DynamicObject biznode = row("pds_biznode", 0, "number", number, "name", name, "bizobject", entity);
        save(entity, biznode);
        flow.getDynamicObjectCollection("entrynode").add(row("entrynode", 0, "biznode", biznode));
    }

    @Test
    void projectListTaskTexts() {
        DynamicObject flow = row("pds_flowconfig", 0, "issupplier", true, "tendertype", "1");
        node(flow, "34", "Invite", "tnd_inviteletter");
        node(flow, "05", "Quote", "tnd_quotebill");
        node(flow, "09", "Fee", "tnd_payment");
        DynamicObject invite = row("pds_flowconfig", 0, "isneedinvite", true);
        DynamicObject noInvite = row("pds_flowconfig", 0, "isneedinvite", false);
        save(flow, invite, noInvite);
        // p1 is type 1 with an invite config and its stop-bid time has passed. p2 has a no-invite
        // config and stops bidding in an hour. p3 is type 1 with an invite config and no stop-bid
        // date. Id 4 is never saved.
        DynamicObject p1 = row("tnd_project", 1L, "tendertype", "1", "srctypeid", invite, "stopbiddate", hoursFromNow(-1));
        DynamicObject p2 = row("tnd_project", 2L, "srctypeid", noInvite, "stopbiddate", hoursFromNow(1));
        DynamicObject p3 = row("tnd_project", 3L, "tendertype", "1", "srctypeid", invite);
        DynamicObject todo = row("tnd_quotebill", 0, "project", p1, "supplier", SUPPLIER, "billstatus", "A", "turns", "1",
                "deadline", hoursFromNow(1));
        save(p1, p2, p3, todo, row("tnd_payment", 0, "project", p1, "supplier", SUPPLIER, "paystatus", "A"),
                row("tnd_inviteletter", 0, "project", p1, "supplier", SUPPLIER, "supletterstype", "4",
                        "entrystatus", "C", "cfmstatus", "B"),
                row("tnd_inviteletter", 0, "project", p2, "supplier", SUPPLIER, "supletterstype", "4",
                        "entrystatus", "C", "cfmstatus", "A"),
                row("tnd_quotebill", 0, "project", p2, "supplier", SUPPLIER, "billstatus", "C", "turns", "1"),
                row("tnd_quotebill", 0, "project", p3, "supplier", SUPPLIER, "billstatus", "A", "turns", "1"));
        DynamicObjectCollection rows = new DynamicObjectCollection();
        for (long id = 1; id <= 4; id++) {
            rows.add(row("tnd_project", id));
        }
        new TndProjectListHandler().handleNodeStatus(rows);
        // p1 gets the open quote as to-do, the confirmed invitation as done and Fee as closed. p2
        // has an empty to-do and its first-round quote done. p3 has placeholders. The unsaved id 4
        // stays all null.
        assertEquals(asList("tnd_quotebill|" + todo.getPkValue() + "/邀请函确认/Fee", "/首轮报价/--", "/--/--", "null/null/null"),
                rows.stream().map(r -> r.getString("todotask") + "/" + r.getString("donetask") + "/" + r.getString("closetask"))
                        .collect(Collectors.toList()));
    }
}
