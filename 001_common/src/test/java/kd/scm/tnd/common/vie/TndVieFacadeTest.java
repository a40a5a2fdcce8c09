/*
 * Drives the online bidding hall through its whole cycle of context building, initialisation,
 * verification, commit, ranking and repricing. hall() stores a project's vie bill, purchase list
 * and earlier quotes, opens the tnd_vie_online view with its labels and grid, and runs
 * createVieContext and then initVieStatic. Each test then calls facade steps on that context or
 * view and reads back labels, grid rows, the store or the quote cache. The fields p, view and
 * quoted are shared state: hall sets p and view, and the helpers line, labels, verify, ids,
 * purlist and quote read them, so hall must run before any of those helpers.
 */
package kd.scm.tnd.common.vie;

import static java.util.stream.Collectors.toList;
import static java.util.stream.Collectors.toSet;
import static kd.scm.tnd.testdata.TestData.*;
import static org.junit.jupiter.api.Assertions.*;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.datamodel.FormDataModel;
import kd.bos.entity.datamodel.events.ChangeData;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.FormView;
import kd.bos.form.control.EntryGrid;
import kd.bos.form.control.Label;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.MemoryStore;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.scm.pds.common.vie.PdsVieContext;
import kd.scm.tnd.testdata.TestData;

/** The online bidding hall through TndVieFacade and TndVieFactory on a stand-in hall view. */
class TndVieFacadeTest {
    // the cache lives for the process: each hall gets a project of its own
    private static long lastProject = 900;
    /**
     * Project id of the current hall; purlist and quote stamp it on every row they build, which is
     * why hall assigns it before creating them.
     */
    private long p;
    private FormView view;
    /**
     * When false, hall stores no earlier quotes, which gives the empty hall used by
     * firstQuoteOfAnEmptyHallIsSavedWholeAndRanked.
     */
    private boolean quoted = true;

    @BeforeEach
    void setUp() {
        TestData.reset();
    }

