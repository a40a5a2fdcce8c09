// Replacement of the shared library's online-bidding helper: loads, ranks, caches and checks the hall's quote data.
package kd.scm.pds.common.vie;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.math.NumberUtils;

import kd.bos.cache.CacheFactory;
import kd.bos.cache.DistributeSessionlessCache;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.datamodel.AbstractFormDataModel;
import kd.bos.form.IFormView;
import kd.bos.form.control.Label;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.TimeServiceHelper;
import kd.scm.common.enums.BillStatusEnum;
import kd.scm.common.util.DynamicObjectUtil;
import kd.scm.pds.common.enums.SrcVieStatusEnums;

/**
 * Data it works on:
 * - vie bill "src_vie": header "project" (reference) and the rule fields the handlers read; entry "turnsentry"
 *   with turns, vieturns, turnsbidstatus and optionally enddate (end of that round).
 * - quote records "src_vie_detailf7" (as TndQuoteCommitToDB saves them): project, supplier, purlist, turns,
 *   vieturns, bidcount, locprice, loctaxprice, quotedate and the quoted values.
 * - the cache region tenantId + "_src" (shared with TndQuoteCommitToRedis): "projectId|purlistId" maps supplier
 *   id to its ranking price; "projectId|purlistId|supplierId|field" holds that last quote's locprice, loctaxprice
 *   and quotedate (JSON); "projectId|purlistId|rank" maps supplier id to rank plus optimalsupplier, optimalprice,
 *   optimaltaxprice; "vielines|projectId" indexes the purchase lines; "vierefresh|projectId" and
 *   "vieinit|projectId" are the refresh and initialise flags.
 */
public class PdsVieHelper {

    private static final String DETAIL = "src_vie_detailf7";
    private static final String ENTRY = "entryentity";

    public static PdsVieContext getContextInstance() {
        return new PdsVieContext();
    }

    /** The project's vie bill (src_vie whose "project" is projectId), fully loaded; null when there is none. */
    public static DynamicObject getVieBillObj(long projectId) {
        DynamicObject row = QueryServiceHelper.queryOne("src_vie", "id", new QFilter("project", "=", projectId).toArray());
        return row == null ? null : BusinessDataServiceHelper.loadSingle(row.getLong("id"), "src_vie");
    }

    /** The bill's latest turn row for these quote turns (highest vieturns, the later row on a tie); null when none. */
    public static DynamicObject getLastVieTurnsObj(DynamicObject vieBill, String turns) {
        DynamicObject last = null;
        for (DynamicObject row : vieBill.getDynamicObjectCollection("turnsentry")) {
            if (Objects.equals(turns, row.getString("turns")) && (last == null || Comparator.nullsFirst(
                    Comparator.<String>naturalOrder()).compare(row.getString("vieturns"), last.getString("vieturns")) >= 0)) {
                last = row;
            }
        }
        return last;
    }

    /** Fills the entry with the entity's rows matching the filter (ordered by purlistseq): every field but the excluded ones and "id", which becomes "srcentryid"; "ischanged" starts false. */
    public static void loadVieEntryData(PdsVieContext context, IFormView view, String entity, QFilter filter,
            Set<String> excludeFields, String entryKey) {
        DynamicObjectCollection rows = view.getModel().getEntryEntity(entryKey);
        rows.clear();
        for (DynamicObject source : BusinessDataServiceHelper.load(entity, "*", filter.toArray(), "purlistseq")) {
            DynamicObject row = new DynamicObject(entryKey);
            for (String field : DynamicObjectUtil.getDynamicAllProperties(source)) {
                if (!excludeFields.contains(field) && !"id".equals(field)) {
                    row.set(field, source.get(field));
                }
            }
            row.set("srcentryid", source.getPkValue());
            row.set("ischanged", Boolean.FALSE);
            rows.add(row);
        }
        view.updateView(entryKey);
    }

