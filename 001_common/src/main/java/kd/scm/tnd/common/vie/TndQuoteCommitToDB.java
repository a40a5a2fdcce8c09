/*
 * Saves a supplier's changed quote rows from the form as new src_vie_detailf7 records. handleData
 * returns the object itself. commitData walks the entry rows and turns each row flagged ischanged
 * into a record through createQuoteEntry. It then moves that row's current prices into last-turn
 * fields with setLastTurnsInfo. All records are saved in one batch; on a non-empty result the
 * form's bidcount rises by one. When the context's tech scheme is "1", the context also gets the
 * outcome flag and a message listing the saved rows.
 */
package kd.scm.tnd.common.vie;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.AbstractFormDataModel;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.logging.BizLog;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.scm.common.util.DynamicObjectUtil;
import kd.scm.common.util.SrmCommonUtil;
import kd.scm.pds.common.enums.ProjectStatusEnums;
import kd.scm.pds.common.vie.IPdsQuoteCommit;
import kd.scm.pds.common.vie.PdsVieContext;

/**
 * 
 * 电子竞价提交报价单据数据
 *
 */
public class TndQuoteCommitToDB implements ITndQuoteCommitToDB {

	/**
	 * Does no preparation and returns itself, so the caller can go straight on to commitData.
	 */
	@Override
	public IPdsQuoteCommit handleData(PdsVieContext context) {
		return this;
	}

	/**
	 * 提交报价数据
	 */
	@Override
	public void commitData(PdsVieContext context) {
		DynamicObjectCollection purlistObjs = context.getView().getModel()
				.getEntryEntity("entryentity");
		// 校验
		if (purlistObjs == null || purlistObjs.size() == 0) {
			// With no rows nothing is saved, and the context's flag and message are left
			// unchanged.
			return;
		}

		List<DynamicObject> quoteObjs = new ArrayList<>(8);
		// 获得报价信息字段
		List<String> properties = DynamicObjectUtil
				.getDynamicAllProperties(BusinessDataServiceHelper.newDynamicObject("src_vie_detailf7"));
		// Only property names of the target entity are copied, minus the names in this exclusion
		// set.
		Set<String> excFields = setExcFields();

		// Read once, so every record of this commit gets the same count: a form value of 3 stamps
		// 4 on each record, and the form is then set to 4.
		int bidcount = (int) context.getView().getModel().getValue("bidcount");

		// The index runs alongside the loop because ischanged is read, and last-turn values are
		// written, through the model by row position.
		int index = 0;
		IDataModel model = context.getView().getModel();

		StringBuilder indexSb = new StringBuilder();
		// Changed rows are recorded by one-based number, each followed by a comma: changed rows 0
		// and 2 give "1,3,".
		for (DynamicObject purlistObj : purlistObjs) {

			// 该行是否修改过
			boolean ischanged = (boolean) model.getValue("ischanged", index);

			// 修改过才入库
			if (ischanged) {
				// 新增数据
				createQuoteEntry(context, quoteObjs, purlistObj, properties, excFields, bidcount + 1);

				// 设置分录上一轮的价格信息
				setLastTurnsInfo((AbstractFormDataModel) model, purlistObj, index);

				// 记录修改过的行号
				indexSb.append(index + 1).append(',');
			}

			index++;
		}

		// 报价轮数数据保存
		Object[] result = SaveServiceHelper.save(quoteObjs.toArray(new DynamicObject[0]));
		// The message drops the last comma, so "1,3," becomes "1,3". When there is no comma, the
		// string is kept whole.
		if (result.length > 0) {
			// 拼接修改过的行号，去掉末尾逗号
			String indexStr = indexSb.toString().substring(0,
					indexSb.toString().lastIndexOf(',') <= 0 ? indexSb.toString().length()
							: indexSb.toString().lastIndexOf(','));
			// Raised once per successful batch, however many rows the batch held.
			context.getView().getModel().setValue("bidcount", bidcount + 1);

			// Only tech scheme "1" sets the flag and message; other schemes leave both as they
			// were.
			if ("1".equals(context.getVieTechScheme())) {
				context.setCommitOK(true);

				context.setMessage(
						String.format(ResManager.loadKDString("您的报价数据提交成功，提交记录数(%1$s)，行：%2$s", "TndQuoteCommitToDB_3",
								"scm-tnd-common", new Object[0]), result.length, indexStr));
			}
		} else {
			if ("1".equals(context.getVieTechScheme())) {
				context.setCommitOK(false);

				context.setMessage(
						ResManager.loadKDString("您的报价数据未提交成功，请重新提交", "TndQuoteCommitToDB_1",
								"scm-tnd-common", new Object[0]));
			}
		}
	}