    /**
     * A project's vie bill (defaults overridden by name/value pairs), its purchase list (M1, M2 for this supplier
     * and turn; rows of another supplier, turn and discarded package), quotes on M1 (ours 95, the other
     * supplier's 93, later) and the hall view; gives the hall's context after the static init.
     */
    private PdsVieContext hall(String scheme, String submitType, Object... vieValues) {
        // Pre-increment from 900 gives 901, 902 and so on, so cache keys such as p + "|11" never
        // collide between halls.
        p = ++lastProject;
        // Tells the store which entity each of the hall entry's currency and tax fields refers to:
        // names ending in item map to bd_taxrate, the rest to bd_currency.
        for (String f : new String[] {"currency", "taxitem", "lastcurrency", "lasttaxitem"}) {
            MemoryStore.registerReference("tnd_vie_online", "entryentity." + f, f.endsWith("item") ? "bd_taxrate" : "bd_currency");
        }
        // Currency 1 with price precision 2, tax rate 3, org 9, and a payment bill for p in status
        // C, which the fee checks accept until a test overwrites it.
        save(row("bd_currency", 1, "name", "CNY", "priceprecision", 2), row("bd_taxrate", 3, "name", "13%"),
                row("bos_org", 9, "name", "Org"), row("src_paymanage", p, "billstatus", "C"));
        // The defaults are status B, opened an hour ago for 120 minutes (so about an hour
        // remains), 3 allowed bids, tendency 1 and no region control; vieValues then overwrite any
        // of these by name.
        DynamicObject vie = set(row("src_vie", 0, "project", p, "bidname", "Bid", "org", row("bos_org", 9),
                "currency", row("bd_currency", 1), "bidstatus", "B", "opendate", hoursFromNow(-1), "bidtime", 120,
                "delaytime", 30, "open2", true, "tendency", "1", "taxtype", "1", "viepattern", "1", "vietype", "A",
                "isregioncontrol", "0", "decisiontype", "1", "bidcount", 3, "managetype", "2"), vieValues);
        save(vie);
        save(purlist(11, SUPPLIER, "1", 0, "maxtaxprice", 100), purlist(12, SUPPLIER, "1", 0, "taxprice", 50),
                purlist(13, OTHER_SUPPLIER, "1", 0), purlist(14, SUPPLIER, "2", 0), purlist(15, SUPPLIER, "1", 5),
                row("src_bidopensupplier", 0, "billid", p, "supplier", SUPPLIER, "isdiscard", true, "package", 5L));
        if (quoted) {
            // Ours at 95 two minutes ago and the other supplier's 93 one minute ago, both on M1.
            save(quote(SUPPLIER, 95, -2), quote(OTHER_SUPPLIER, 93, -1));
        }
        // The hall header holds the technical scheme, the submit type, 5 refresh times and the vie
        // bill.
        view = new FormView("tnd_vie_online", new FormDataModel(row("tnd_vie_online", 0, "vietechscheme", scheme,
                "submittype", submitType, "tndrefreshtimes", 5, "viebill", vie)));
        // Label controls that the static and dynamic init write into; labels() reads their text
        // back.
        for (String key : new String[] {"title", "opendate", "bidtime", "delaytime", "open2", "tendency", "labviepattern",
                "vietype", "labturns", "labvieturns", "labtaxtype", "labsubmintype", "bidstatus", "restofbidcount"}) {
            view.addControl(key, new Label(key));
        }
        view.addControl("entryentity", new EntryGrid("entryentity"));
        // Show parameters as name/value pairs: billid 1, our supplier and turn 1.
        Object[] params = {"projectid", p, "billid", 1L, "supplierid", SUPPLIER, "suppliername", "Supplier A", "turns", "1"};
        for (int i = 0; i < params.length; i += 2) {
            view.getFormShowParameter().setCustomParam((String) params[i], params[i + 1]);
        }
        PdsVieContext c = TndVieFactory.createVieContext(view);
        TndVieFacade.initVieStatic(c);
        return c;
    }

    private DynamicObject purlist(long line, long supplier, String turns, long pack, Object... values) {
        return set(row("src_purlistf7", 0, "project", p, "supplier", row("bd_supplier", supplier), "turns", turns,
                "billtype", "2", "package", pack, "purlist", row("src_purlist", line), "purlistseq", (int) line,
                "materialnane", "M" + (line - 10), "currency", row("bd_currency", 1), "loccurr", row("bd_currency", 1),
                "taxitem", row("bd_taxrate", 3), "viefrom", 0, "vieto", 0), values);
    }

    /** A quote on M1 of the supplier, in this turn and vie round, made the given minutes from now. */
    private DynamicObject quote(long supplier, int price, int minutes, Object... values) {
        return set(row("src_vie_detailf7", 0, "project", p, "supplier", row("bd_supplier", supplier),
                "purlist", row("src_purlist", 11), "turns", "1", "vieturns", "1", "bidcount", 1, "taxprice", price,
                "loctaxprice", price, "currency", row("bd_currency", 1), "loccurr", row("bd_currency", 1), "taxitem", row("bd_taxrate", 3),
                "exratetable", row("bd_exratetable", 4), "quotedate", new Date(System.currentTimeMillis() + minutes * 60000L)), values);
    }

    /**
     * Applies the pairs in order and returns the same object, so a later pair for the same name
     * wins.
     */
    private static DynamicObject set(DynamicObject obj, Object... values) {
        for (int i = 0; i < values.length; i += 2) {
            obj.set((String) values[i], values[i + 1]);
        }
        return obj;
    }

    private FormDataModel model() {
        return (FormDataModel) view.getModel();
    }

    private DynamicObject line(int i) {
        return model().getEntryEntity("entryentity").get(i);
    }

    private List<String> labels(String... keys) {
        return Arrays.stream(keys).map(k -> ((Label) view.getControl(k)).getText()).collect(toList());
    }

