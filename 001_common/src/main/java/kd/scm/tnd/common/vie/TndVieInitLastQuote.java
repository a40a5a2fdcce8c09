/*
 * Static init step that sets the bid count, then copies the supplier's earlier quote into each
 * material row of the entry grid. Each row is matched by its purchase-list id against the helper's
 * quote map. Both the "last" field and the editable field receive the old value, so the supplier
 * starts from the previous offer. Writes are wrapped in beginInit and endInit and followed by a
 * single grid refresh.
 */
package kd.scm.tnd.common.vie;

import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.datamodel.AbstractFormDataModel;
import kd.scm.pds.common.vie.PdsVieContext;
import kd.scm.pds.common.vie.PdsVieHelper;

/**
 * 初始化报价数据
 *
 */
public class TndVieInitLastQuote implements ITndVieInitStatic {

	@Override
	public void process(PdsVieContext context) {
		// The bid count is set before the quotes are loaded.
		PdsVieHelper.setBidCount(context);
		setLastQuote(context);
	}

	/**
	 * 设置报价信息
	 *
	 * @param context
	 */
	protected void setLastQuote(PdsVieContext context) {
		// 1.获取物料清单分录
		DynamicObjectCollection rows = context.getView().getModel()
				.getEntryEntity("entryentity");
		// An empty grid leaves nothing to match, so no model update or view refresh occurs.
		if (rows == null || rows.size() == 0) {
			return;
		}
		// 2.将供应商之前报价的信息装载到分录，当期竞标次数会覆盖上期的报价信息
		Map<String, List<DynamicObject>> quoteMap = PdsVieHelper.getSupplierQuoteMap(context);
		// A supplier with no earlier quotes keeps the grid as loaded.
		if (quoteMap == null || quoteMap.size() == 0) {
			return;
		}
		// The index counts every row, matched or not, so it stays aligned with the grid row
		// positions passed to setValue.
		int index = 0;
		// Writes made between beginInit and endInit are meant as initial loading, not user edits,
		// so they should not trigger per-field change handling.
		context.getView().getModel().beginInit();
		for (DynamicObject row : rows) {
			// Rows are keyed by the string form of purlist.id, which must match the helper's map
			// keys exactly.
			String key = row.getString("purlist.id");
			List<DynamicObject> quoteObjs = quoteMap.get(key);
			if (quoteObjs != null) {
				// Only the first quote in each list is used; later entries for the same material
				// are ignored.
				setEntryValue((AbstractFormDataModel) context.getView().getModel(), quoteObjs.get(0),
						index);
			}
			index++;
		}
		context.getView().getModel().endInit();
		// One grid refresh after all writes instead of one per cell.
		context.getView().updateView("entryentity");
	}

	/**
	 * 将供应商之前报价的信息装载到分录，当期竞标次数会覆盖上期的报价信息
	 *
	 * @param model
	 * @param quoteObj
	 * @param index
	 */
	protected void setEntryValue(AbstractFormDataModel model, DynamicObject quoteObj, int index) {
		// Ratio, differ, currency, price, tax price and tax item are each written twice: to the
		// last* field for reference and to the editable field. Amounts, local-currency values and
		// exchange data are written once.
		model.setValue("lastvieratio", quoteObj.get("vieratio"), index);
		model.setValue("vieratio", quoteObj.get("vieratio"), index);
		model.setValue("lastviediffer", quoteObj.get("viediffer"), index);
		model.setValue("viediffer", quoteObj.get("viediffer"), index);
		// 上次币别
		model.setValue("lastcurrency", quoteObj.get("currency"), index);
		model.setValue("currency", quoteObj.get("currency"), index);

		// 报价单价
		model.setValue("lastprice", quoteObj.get("price"), index);
		model.setValue("price", quoteObj.get("price"), index);
		// 含税单价
		model.setValue("lasttaxprice", quoteObj.get("taxprice"), index);
		model.setValue("taxprice", quoteObj.get("taxprice"), index);
		// 税额
		model.setValue("lasttaxitem", quoteObj.get("taxitem"), index);
		model.setValue("taxitem", quoteObj.get("taxitem"), index);
		model.setValue("taxrate", quoteObj.get("taxrate"), index);
		// 报价金额
		model.setValue("amount", quoteObj.get("amount"), index);
		// 含税金额
		model.setValue("taxamount", quoteObj.get("taxamount"), index);

		// 报价单价（本位币）
		model.setValue("locprice", quoteObj.get("locprice"), index);
		// 含税单价（本位币）
		model.setValue("loctaxprice", quoteObj.get("loctaxprice"), index);
		// 报价金额（本位币）
		model.setValue("locamount", quoteObj.get("locamount"), index);
		// 含税金额（本位币）
		model.setValue("loctaxamount", quoteObj.get("loctaxamount"), index);
		// 报价本位币
		model.setValue("loccurr", quoteObj.get("loccurr"), index);
		// 汇率表
		model.setValue("exratetable_id", quoteObj.get("exratetable"), index);
		// 汇率日期
		model.setValue("exratedate", quoteObj.get("exratedate"), index);
		// 汇率
		model.setValue("exrate", quoteObj.get("exrate"), index);
		// 报价单号
		model.setValue("quotation", quoteObj.get("quotation"), index);
		// 报价日期
		model.setValue("quotedate", quoteObj.get("quotedate"), index);
	}

}
