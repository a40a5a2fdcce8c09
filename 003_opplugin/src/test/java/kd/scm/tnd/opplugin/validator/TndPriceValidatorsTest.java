/*
 * Exercises three quote-bill validators against rows in the test store: the price-limit check, the
 * turn-to-turn price tendency check, and the purchase-list check that rebuilds an empty component.
 * setUp builds a fresh store with two currencies, a project and a quote bill for SUPPLIER.
 * Validators run through the shared check helper, which returns null on success or else the
 * message. Line items are src_purlistf7 rows tied to a bill by parentid. Between calls the tests
 * change the project's tendency and tax type, exchange rates and prices, and read the verdict
 * after each change.
 */
package kd.scm.tnd.opplugin.validator;

import static kd.scm.tnd.opplugin.validator.TndStatusValidatorsTest.check;
import static kd.scm.tnd.testdata.TestData.*;
import static org.junit.jupiter.api.Assertions.*;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;

class TndPriceValidatorsTest {
    /**
     * bill is replaced by rebuilt, and rows holds the component rows that rebuilt read last.
     */
    private DynamicObject project, bill, cny, usd;
    private DynamicObjectCollection rows;

    @BeforeEach
    void setUp() {
        reset();
        cny = row("bd_currency", 0, "name", "CNY", "priceprecision", 2);
        usd = row("bd_currency", 0, "name", "USD", "priceprecision", 2);
        // tendency and taxtype decide which limit and which price field the validators compare;
        // setProject changes the first.
        project = row("src_project", 1L, "tendency", "1", "taxtype", "1");
        bill = row("tnd_quotebill", 0, "project", project, "supplier", SUPPLIER, "negotiatetype", "1");
        save(cny, usd, project, bill);
    }

    private DynamicObject line(Object parentId, long supplier, String taxPrice) {
        // Every line shares purlist 31, material M1 and seq 1, so lines of different bills match
        // as the same item; taxprice is compared under tax type 1, and price starts at zero.
        DynamicObject line = row("src_purlistf7", 0, "parentid", parentId, "project", 1L, "supplier", supplier,
                "purlist", 31L, "materialnane", "M1", "purlistseq", 1, "currency", cny, "loccurr", cny,
                "taxprice", new BigDecimal(taxPrice), "price", BigDecimal.ZERO);
        save(line);
        return line;
    }

    private void setProject(String tendency) {
        project.set("tendency", tendency);
        save(project);
    }

    @Test
    void priceLimit() {
        TndPriceLimitValidator v = new TndPriceLimitValidator();
        DynamicObject line = line(bill.getPkValue(), SUPPLIER, "20");
        line.set("currency", usd);
        line.set("maxtaxprice", new BigDecimal("100"));
        save(line);
        // USD without an exchange rate fails before any price is compared; with the negotiation
        // bill as business object the check passes.
        assertEquals("请联系采购方维护汇率: USD;", check(v, bill, "audit"));
        assertNull(check(v, bill, "audit", "src_negotiatebill"));
        line.set("exrate", new BigDecimal("7"));
        save(line);
        // Rate 7 turns tax price 20 into 140, above the limit of 100 under tendency 1.
        assertEquals("当前报价趋势为只允许降价，报价不能高于最高限价：M1 含税单价 140.00 > 100.00;\n", check(v, bill, "audit"));
        line.set("exrate", BigDecimal.ONE);
        save(line);
        // Rate 1 keeps 20, within the limit.
        assertNull(check(v, bill, "audit"));
        setProject("2");
        // Under tendency 2 the same 100 becomes a floor, so 20 now fails the other way.
        assertEquals("当前报价趋势为只允许加价，报价不能低于最低限价：M1 含税单价 20.00 < 100.00;\n", check(v, bill, "audit"));
        project.set("taxtype", "2");
        save(project);
        line.set("price", new BigDecimal("150"));
        line.set("maxprice", new BigDecimal("120"));
        save(line);
        // With tax type 2 the check passes for price 150 against maxprice 120.
        assertNull(check(v, bill, "audit"));
        setProject("3");
        // Tendency 3 raises no error here.
        assertNull(check(v, bill, "audit"));
    }