    /**
     * Compares with BigDecimal.compareTo so scale is ignored (95 equals 95.00); a null actual
     * becomes the string "null" and throws on parsing.
     */
    private static void num(Object expected, Object actual) {
        assertEquals(0, new BigDecimal(expected.toString()).compareTo(new BigDecimal(String.valueOf(actual))), expected + " <> " + actual);
    }

    /** Sets name/value pairs on hall row 0 and verifies; the message of a rejected quote, null when it passes. */
    private String verify(PdsVieContext c, Object... values) {
        set(line(0), values);
        TndVieFacade.verifyQuote(c);
        return c.getVerify() ? null : c.getMessage();
    }

    private Set<Long> ids(int... rows) {
        // Maps grid rows to their srcentryid values, for comparison with the context's selected
        // source-entry ids.
        return Arrays.stream(rows).mapToObj(i -> line(i).getLong("srcentryid")).collect(toSet());
    }

    @Test
    void contextFromParametersVieBillAndLatestTurn() {
        // With a blank viepattern and a one-space bidstatus, the context falls back to pattern 1
        // and status A, and to vie round 1 while the bill has no turns entries.
        PdsVieContext c = hall("1", "2", "viepattern", "", "bidstatus", " ");
        assertEquals(Arrays.asList(p, SUPPLIER, "Supplier A", "Bid", 9L, 1L, "1", "1", "A", "1", "1", "2", 5),
                Arrays.asList(c.getProjectId(), c.getSupplierId(), c.getSupplierName(), c.getBidName(), c.getOrgId(),
                        c.getLocCurrencyId(), c.getTurns(), c.getVieturns(), c.getBidStatus(), c.getViePattern(),
                        c.getVieTechScheme(), c.getSubmitType(), c.getTndRefreshTimes()));
        DynamicObject vie = c.getVieBillObj();
        // Each entry is (turns, vieturns, status); for turn 1 the context takes round 3 with
        // status D over 2 C and ignores the turn 2 entry.
        for (String[] t : new String[][] {{"1", "2", "C"}, {"1", "3", "D"}, {"2", "4", "B"}}) {
            vie.getDynamicObjectCollection("turnsentry").add(set(new DynamicObject("turnsentry"), "turns", t[0], "vieturns", t[1], "turnsbidstatus", t[2]));
        }
        save(vie);
        // A new context is built because the earlier one keeps the values it read.
        c = TndVieFactory.createVieContext(view);
        assertEquals("3 D", c.getVieturns() + " " + c.getBidStatus());
    }

    @Test
    void staticInitShowsRulesAndLoadsPurchaseListLastQuoteAndCache() {
        // restofbidcount 2 is the 3 allowed bids minus the one earlier quote.
        hall("2", "1");
        assertEquals(Arrays.asList("Bid （发起方：Org）", "120分钟", "30秒", "公开排名", "只允许降价", "降价(反向拍卖)", "首轮报价",
                "第1轮竞价", "录入含税价", "所有分录一起提交", "2"), labels("title", "bidtime", "delaytime", "open2", "tendency",
                "vietype", "labturns", "labvieturns", "labtaxtype", "labsubmintype", "restofbidcount"));
        // settCurrency takes the vie bill's currency 1.
        assertEquals(1L, model().getValue("settCurrency"));
        EntryGrid grid = view.getControl("entryentity");
        assertEquals("↓ 下调比率(%)", ((Map<?, ?>) grid.getColumnProperty("vieratio", "header")).get("zh_CN"));
        assertTrue(grid.isMustInput("taxprice") && grid.isMustInput("currency") && grid.isMustInput("taxitem"));
        // Only M1 and M2 pass the supplier, turn, package and discard filters.
        assertEquals(Arrays.asList("M1", "M2"), model().getEntryEntity("entryentity").stream().map(r -> r.getString("materialnane")).collect(toList()));
        // our earlier quote put back into M1 as the last and the current one
        num(95, line(0).get("taxprice"));
        num(95, line(0).get("lasttaxprice"));
        // The exchange-rate table of the earlier quote comes along with its price.
        assertEquals(4L, line(0).getLong("exratetable.id"));
        // M2 has no earlier quote, so its last price is zero.
        num(0, line(1).getBigDecimal("lasttaxprice"));
        assertEquals(1, model().getValue("bidcount"));
        // The cache is keyed project|purchase line, with one field per supplier id holding the
        // latest quote on that line.
        assertEquals(new HashSet<>(Arrays.asList("700", "800")), TndQuoteCommitToRedis.getCache().getAll(p + "|11").keySet());
    }