    /** The supplier's earlier quotes in these turns (src_vie_detailf7, fully loaded), keyed by purlist id, newest first (vieturns, then bidcount, then quotedate). */
    public static Map<String, List<DynamicObject>> getSupplierQuoteMap(PdsVieContext context) {
        List<DynamicObject> quotes = new ArrayList<>(Arrays.asList(
                BusinessDataServiceHelper.load(DETAIL, "*", supplierFilter(context).toArray())));
        quotes.sort(Comparator.comparing((DynamicObject q) -> StringUtils.defaultString(q.getString("vieturns")))
                .thenComparing(q -> q.getInt("bidcount"))
                .thenComparing(q -> q.getDate("quotedate"), Comparator.nullsFirst(Comparator.naturalOrder()))
                .reversed());
        Map<String, List<DynamicObject>> map = new HashMap<>(16);
        for (DynamicObject quote : quotes) {
            map.computeIfAbsent(quote.getString("purlist.id"), k -> new ArrayList<>()).add(quote);
        }
        return map;
    }

    /** Model "bidcount" (Integer): how often the supplier has submitted in this turn and vie round. */
    public static void setBidCount(PdsVieContext context) {
        context.getView().getModel().setValue("bidcount", usedBidCount(context));
    }

    /** Label "restofbidcount": the bill's allowed bids ("bidcount") less those used, at least 0; "不限" when the bill sets no limit. */
    public static void setRestofBidCount(PdsVieContext context) {
        int allowed = context.getVieBillObj().getInt("bidcount");
        Label label = context.getView().getControl("restofbidcount");
        label.setText(allowed <= 0 ? "不限" : String.valueOf(Math.max(0, allowed - usedBidCount(context))));
    }

    /** Model "remaintime" (Integer seconds): while bidding, the time left to the round's end (latest turn row's enddate, else opendate plus bidtime minutes); else 0. */
    public static void setRestOfTime(PdsVieContext context) {
        DynamicObject bill = context.getVieBillObj();
        DynamicObject turn = getLastVieTurnsObj(bill, context.getTurns());
        Date end = turn == null ? null : turn.getDate("enddate");
        Date open = bill.getDate("opendate");
        if (end == null && open != null) {
            end = new Date(open.getTime() + bill.getInt("bidtime") * 60000L);
        }
        long rest = 0;
        if (end != null && SrcVieStatusEnums.BIDDING.getValue().equals(context.getBidStatus())) {
            rest = Math.max(0, (end.getTime() - TimeServiceHelper.now().getTime()) / 1000);
        }
        context.getView().getModel().setValue("remaintime", (int) rest);
    }

    /** Model "autorefreshtimes" (Integer): the seconds until the page refreshes itself again. */
    public static void setAutoRefreshTimes(IFormView view, int times) {
        view.getModel().setValue("autorefreshtimes", times);
    }

    /** Titles of the pattern label ("viepattern") and of the region columns ("viefrom", "vieto"). */
    public static Map<String, String> getViePatternTitle(String viePattern, String taxType) {
        String price = "2".equals(taxType) ? "未税单价" : "含税单价";
        String[] titles;
        if ("2".equals(viePattern)) {
            titles = new String[] {"按比率竞价", "比率下限(%)", "比率上限(%)"};
        } else if ("3".equals(viePattern)) {
            titles = new String[] {"按价差竞价", "价差下限", "价差上限"};
        } else {
            titles = new String[] {"按" + price + "竞价", price + "下限", price + "上限"};
        }
        Map<String, String> map = new HashMap<>(4);
        map.put("viepattern", titles[0]);
        map.put("viefrom", titles[1]);
        map.put("vieto", titles[2]);
        return map;
    }

    /** The bill's tax type ("1" tax included, "2" without tax), "1" when blank. */
    public static String getTaxType(DynamicObject vieBill) {
        String taxType = vieBill.getString("taxtype");
        return StringUtils.isBlank(taxType) ? "1" : taxType;
    }

    /** Tendency "1" (only down): a price above its (maximum) limit is a breach; any other: below its (minimum) limit. No limit (0) checks nothing. */
    public static StringBuilder verifyLimitPrice(StringBuilder sb, String taxType, String tendency, DynamicObject row,
            BigDecimal price, BigDecimal limitPrice, int precision) {
        if (limitPrice.signum() <= 0) {
            return sb;
        }
        return appendBreach(sb, taxType, tendency, row, limitPrice, price, precision);
    }

    /** Tendency "1": a price above the earlier/optimal one is a breach; any other: a price below it. */
    public static StringBuilder verifyTendency(StringBuilder sb, String taxType, String tendency, DynamicObject row,
            BigDecimal refPrice, BigDecimal price, int precision) {
        return appendBreach(sb, taxType, tendency, row, refPrice, price, precision);
    }

