/*
 * Static init step that loads the supplier's material rows for the current round into entryentity.
 * It builds a QFilter on project, supplier and round, and restricts it further when bidding is
 * scoped to authorised materials or when some bid packages were discarded for this supplier. It
 * keeps only purchase-list rows of billtype "2". PdsVieHelper then loads the rows from
 * src_purlistf7 and skips the fields that setExcFields returns.
 */
package kd.scm.tnd.common.vie;

import java.util.HashSet;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.logging.BizLog;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.scm.pds.common.vie.PdsVieContext;
import kd.scm.pds.common.vie.PdsVieHelper;

/**
 * 初始化物料清单分录
 *
 */
public class TndVieInitPurlist implements ITndVieInitStatic {

    private static final long serialVersionUID = 1L;

    @Override
    public void process(PdsVieContext context) {
        // 分录物料过滤条件
        QFilter qfilter = new QFilter("project", "=", context.getProjectId());
        qfilter.and("supplier", "=", context.getSupplierId());
        // Rounds are compared using the context's turns string.
        qfilter.and("turns","=",context.getTurns());

        // 范围公开，根据有授权的报价单准入物料进行过滤
        if (context.getVieBillObj().getBoolean("isviepublish")) {
            // 查询供应商报价单
            DynamicObjectCollection billRows = QueryServiceHelper.query("tnd_quotebill", "id",qfilter.toArray());
            // These are the ids of this supplier's quote bills in this round; they become the
            // parent ids for the admission-list lookup.
            Set<String> parentIds = billRows.stream().map(e -> e.getString("id")).collect(Collectors.toSet());
            // 供应商准入清单
            QFilter compFilter = new QFilter("parentid", "in", parentIds);
            DynamicObjectCollection  rows= QueryServiceHelper.query("src_purlistcomptpl", "id", compFilter.toArray());
            // The ids of the admission records.
            Set<Long> billIds = rows.stream().map(e -> e.getLong("id")).collect(Collectors.toSet());

            // Restricts the rows to those whose billid is one of the admitted records.
            qfilter.and("billid", "in",billIds);
        }

        // 参与标段
        if (Objects.equals("2",context.getVieBillObj().getString("managetype"))){

            //查询开标登记中，被淘汰的标段
            QFilter supFilter = new QFilter("billid", "=", context.getProjectId());
            supFilter.and("supplier", "=", context.getSupplierId());
            supFilter.and("isdiscard", "=", true);
            // The query finds packages that bid opening marked discarded for this supplier on this
            // project.
            DynamicObjectCollection cols = QueryServiceHelper.query("src_bidopensupplier", "package", supFilter.toArray());
            Set<Long> packageIds = cols.stream().map(e -> e.getLong("package")).collect(Collectors.toSet());

            // The package filter is added only when at least one package was discarded, so
            // suppliers with none keep every package.
            if (!CollectionUtils.isEmpty(packageIds)){
                //过滤掉不参与的标段
                qfilter.and("package","not in",packageIds);
            }

        }

        // 只查询采购清单
        qfilter.and("billtype", "=", "2");
        BizLog.log("###TndVieInitPurlist builderFilter:" + qfilter.toString());

        // The excluded fields stay unset during loading; the rank, optimal, last-quote and
        // local-currency values in that set are filled by other steps such as TndVieInitLastQuote.
        PdsVieHelper.loadVieEntryData(context, context.getView(), "src_purlistf7", qfilter,// 数据过滤条件
            setExcFields(), // 排除赋值字段
            "entryentity"); // 加载分录编码
    }

    /**
     * 定义竞技不赋值字段
     *
     * @return
     */
    protected Set<String> setExcFields() {
        // A new set is built on each call, so a subclass can override the method to add or drop
        // excluded fields.
        Set<String> excFields = new HashSet<>(16);
        excFields.add("rank");
        excFields.add("optimalprice");
        excFields.add("optimaltaxprice");
        excFields.add("optimalsupplier");

        excFields.add("lastvieratio");
        excFields.add("lastviediffer");
        excFields.add("lastprice");
        excFields.add("lasttaxprice");
        excFields.add("lasttaxitem");
        excFields.add("lastcurrency");

        excFields.add("locprice");
        excFields.add("loctaxprice");
        excFields.add("locamount");
        excFields.add("loctaxamount");
        excFields.add("note");
        excFields.add("isdiscarded");
        excFields.add("quotedate");

        return excFields;
    }

}