    @Test
    void dynamicInitShowsStatusBidCountsAndRemainingTime() {
        PdsVieContext c = hall("1", "1");
        TndVieFacade.initVieDynamic(c);
        // Status B shows the bidding label with 2 bids left, the submit button visible and close
        // hidden.
        assertEquals(Arrays.asList("当前状态：竞价中", "2"), labels("bidstatus", "restofbidcount"));
        assertEquals(Arrays.asList("B", 1, true, false), Arrays.asList(model().getValue("bidstatusval"),
                model().getValue("bidcount"), view.getVisible("submit"), view.getVisible("close")));
        // Opened an hour ago for 120 minutes, so about 3600 seconds remain; the 100-second window
        // absorbs time spent in the test.
        int rest = (Integer) model().getValue("remaintime");
        assertTrue(rest > 3500 && rest <= 3600, "remaintime " + rest);

        // A third bid of ours and then status C: 3 − 3 leaves 0 bids, bidcount reads 3, submit
        // hides, close shows and the remaining time drops to 0.
        save(quote(SUPPLIER, 90, 0, "bidcount", 3));
        c.setBidStatus("C");
        TndVieFacade.initVieDynamic(c);
        assertEquals(Arrays.asList("当前状态：已暂停", "0"), labels("bidstatus", "restofbidcount"));
        assertEquals(Arrays.asList(3, false, true, 0), Arrays.asList(model().getValue("bidcount"),
                view.getVisible("submit"), view.getVisible("close"), model().getValue("remaintime")));
    }