    @Test
    void tendency() {
        TndQuoteTendencyValidator v = new TndQuoteTendencyValidator();
        DynamicObject current = line(bill.getPkValue(), SUPPLIER, "92");
        // With no earlier turn the line has nothing to compare with.
        assertNull(check(v, bill, "audit"));
        // Earlier bills 998 and 999 hold 100 and 90 for SUPPLIER; bill 997 and the current bill
        // hold 50 and 40 for the other supplier.
        line(998L, SUPPLIER, "100");
        line(999L, SUPPLIER, "90");
        line(997L, OTHER_SUPPLIER, "50");
        line(bill.getPkValue(), OTHER_SUPPLIER, "40");
        // Under tendency 1 the bar is 90, the lower earlier price of the bill's supplier, and the
        // other supplier's lines are not reported.
        assertEquals("本轮报价不能高于前一轮报价：M1 含税单价 92.00 > 90.00;\n", check(v, bill, "audit"));
        assertNull(check(v, bill, "audit", "src_negotiatebill"));
        current.set("taxprice", new BigDecimal("85"));
        save(current);
        // 85 is below 90, so it passes.
        assertNull(check(v, bill, "audit"));
        setProject("2");
        // Under tendency 2 the bar is 100, the higher earlier price, and 85 fails.
        assertEquals("本轮报价不能低于前一轮报价：M1 含税单价 85.00 < 100.00;\n", check(v, bill, "audit"));
        // Set on the passed object without saving, so the validator reads negotiatetype from the
        // bill it is given.
        bill.set("negotiatetype", "2");
        // Negotiate type 2 on the negotiation object checks every supplier, so the other
        // supplier's 40 against its earlier 50 is reported as a second line.
        assertEquals("本轮报价不能低于前一轮报价：M1 含税单价 85.00 < 100.00;\nM1 含税单价 40.00 < 50.00;\n",
                check(v, bill, "audit", "src_negotiatebill"));
    }

    private static DynamicObject comp(Object parentId, DynamicObject... rows) {
        // With no rows given, this saves an empty component for the owner.
        DynamicObject comp = row("src_purlist_comp", 0, "parentid", parentId);
        comp.getDynamicObjectCollection("entryentity").addAll(Arrays.asList(rows));
        save(comp);
        return comp;
    }

    /** Lists a second component, src_bizdoc, on the object and gives its data with the one row. */
    private static DynamicObject bizdoc(DynamicObject obj, DynamicObject entry) {
        // Nothing is saved here; callers save the component together with its owner.
        obj.getDynamicObjectCollection("tplentry").add(row("tplentry", 0, "tmp_component", "src_bizdoc"));
        DynamicObject comp = row("src_bizdoc", 0, "parentid", obj.getPkValue());
        comp.getDynamicObjectCollection("entryentity").add(entry);
        return comp;
    }

    private static DynamicObject withComp(DynamicObject obj) {
        obj.getDynamicObjectCollection("tplentry").add(row("tplentry", 0, "tmp_component", "src_purlist_comp"));
        return obj;
    }

    private static DynamicObjectCollection compRows(DynamicObject bill) {
        // The first load finds the component id by parentid, and the second loads the full object
        // with its entryentity rows.
        DynamicObject comp = BusinessDataServiceHelper.loadSingle("src_purlist_comp", "id",
                new QFilter("parentid", "=", bill.getPkValue()).toArray());
        return BusinessDataServiceHelper.loadSingle(comp.getPkValue(), "src_purlist_comp").getDynamicObjectCollection("entryentity");
    }

    /** The seq of the bill's component rows after the check, which fails as the component is empty. */
    private String rebuilt(String turns) {
        // project is saved again so that the managetype the caller set is stored before the check.
        bill = withComp(row("tnd_quotebill", 0, "project", project, "supplier", SUPPLIER,
                "suppliertype", "bd_supplier", "turns", turns));
        save(project, bill);
        comp(bill.getPkValue());
        // The check fails with no message, which check turns into the text null, while it fills
        // the empty component.
        assertEquals("null", check(new TndQuoteBillPurlistValidator(), bill, "submit"));
        rows = compRows(bill);
        // Concatenated seq values, so "1" means only the seq-1 row was copied.
        return rows.stream().map(r -> r.getString("seq")).collect(Collectors.joining());
    }