	/**
	 * 记录提交报价数据
	 * 
	 * @param context    上下文
	 * @param quoteObjs  报价集合
	 * @param purlistObj 分录行数据
	 * @param properties 报价信息字段
	 * @param excFields  不复制的字段
	 * @param bidcount   报价次数
	 */
	protected void createQuoteEntry(PdsVieContext context, List<DynamicObject> quoteObjs, DynamicObject purlistObj,
			List<String> properties, Set<String> excFields, int bidcount) {
		// Builds one record from a row. A copied value that is a referenced object is stored by
		// its primary key, and other values are stored as they are. An exception on one property
		// is logged and leaves that property unset, while the rest are still copied.
		DynamicObject quoteObj = BusinessDataServiceHelper.newDynamicObject("src_vie_detailf7");

		for (String pro : properties) {
			if (!excFields.contains(pro)) {
				try {
					if (purlistObj.get(pro) instanceof DynamicObject) {
						quoteObj.set(pro, purlistObj.getDynamicObject(pro).getPkValue());
					} else {
						quoteObj.set(pro, purlistObj.get(pro));
					}
				} catch (Exception e) {
					BizLog.log(e.getMessage());
				}
			}
		}

		// Set after the copy so these values win. loccurr, turns, vieturns, bidcount and
		// suppliertype are excluded from the copy and come only from here, while project and
		// entrystatus overwrite any copied value.
		quoteObj.set("project", context.getProjectId());
		quoteObj.set("loccurr", SrmCommonUtil.getPkValue(context.getVieBillObj().getDynamicObject("currency")));
		quoteObj.set("turns", context.getTurns());
		quoteObj.set("vieturns", context.getVieturns());
		quoteObj.set("bidcount", bidcount);
		quoteObj.set("suppliertype", "bd_supplier");
		quoteObj.set("entrystatus", ProjectStatusEnums.QUOTED.getValue());

		quoteObjs.add(quoteObj);
	}

	/**
	 * 不从分录复制的字段
	 * 
	 * @return 字段集合
	 */
	protected Set<String> setExcFields() {
		// Returns a new set on each call, and as a protected method it lets a subclass change
		// which fields are skipped.
		Set<String> excFields = new HashSet<>(8);
		excFields.add("billid");
		excFields.add("entryid");
		excFields.add("suppliertype");
		excFields.add("loccurr");
		excFields.add("turns");
		excFields.add("vieturns");
		excFields.add("bidcount");
		excFields.add("ischanged");

		return excFields;
	}

	/**
	 * 设置分录上一轮的价格信息
	 * 
	 * @param model
	 * @param purlistObj
	 * @param index
	 */
	protected void setLastTurnsInfo(AbstractFormDataModel model, DynamicObject purlistObj, int index) {
		// Clearing ischanged makes the next commit skip this row until it is edited again. The
		// current ratio, difference, prices, tax item and currency become the row's last-turn
		// values, with references stored by primary key.
		model.setValue("ischanged", false, index);
		model.setValue("lastvieratio", purlistObj.getBigDecimal("vieratio"), index);
		model.setValue("lastviediffer", purlistObj.getBigDecimal("viediffer"), index);
		model.setValue("lastprice", purlistObj.getBigDecimal("price"), index);
		model.setValue("lasttaxprice", purlistObj.getBigDecimal("taxprice"), index);
		model.setValue("lasttaxitem",
				SrmCommonUtil.getPkValue(purlistObj.getDynamicObject("taxitem")), index);
		model.setValue("lastcurrency",
				SrmCommonUtil.getPkValue(purlistObj.getDynamicObject("currency")), index);
	}
}