    @Test
    void verifiersPassACleanQuoteAndRejectEachBreach() {
        PdsVieContext c = hall("1", "1");
        // Submit type 1 takes every row, M1 and M2, even though only M1 changed.
        assertNull(verify(c, "taxprice", 90));
        assertEquals(ids(0, 1), c.getSelectSrcentryIds());
        // submit types "2" and "3" take the grid's selected rows, "3" only the first
        EntryGrid grid = view.getControl("entryentity");
        grid.selectRows(0, true);
        grid.selectRows(1, true);
        c.setSubmitType("2");
        assertNull(verify(c));
        assertEquals(ids(0, 1), c.getSelectSrcentryIds());
        c.setSubmitType("3");
        assertNull(verify(c));
        assertEquals(ids(0), c.getSelectSrcentryIds());

        // Status C rejects the quote and hides submit; bidcount 3 then reaches the limit of 3
        // allowed bids.
        c.setBidStatus("C");
        assertEquals("该项目已被采购方暂停/结束，不能再提交报价了！", verify(c));
        assertFalse(view.getVisible("submit"));
        c.setBidStatus("B");
        model().setValue("bidcount", 3);
        assertEquals("您的报价次数已经用完，无法再次报价了！", verify(c));
        model().setValue("bidcount", 1);

        // A flow config whose nodes include biz node 09, used by a payment bill in status B: the
        // fee check now asks for the bill to be approved.
        DynamicObject node = row("pds_biznode", 0, "number", "09");
        DynamicObject fee = row("bd_feeway", 0, "number", "C020702");
        save(node, fee);
        DynamicObject flow = row("pds_flowconfig", 0);
        flow.getDynamicObjectCollection("entrynode").add(set(new DynamicObject("entrynode"), "biznode", node));
        save(flow);
        save(row("src_paymanage", p, "billstatus", "B", "srctype", flow));
        assertEquals("当前项目需要缴费，但缴费管理未审核，请先联系采购方审核缴费管理！", verify(c));
        // The bill is now in status C with fee way C020702, but our payment is still in paystatus
        // A, so the quote is refused as unpaid.
        save(row("src_paymanage", p, "billstatus", "C", "srctype", flow, "feeway", fee),
                row("tnd_payment", 0, "project", p, "supplier", SUPPLIER, "paystatus", "A"));
        assertEquals("当前项目未完成缴费，请完成缴费后再参与竞价。", verify(c));
        // A payment bill without a flow config makes the later cases skip the fee checks.
        save(row("src_paymanage", p, "billstatus", "C"));

        // The tax item is kept to restore it. A zero price and an empty tax item give both
        // messages for M1, joined by semicolons.
        Object tax = line(0).get("taxitem");
        assertEquals("M1含税单价必须大于0;M1 税率不能为空;", verify(c, "taxprice", 0, "taxitem", null));
        // Submit type is still 3, so only row 0 counts; at 95 it equals its last quote, so there
        // is nothing to submit.
        assertEquals("您没有选中报价数据，或选中的报价数据无变化，不需要提交!", verify(c, "taxprice", 95, "taxitem", tax));

        // With region control on, each row's price must lie between its own viefrom and vieto, and
        // the message shows it with two decimals.
        c.getVieBillObj().set("isregioncontrol", "1");
        assertEquals("第1行含税单价(90.00) 应大于  92.00;\n", verify(c, "taxprice", 90, "viefrom", 92));
        // A price equal to vieto is rejected too, so the upper bound is strict.
        assertEquals("第1行含税单价(90.00) 应小于  90.00;\n", verify(c, "viefrom", 0, "vieto", 90));
        // only grid row 2 selected: the message names the grid row
        grid.selectRows(0, false);
        // With only row 1 selected, M2's price of 50 meets its vieto of 50; resetting vieto to 0
        // afterwards keeps the later cases unaffected.
        line(1).set("vieto", 50);
        assertEquals("第2行含税单价(50.00) 应小于  50.00;\n", verify(c, "vieto", 0));
        line(1).set("vieto", 0);
        grid.selectRows(0, true);
        c.getVieBillObj().set("isregioncontrol", "0");

        // the limit, with no earlier quote to follow
        assertTrue(verify(c, "taxprice", 101, "lasttaxprice", 0).startsWith("当前报价趋势为只允许降价，报价不能高于最高限价：M1"));
        Object cny = line(0).get("currency");
        // No exchange rate is stored for USD, so the quote is refused and the currency is named.
        assertEquals("请联系采购方维护汇率: USD;", verify(c, "currency", row("bd_currency", 2, "name", "USD")));
        // Tendency 2 allows only raises, so each limit check becomes a lower bound.
        c.getVieBillObj().set("tendency", "2");
        assertTrue(verify(c, "currency", cny, "taxprice", 99).startsWith("当前报价趋势为只允许加价，报价不能低于最低限价：M1"));

        // against the last round and the optimal quote
        assertTrue(verify(c, "taxprice", 94, "lasttaxprice", 95).startsWith("本轮报价不能低于前一轮报价：M1"));
        assertTrue(verify(c, "taxprice", 96, "optimaltaxprice", 97).startsWith("本轮报价不能低于最优报价：M1"));
        // Back to tendency 1: 96 is above the last 95, 94 is below 95 but above the optimal 93,
        // and 92 passes both checks.
        c.getVieBillObj().set("tendency", "1");
        assertTrue(verify(c, "taxprice", 96, "optimaltaxprice", 0).startsWith("本轮报价不能高于前一轮报价：M1"));
        assertTrue(verify(c, "taxprice", 94, "optimaltaxprice", 93).startsWith("本轮报价不能高于最优报价：M1"));
        assertNull(verify(c, "taxprice", 92));
        // a USD quote against the optimal quote in the local currency: 11.90 at 7.1 is 84.49
        assertEquals("本轮报价不能高于最优报价：M1 含税单价 84.49 > 84.00;\n", verify(c, "taxprice", new BigDecimal("11.90"),
                "currency", row("bd_currency", 2, "priceprecision", 2), "exrate", new BigDecimal("7.1"), "optimaltaxprice", 84));
    }