    @Test
    void emptyPurlistComponentsAreRebuilt() {
        DynamicObject pkg1 = row("src_package", 0, "packagename", "P1");
        DynamicObject pkg2 = row("src_package", 0, "packagename", "P2");
        DynamicObject item1 = row("src_purlistitem", 0), item2 = row("src_purlistitem", 0);
        DynamicObject tax = row("bd_taxrate", 0, "taxrate", new BigDecimal("13"));
        DynamicObject sup = row("bd_supplier", SUPPLIER, "taxrate", tax);
        save(pkg1, pkg2, item1, item2, tax, sup);
        project.set("managetype", "2");
        DynamicObject purlist = withComp(row("src_purlist", 1L, "isitemsupplier", false));
        // the other component's rows stay out of the purchase-list component
        save(bizdoc(purlist, row("entryentity", 0, "package", pkg1, "purlist", item2, "seq", 8)), purlist);
        // The supplier is invited only to P1, so only the P1 row of the purchase list is expected.
        DynamicObject invite = row("src_supplier_invite", 0, "parentid", 1L);
        invite.getDynamicObjectCollection("entrysupplier").add(row("entrysupplier", 0, "supplier", sup,
                "isinvite", true, "package", pkg1));
        // This item-supplier row names SUPPLIER on item2 only, which the managetype 3 case relies
        // on.
        DynamicObject byItem = row("src_itemsupplier", 0, "parentid", 1L);
        byItem.getDynamicObjectCollection("entryentity").add(row("entryentity", 0, "purlist", item2));
        byItem.getDynamicObjectCollection("entryentity").get(0).getDynamicObjectCollection("supplier")
                .add(row("supplier", 0, "fbasedataid", sup));
        save(invite, byItem);
        // Project purchase list (parent 1): seq 1 is P1 with item1, and seq 2 is P2 with item2.
        comp(1L, row("entryentity", 0, "package", pkg1, "purlist", item1, "seq", 1),
                row("entryentity", 0, "package", pkg2, "purlist", item2, "seq", 2));

        // first turn by invited package
        assertEquals("1", rebuilt("1"));
        assertEquals(SUPPLIER, rows.get(0).getLong("supplier"));
        // The copy is stamped with billtype 2 and turn 1, and its taxrate 13 matches the
        // supplier's tax rate; compareTo ignores scale.
        assertEquals("21", rows.get(0).getString("billtype") + rows.get(0).getString("turns"));
        assertEquals(0, new BigDecimal("13").compareTo(rows.get(0).getBigDecimal("taxrate")));
        // by item supplier: only the lines the supplier is named on
        project.set("managetype", "3");
        // Managetype 3 picks item2's row, seq 2; the next check passes once the component has
        // rows.
        assertEquals("2", rebuilt(""));
        assertNull(check(new TndQuoteBillPurlistValidator(), bill, "submit"));

        // A turn-2 negotiation bill, so quote turn 2 copies from its component rather than from
        // the project's purchase list.
        DynamicObject neg = withComp(row("src_negotiatebill", 0, "project", 1L, "turns", "2"));
        save(neg);
        save(bizdoc(neg, row("entryentity", 0, "supplier", SUPPLIER, "seq", 9)), neg);
        DynamicObject negRow = row("entryentity", 0, "supplier", SUPPLIER, "taxitem", tax, "seq", 3);
        // Only the SUPPLIER row, seq 3, should be copied; the seq-9 row sits in the bizdoc
        // component, and seq 4 belongs to the other supplier.
        comp(neg.getPkValue(), negRow, row("entryentity", 0, "supplier", OTHER_SUPPLIER, "seq", 4));
        assertEquals("3", rebuilt("2"));
        // The copy records its source row's id in srcentryid, and its taxrate again equals 13.
        assertEquals(negRow.getPkValue(), rows.get(0).getLong("srcentryid"));
        assertEquals(0, new BigDecimal("13").compareTo(rows.get(0).getBigDecimal("taxrate")));
    }
}