    /** Context quote data: each supplier's latest record (highest bidcount, then latest quotedate) per purchase line in these turns and vie round. */
    public static void getQuoteDataFromDB(PdsVieContext context) {
        QFilter filter = new QFilter("project", "=", context.getProjectId()).and("turns", "=", context.getTurns())
                .and("vieturns", "=", context.getVieturns());
        Map<String, DynamicObject> latest = new LinkedHashMap<>(16);
        for (DynamicObject quote : QueryServiceHelper.query(DETAIL,
                "id,purlist.id purlist,supplier.id supplier,locprice,loctaxprice,quotedate,bidcount", filter.toArray(),
                "bidcount asc,quotedate asc")) {
            quote.set("rankprice", quote.getBigDecimal(isTaxExcluded(context) ? "locprice" : "loctaxprice"));
            latest.put(quote.getString("purlist") + "|" + quote.getString("supplier"), quote);
        }
        context.setQuoteData(new ArrayList<>(latest.values()));
    }

    /** Context quote data from the cache: every supplier's ranking price on the hall's and the indexed purchase lines, with its last quote. */
    public static void getQuoteDataFromRedis(PdsVieContext context) {
        Set<String> lines = new LinkedHashSet<>();
        for (DynamicObject row : context.getView().getModel().getEntryEntity(ENTRY)) {
            lines.add(row.getString("purlist.id"));
        }
        lines.addAll(getAll("vielines|" + context.getProjectId()).keySet());
        List<DynamicObject> data = new ArrayList<>();
        for (String line : lines) {
            String lineKey = context.getProjectId() + "|" + line;
            for (Map.Entry<String, String> price : getAll(lineKey).entrySet()) {
                String quoteKey = lineKey + "|" + price.getKey();
                DynamicObject quote = new DynamicObject(DETAIL);
                quote.set("purlist", line);
                quote.set("supplier", NumberUtils.toLong(price.getKey()));
                quote.set("rankprice", new BigDecimal(price.getValue()));
                quote.set("locprice", decimal(getCache().get(quoteKey + "|locprice")));
                quote.set("loctaxprice", decimal(getCache().get(quoteKey + "|loctaxprice")));
                Object quoteDate = getCache().get(quoteKey + "|quotedate");
                quote.set("quotedate", quoteDate == null ? null : SerializationUtils.fromJsonString((String) quoteDate, Date.class));
                data.add(quote);
            }
        }
        context.setQuoteData(data);
    }

    /** Context quote rank from the quote data. */
    public static void rankQuoteData(PdsVieContext context) {
        context.setQuoteRank(rank(context));
    }

    /** As rankQuoteData, and writes each line's ranks and optimal quote to the cache; then clears the refresh flag. */
    public static void rankQuoteDataRedis(PdsVieContext context) {
        Map<String, Map<String, Object>> ranks = rank(context);
        context.setQuoteRank(ranks);
        Map<String, Map<String, String>> lines = new HashMap<>(16);
        for (Map.Entry<String, Map<String, Object>> entry : ranks.entrySet()) {
            int cut = entry.getKey().lastIndexOf('|');
            DynamicObject optimal = (DynamicObject) entry.getValue().get("optimalquote");
            Map<String, String> line = lines.computeIfAbsent(entry.getKey().substring(0, cut), k -> new HashMap<>(8));
            line.put(entry.getKey().substring(cut + 1), String.valueOf(entry.getValue().get("rank")));
            line.put("optimalsupplier", optimal.getString("supplier"));
            line.put("optimalprice", optimal.getBigDecimal("locprice").toPlainString());
            line.put("optimaltaxprice", optimal.getBigDecimal("loctaxprice").toPlainString());
        }
        lines.forEach((line, map) -> getCache().put(context.getProjectId() + "|" + line + "|rank", map));
        allowRefreshRedisCache(context, "0");
    }