    @Test
    void commitSavesChangedRowsOrWritesTheCacheFirst() throws InterruptedException {
        // Scheme 1 with submit type 3 and only row 0 selected, so exactly one row is committed.
        PdsVieContext c = hall("1", "3");
        ((EntryGrid) view.getControl("entryentity")).selectRows(0, true);
        // a quote in a foreign currency: 13 at rate 7
        assertNull(verify(c, "taxprice", 13, "currency", row("bd_currency", 2, "priceprecision", 2), "exrate", 7));
        // Scheme 1 saves to the database at once: a new detail row with bidcount 2 (the earlier 1
        // plus one), local price 13 × 7 = 91, exchange-rate table 4, local currency 1 and vie
        // round 1.
        TndVieFacade.commitQuote(c);
        assertEquals("您的报价数据提交成功，提交记录数(1)，行：1", c.getMessage());
        assertTrue(c.getCommitOK());
        List<DynamicObject> saved = QueryServiceHelper.query("src_vie_detailf7", "purlist.id,supplier.id,loctaxprice,"
                + "exratetable.id,loccurr.id,vieturns", new QFilter("bidcount", "=", 2).toArray());
        assertEquals(1, saved.size());
        assertEquals(Arrays.asList(11L, SUPPLIER, 4L, 1L, "1"), Arrays.asList(saved.get(0).getLong("purlist.id"),
                saved.get(0).getLong("supplier.id"), saved.get(0).getLong("exratetable.id"),
                saved.get(0).getLong("loccurr.id"), saved.get(0).getString("vieturns")));
        num(91, saved.get(0).get("loctaxprice"));
        // The hall's bidcount becomes 2, the row's last price becomes 13 and its changed flag
        // clears, so the same row sent again unchanged would be refused.
        assertEquals(2, model().getValue("bidcount"));
        num(13, line(0).get("lasttaxprice"));
        assertFalse(line(0).getBoolean("ischanged"));

        // Schemes 2 and 3 write the cache first; submit type 1 commits both rows, so the message
        // lists rows 1 and 2.
        for (String scheme : new String[] {"2", "3"}) {
            c = hall(scheme, "1");
            assertNull(verify(c, "taxprice", 90));
            TndVieFacade.commitQuote(c);
            assertEquals("您的报价数据提交成功，提交记录数(2)，行：1,2", c.getMessage());
            // The supplier field holds the price as a string whose scale may vary, hence setScale
            // before comparing.
            Map<String, String> prices = TndQuoteCommitToRedis.getCache().getAll(p + "|11");
            num(90, new BigDecimal(prices.get("700")).setScale(2, RoundingMode.HALF_UP));
            num(90, TndQuoteCommitToRedis.getCache().get(p + "|11|700|loctaxprice"));
            // scheme "2" saves on the pool afterwards; the message-queue step of "3" saves nothing here
            for (long end = System.currentTimeMillis() + 5000; "2".equals(scheme) && !Integer.valueOf(2).equals(
                    model().getValue("bidcount")) && System.currentTimeMillis() < end;) {
                // Polls every 20 ms for up to 5 s until the background save raises bidcount; for
                // scheme 3 the loop condition is false at once.
                Thread.sleep(20);
            }
            assertEquals("2".equals(scheme) ? 2 : 1, model().getValue("bidcount"));
            // Two saved rows with bidcount 2 under scheme 2, none under scheme 3.
            assertEquals("2".equals(scheme) ? 2 : 0, QueryServiceHelper.query("src_vie_detailf7", "id",
                    new QFilter("project", "=", p).and("bidcount", "=", 2).toArray()).size());
        }
    }

