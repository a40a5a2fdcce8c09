/*
 * Checks the open-API query list plugins for applies and projects. Each plugin supplies select
 * fields, a filter and an order, and the test runs them as one query against a shared fixture of
 * four projects. The resulting id order shows the sorting, the date-range and text filters, and
 * which rows the base filter drops.
 */
package kd.scm.tnd.formplugin.openapi;

import static java.util.Arrays.asList;
import static kd.scm.tnd.testdata.TestData.*;
import static org.junit.jupiter.api.Assertions.*;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.scm.common.util.DateUtil;
import kd.scm.pds.common.extplugin.openapi.IQueryList;
import kd.scm.pds.common.extplugin.openapi.QueryContext;
import kd.scm.tnd.common.extplugin.openapi.TndApplyQueryListPlugin;
import kd.scm.tnd.common.extplugin.openapi.TndProjectQueryListPlugin;

class TndQueryListPluginsTest {

    @BeforeEach
    void setUp() {
        reset();
        DynamicObject noNotice = row("pds_flowconfig", 0, "isneednotice", "0");
        DynamicObject srmSupplier = row("srm_supplier", 0, "supplier", SUPPLIER);
        save(noNotice, srmSupplier);
        save(row("srm_supcategory", 0, "supplier", srmSupplier, "category", 51L, "auditstatus", "1"),
                row("src_supplierinvite", 0, "billid", 64L, "supplier", SUPPLIER, "isinvite", "1"));
        // Columns are id, tendertype, stop-bid offset in hours, billdate, billno, bidname and
        // openstatus. Projects 63 and 64 have passed their stop-bid time, and 64 is type 1 and
        // invited.
        Object[][] projects = {{61L, "2", 1, "2026-01-10 08:00:00", "TND-061", "Pump", "1"},
            {62L, "2", 1, "2026-02-10 08:00:00", "TND-062", "Valve", "4"},
            {63L, "2", -1, "2026-03-10 08:00:00", "TND-063", "Pump", "1"},
            {64L, "1", -1, "2026-01-20 08:00:00", "TND-064", "Pipe", "1"}};
        for (Object[] p : projects) {
            for (String entity : asList("tnd_apply", "tnd_project")) {
                save(row(entity, (Long) p[0], "tendertype", p[1], "srctype", noNotice,
                        "stopbiddate", hoursFromNow((Integer) p[2]), "billdate", DateUtil.string2date((String) p[3], null),
                        "billno", p[4], "bidname", p[5], "openstatus", p[6]));
            }
            save(row("src_purlistf7", 0, "category", 51L, "entrystatus", "A", "project", p[0]));
        }
    }

    /**
     * Pairs alternating params into the map and sets filterByParams only when params exist. Ids
     * keep the plugin's order.
     */
    private static List<Long> query(IQueryList plugin, String entity, Object... params) {
        QueryContext context = new QueryContext();
        Map<String, Object> map = new HashMap<>();
        for (int i = 0; i < params.length; i += 2) {
            map.put((String) params[i], params[i + 1]);
        }
        context.setFilterByParams(params.length > 0);
        context.setParamMap(map);
        DynamicObjectCollection rows = QueryServiceHelper.query(entity, String.join(",", plugin.getSelectSet(context)),
                plugin.getFilter(context).toArray(), plugin.getOrderBys(context));
        return rows.stream().map(r -> r.getLong("id")).collect(Collectors.toList());
    }

    @Test
    void applyQuery() {
        TndApplyQueryListPlugin plugin = new TndApplyQueryListPlugin();
        // 63 and 64 are excluded, and the rest are ordered by billdate, latest first. A start date
        // keeps 62 and an end date keeps 61. "*" does not narrow, "pump" matches Pump regardless
        // of case, and the unknown "other" key is ignored.
        assertEquals(asList(62L, 61L), query(plugin, "tnd_apply"));
        assertEquals(asList(62L), query(plugin, "tnd_apply", "start_date", "2026-02-01 00:00:00", "search_text", "*"));
        assertEquals(asList(61L), query(plugin, "tnd_apply", "end_date", "2026-01-31 00:00:00"));
        assertEquals(asList(61L), query(plugin, "tnd_apply", "search_text", "pump", "other", "x"));
    }

    @Test
    void projectQuery() {
        TndProjectQueryListPlugin plugin = new TndProjectQueryListPlugin();
        // Here 64 is listed but 63 is not, again latest billdate first. billstatus matches
        // openstatus, either alone or as a list, and the date range keeps only 64.
        assertEquals(asList(62L, 64L, 61L), query(plugin, "tnd_project"));
        assertEquals(asList(64L, 61L), query(plugin, "tnd_project", "billstatus", asList("1", "2")));
        assertEquals(asList(62L), query(plugin, "tnd_project", "billstatus", "4", "search_text", "valve"));
        assertEquals(asList(64L), query(plugin, "tnd_project", "start_date", "2026-01-15 00:00:00",
                "end_date", "2026-01-31 00:00:00"));
    }
}