    /** Writes the quote data to the cache as TndQuoteCommitToRedis does, then sets the refresh flag. */
    public static void updateRedis(PdsVieContext context) {
        DynamicObject bill = context.getVieBillObj();
        for (DynamicObject quote : context.getQuoteData()) {
            String lineKey = context.getProjectId() + "|" + quote.getString("purlist");
            String supplierId = quote.getString("supplier");
            // later quotes rank lower on equal prices, as in TndQuoteCommitToRedis
            Date open = bill.getDate("opendate");
            Date quoteDate = quote.getDate("quotedate");
            BigDecimal offset = open == null || quoteDate == null ? BigDecimal.ZERO
                    : BigDecimal.valueOf(quoteDate.getTime() - open.getTime()).movePointLeft(18);
            BigDecimal price = quote.getBigDecimal("rankprice");
            Map<String, String> prices = getAll(lineKey);
            prices.put(supplierId, ("A".equals(bill.getString("vietype")) ? price.add(offset) : price.subtract(offset)).toString());
            getCache().put(lineKey, prices);
            getLastQuoteToCache(lineKey + "|" + supplierId, quote, Boolean.TRUE);
        }
        allowRefreshRedisCache(context, "1");
    }

    /**
     * The row's last quote as cache entries "key|locprice", "key|loctaxprice", "key|quotedate" (JSON), key being
     * "projectId|purlistId|supplierId"; with store true they are also put in the cache and the line is indexed.
     */
    public static Map<String, String> getLastQuoteToCache(String key, DynamicObject row, Boolean store) {
        Map<String, String> map = new HashMap<>(4);
        map.put(key + "|locprice", row.getBigDecimal("locprice").toPlainString());
        map.put(key + "|loctaxprice", row.getBigDecimal("loctaxprice").toPlainString());
        if (row.getDate("quotedate") != null) {
            map.put(key + "|quotedate", SerializationUtils.toJsonString(row.getDate("quotedate")));
        }
        if (Boolean.TRUE.equals(store)) {
            for (Map.Entry<String, String> entry : map.entrySet()) {
                getCache().put(entry.getKey(), entry.getValue());
            }
            String[] parts = key.split("\\|");
            Map<String, String> index = getAll("vielines|" + parts[0]);
            index.put(parts[1], "1");
            getCache().put("vielines|" + parts[0], index);
        }
        return map;
    }

    /** Key under which TndQuoteCommitToRedis keeps the supplier's last quotes of the project. */
    public static String getLastQuoteCacheKey(PdsVieContext context) {
        return "lastquote|" + context.getProjectId() + "|" + context.getSupplierId();
    }

    /** Sets rank, optimalprice, optimaltaxprice and optimalsupplier of the row from the cached ranks; key is "projectId|purlistId|supplierId". */
    public static void setOptimalFromCache(PdsVieContext context, AbstractFormDataModel model, String key, int row) {
        int cut = key.lastIndexOf('|');
        Map<String, String> ranks = getAll(key.substring(0, cut) + "|rank");
        if (ranks.isEmpty()) {
            return;
        }
        String rank = ranks.get(key.substring(cut + 1));
        if (rank != null) {
            model.setValue("rank", Integer.valueOf(rank), row);
        }
        model.setValue("optimalprice", decimal(ranks.get("optimalprice")), row);
        model.setValue("optimaltaxprice", decimal(ranks.get("optimaltaxprice")), row);
        model.setValue("optimalsupplier", NumberUtils.toLong(ranks.get("optimalsupplier")), row);
    }

    /** True once a commit (or a fill from the database) has changed the cached quotes since they were last ranked. */
    public static boolean isRefreshRedisCache(PdsVieContext context) {
        return "1".equals(getCache().get("vierefresh|" + context.getProjectId()));
    }

    public static void allowRefreshRedisCache(PdsVieContext context, String flag) {
        getCache().put("vierefresh|" + context.getProjectId(), flag);
    }

    /** True while the project's cache has not been filled (flag not "0") and the hall has entry rows. */
    public static boolean isInitializeRedisCache(PdsVieContext context) {
        return !"0".equals(getCache().get("vieinit|" + context.getProjectId()))
                && !context.getView().getModel().getEntryEntity(ENTRY).isEmpty();
    }

    public static void allowInitializeRedisCache(PdsVieContext context, String flag) {
        getCache().put("vieinit|" + context.getProjectId(), flag);
    }