    @Test
    void aQuoteOfAnotherSupplierCachedMeanwhileIsKept() {
        // Scheme 3, with the other supplier's 93 already cached before the commit.
        PdsVieContext c = hall("3", "1");
        assertNull(verify(c, "taxprice", 90));
        String key = p + "|11";
        TndQuoteCommitToRedis.getCache().put(key, Collections.singletonMap("800", "93"));
        // The hook that writes a newer price for the other supplier runs only if commitQuote reads
        // a date from this vie bill.
        DynamicObject vie = new DynamicObject("src_vie") {
            private boolean otherQuoted;

            @Override
            public Date getDate(String prop) {
                // the other supplier's newer quote on M1 is cached while this one is being written
                if (!otherQuoted) {
                    otherQuoted = true;
                    TndQuoteCommitToRedis.getCache().put(key, Collections.singletonMap("800", "80"));
                }
                return super.getDate(prop);
            }
        };
        // Copies every value of the hall's vie bill, so only the getDate hook differs.
        vie.getValueMap().putAll(c.getVieBillObj().getValueMap());
        c.setVieBillObj(vie);
        TndVieFacade.commitQuote(c);
        Map<String, String> prices = TndQuoteCommitToRedis.getCache().getAll(key);
        // The commit adds our field 700 without overwriting the other supplier's 80 written in the
        // meantime.
        assertEquals("80", prices.get("800"));
        num(90, new BigDecimal(prices.get("700")).setScale(2, RoundingMode.HALF_UP));
    }

    @Test
    void firstQuoteOfAnEmptyHallIsSavedWholeAndRanked() {
        // With no earlier quotes, the first commit creates detail rows for both M1 and M2, with M2
        // at its purchase-list price of 50.
        quoted = false;
        PdsVieContext c = hall("1", "1");
        assertNull(verify(c, "taxprice", 90));
        TndVieFacade.commitQuote(c);
        List<DynamicObject> saved = QueryServiceHelper.query("src_vie_detailf7", "purlist.id,supplier.id,taxprice,loctaxprice,"
                + "quotedate", new QFilter("project", "=", p).toArray(), "purlist.id");
        assertEquals(Arrays.asList(11L, 12L), saved.stream().map(q -> q.getLong("purlist.id")).collect(toList()));
        assertEquals(SUPPLIER, saved.get(0).getLong("supplier.id"));
        num(90, saved.get(0).get("taxprice"));
        num(50, saved.get(1).get("loctaxprice"));
        assertNotNull(saved.get(0).get("quotedate"));
        // Alone in the hall, each row ranks first and M1's optimal price is our own 90.
        TndVieFacade.refreshRank(c);
        assertEquals(Arrays.asList(1, 1), Arrays.asList(line(0).get("rank"), line(1).get("rank")));
        num(90, line(0).get("optimaltaxprice"));
    }

    @Test
    void ranksFromTheDatabaseOrTheCache() {
        // Scheme 1 ranks from the database and scheme 2 from the cache.
        for (String scheme : new String[] {"1", "2"}) {
            PdsVieContext c = hall(scheme, "1");
            // a lower quote only the other scheme's source would see: another vie round, or only in the database
            save(quote(OTHER_SUPPLIER, 70, 0, "vieturns", "1".equals(scheme) ? "2" : "1"));
            // quotedate is cleared to see whether refreshRank writes it back; only the cache
            // scheme does, from our cached quote.
            Object quoted = line(0).get("quotedate");
            line(0).set("quotedate", null);
            TndVieFacade.refreshRank(c);
            // The other supplier's 93 beats our 95, so row 0 ranks second with supplier 800 as
            // optimal, and M2, with no quotes, gets no rank; the 70 quote counts in neither
            // scheme.
            assertEquals(Arrays.asList(2, 800L, null), Arrays.asList(line(0).get("rank"), line(0).getLong("optimalsupplier"), line(1).get("rank")));
            num(93, line(0).get("optimaltaxprice"));
            assertEquals("1".equals(scheme) ? null : quoted, line(0).get("quotedate"));
        }
    }