    /** The hall's parameters (projectid, billid, supplierid, suppliername, turns) of a submitted competing quote bill; null for any other bill. */
    public static Map<String, Object> getQuoteBillMap(long billId) {
        QFilter filter = new QFilter("id", "=", billId).and("iscompete", "=", "1")
                .and("billstatus", "=", BillStatusEnum.SUBMIT.getVal());
        DynamicObject bill = QueryServiceHelper.queryOne("tnd_quotebill",
                "id,project.id projectid,supplier.id supplierid,supplier.name suppliername,turns", filter.toArray());
        if (bill == null) {
            return null;
        }
        Map<String, Object> map = new HashMap<>(8);
        map.put("projectid", bill.getLong("projectid"));
        map.put("billid", billId);
        map.put("supplierid", bill.getLong("supplierid"));
        map.put("suppliername", bill.getString("suppliername"));
        map.put("turns", bill.getString("turns"));
        return map;
    }

    // Per purchase line, best first: lowest ranking price for vie type "A" (reverse auction), else highest; earlier quote first on a tie.
    private static Map<String, Map<String, Object>> rank(PdsVieContext context) {
        Comparator<DynamicObject> byPrice = Comparator.comparing((DynamicObject q) -> q.getBigDecimal("rankprice"));
        if (!"A".equals(context.getVieBillObj().getString("vietype"))) {
            byPrice = byPrice.reversed();
        }
        Comparator<DynamicObject> order = byPrice.thenComparing(q -> q.getDate("quotedate"),
                Comparator.nullsLast(Comparator.naturalOrder()));
        Map<String, List<DynamicObject>> lines = new LinkedHashMap<>(16);
        for (DynamicObject quote : context.getQuoteData()) {
            lines.computeIfAbsent(quote.getString("purlist"), k -> new ArrayList<>()).add(quote);
        }
        Map<String, Map<String, Object>> ranks = new HashMap<>(16);
        for (List<DynamicObject> quotes : lines.values()) {
            quotes.sort(order);
            for (int i = 0; i < quotes.size(); i++) {
                Map<String, Object> rank = new HashMap<>(4);
                rank.put("rank", i + 1);
                rank.put("optimalquote", quotes.get(0));
                ranks.put(quotes.get(i).getString("purlist") + "|" + quotes.get(i).getString("supplier"), rank);
            }
        }
        return ranks;
    }

    private static StringBuilder appendBreach(StringBuilder sb, String taxType, String tendency, DynamicObject row,
            BigDecimal refPrice, BigDecimal price, int precision) {
        BigDecimal ref = refPrice.setScale(precision, RoundingMode.HALF_UP);
        BigDecimal own = price.setScale(precision, RoundingMode.HALF_UP);
        boolean down = "1".equals(tendency);
        if (down ? own.compareTo(ref) > 0 : own.compareTo(ref) < 0) {
            sb.append(row.getString("materialnane")).append(' ').append("2".equals(taxType) ? "未税单价" : "含税单价")
                    .append(' ').append(own.toPlainString()).append(down ? " > " : " < ").append(ref.toPlainString())
                    .append(";\n");
        }
        return sb;
    }

    // How often the supplier has submitted in these turns and vie round: the highest bidcount of its records.
    private static int usedBidCount(PdsVieContext context) {
        int count = 0;
        QFilter filter = supplierFilter(context).and("vieturns", "=", context.getVieturns());
        for (DynamicObject quote : QueryServiceHelper.query(DETAIL, "bidcount", filter.toArray())) {
            count = Math.max(count, quote.getInt("bidcount"));
        }
        return count;
    }

    private static QFilter supplierFilter(PdsVieContext context) {
        return new QFilter("project", "=", context.getProjectId()).and("supplier", "=", context.getSupplierId())
                .and("turns", "=", context.getTurns());
    }

    private static boolean isTaxExcluded(PdsVieContext context) {
        return "2".equals(context.getVieBillObj().getString("taxtype"));
    }

    private static BigDecimal decimal(Object value) {
        return value == null ? BigDecimal.ZERO : new BigDecimal(value.toString());
    }

    // A cached map as a modifiable copy, empty when absent.
    private static Map<String, String> getAll(String key) {
        Map<String, String> map = getCache().getAll(key);
        return map == null ? new HashMap<>(8) : new HashMap<>(map);
    }

    private static DistributeSessionlessCache getCache() {
        return CacheFactory.getCommonCacheFactory().getDistributeSessionlessCache(RequestContext.get().getTenantId() + "_src");
    }
}