    @Test
    void countDownRanksWhileBiddingTimeOutAlways() {
        PdsVieContext c = hall("1", "1");
        // While bidding is on, the countdown ranks row 0 behind 93 and sets autorefreshtimes to 5,
        // the hall's tndrefreshtimes.
        TndVieFacade.refreshByCountDown(view);
        assertEquals(Arrays.asList(2, 5), Arrays.asList(line(0).get("rank"), model().getValue("autorefreshtimes")));
        // With status C stored, the countdown re-reads it, shows the pause label and leaves the
        // rank unset, yet still resets autorefreshtimes to 5.
        save(set(c.getVieBillObj(), "bidstatus", "C"));
        set(line(0), "rank", null);
        model().setValue("autorefreshtimes", 0);
        TndVieFacade.refreshByCountDown(view);
        assertEquals(Arrays.asList("当前状态：已暂停", null, 5), Arrays.asList(labels("bidstatus").get(0), line(0).get("rank"),
                model().getValue("autorefreshtimes")));
        // The timeout refresh ranks whatever the status.
        TndVieFacade.refreshByTimeOut(view);
        assertEquals(2, line(0).get("rank"));
    }

    @Test
    void ratioAndDifferenceEditsRepriceTheRowOtherFieldsGoToTheCalculator() {
        // Pattern 2 reprices from the ratio: 5 percent off M1's max price 100 gives 95.
        hall("1", "1", "viepattern", "2");
        line(0).set("vieratio", 5);
        TndVieFacade.propertyChange(view, new PropertyChangedArgs("vieratio", new ChangeData(0, 0, 5)), null);
        num(95, line(0).get("taxprice"));
        // Pattern 3 subtracts the difference, and 100 − 120 falls below zero, giving 0; with
        // vietype B it adds instead, so 100 + 120 = 220.
        model().setValue("viepattern", "3");
        line(0).set("viediffer", 120);
        TndVieFacade.propertyChange(view, new PropertyChangedArgs("viediffer", new ChangeData(0, 0, 120)), null);
        num(0, line(0).get("taxprice"));
        model().getDataEntity().set("viebill.vietype", "B");
        TndVieFacade.propertyChange(view, new PropertyChangedArgs("viediffer", new ChangeData(0, 0, 120)), null);
        num(220, line(0).get("taxprice"));
        // no pattern: the increase step on the current price, absolute or (type "A") in percent
        set(line(0), "taxprice", 100, "increaseprice", 3);
        // The third argument true steps down by the absolute amount, 100 − 3 = 97; with reducetype
        // A and false the step is 3 percent up from the current 97, so 97 × 1.03 = 99.91.
        TndVieFacade.calculatePrice(view, null, true);
        num(97, line(0).get("taxprice"));
        line(0).set("reducetype", "A");
        TndVieFacade.calculatePrice(view, null, false);
        num("99.91", line(0).get("taxprice"));

        // Any other field goes to the calculator callback once, as entryentity.taxprice, and the
        // edited row 1 becomes the grid's only selection.
        List<String> calls = new ArrayList<>();
        TndVieFacade.propertyChange(view, new PropertyChangedArgs("taxprice", new ChangeData(1, 0, 5)),
                (m, entry, field) -> calls.add(entry + "." + field));
        assertEquals(Arrays.asList("entryentity.taxprice"), calls);
        assertArrayEquals(new int[] {1}, ((EntryGrid) view.getControl("entryentity")).getSelectRows());
    }
}
