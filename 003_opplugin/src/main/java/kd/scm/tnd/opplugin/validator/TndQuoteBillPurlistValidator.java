/*
 * Checks, on submit, that every template component of a quote bill holds rows, and refills the
 * empty ones. validate collects the components whose row list is empty and fails when there is at
 * least one. reCreateCompData then copies rows into them. For a first round it copies from the
 * project's purchase list components, filtered to the items or packages the quote supplier may bid
 * on. For later rounds it copies from the negotiation bill of the same turns, filtered to the
 * supplier's own rows. Each refilled component is saved straight away through SaveServiceHelper.
 */
package kd.scm.tnd.opplugin.validator;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Objects;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.utils.OrmUtils;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.scm.pds.common.enums.QuoteTurnsEnums;
import kd.scm.pds.common.util.TemplateUtil;
import kd.scm.pds.common.validator.ISrcValidator;
import kd.scm.pds.common.validator.SrcValidatorData;

/**
 * 操作提交阶段校验组件包含物料清单引用组件
 */
public class TndQuoteBillPurlistValidator implements ISrcValidator {

	@Override
	public void validate(SrcValidatorData validatorData) {
		validatorData.setSucced(true);
		DynamicObject billObj = validatorData.getBillObj();
		// 空组件
		Map<String, DynamicObject> emptyCompMap = new HashMap<String, DynamicObject>(4);

		List<String> compKeyList = TemplateUtil.getCompKeyListByTplEntry(billObj);
		for (String compKey : compKeyList) {
			DynamicObject compDataObj = TemplateUtil.getCompData(billObj, compKey);
			if (isEmpty(compDataObj, compKey)) {
				// Only the first empty component flips the result; later ones are just added to
				// the map.
				if (emptyCompMap.size() == 0) {
					validatorData.setSucced(false);
				}
				emptyCompMap.put(compKey, compDataObj);
			}
		}
		// The empty components are refilled even though the result stays failed for this run.
		if (emptyCompMap.size() > 0) {
			reCreateCompData(billObj, emptyCompMap);
		}
	}

	/**
	 * 重新生成组件数据
	 * 
	 * @param billObj
	 */
	private void reCreateCompData(DynamicObject billObj, Map<String, DynamicObject> emptyCompMap) {

		// Blank turns are treated like the first round (NEGOTIATE00), and any other turns value
		// refills from the negotiation bill.
		String turns = billObj.getString("turns");

		// 判断是否为首轮报价（非议价轮次）
		if (QuoteTurnsEnums.NEGOTIATE00.getValue().equals(turns) || "".equals(turns)) {

			DynamicObject project = billObj.getDynamicObject("project");
			String manageType = project.getString("managetype");

			// The purchase list is loaded with the project's id as its own id, so project and
			// purchase list share a primary key here.
			DynamicObject purlistObj = getPurlistObj(project.getLong("id"));
			boolean isItemSupplier = false;

			// 获取组装询单数据{组件Key为key的组件数据}。
			Map<String, DynamicObject> compKey_objMap = getBillCompGroupData(purlistObj);

			// Manage types 1 and 2 take the item-supplier switch from the purchase list, and every
			// other type filters by item. For example, type 2 with isitemsupplier false filters by
			// invited packages.
			if ("1".equals(manageType) || "2".equals(manageType)) {

				// 获取是否按项供应商 当前采购清单数据
				isItemSupplier = purlistObj.getBoolean("isitemsupplier");
			} else {

				// 按项供应商
				isItemSupplier = true;
			}

			Map<String, Object> pkgOrPurListIdMap = null;
			if (isItemSupplier) {

				pkgOrPurListIdMap = getPurlistIdMapByItemSup(billObj);

			} else {

				pkgOrPurListIdMap = getPackageIdMapByInviteSup(billObj);
			}

			// 生成组件数据
			for (Entry<String, DynamicObject> emptyCompMapEntry : emptyCompMap.entrySet()) {
				// Each empty component is refilled separately, using the same supplier filter map
				// and the same source components.
				createCompData(billObj, emptyCompMapEntry.getValue(), pkgOrPurListIdMap, compKey_objMap, isItemSupplier);
			}
		} else {
			// 获取议价单
			DynamicObject negObj = getNegBillObj(billObj);

			// Without a negotiation bill for these turns, the empty components stay empty.
			if (null == negObj) {
				return;
			}

			// 获取组装询单数据{组件Key为key的组件数据}。

			Map<String, DynamicObject> compKey_objMap = getBillCompGroupData(negObj);

			// 生成组件数据
			for (Entry<String, DynamicObject> emptyCompMapEntry : emptyCompMap.entrySet()) {
				createCompData(billObj, emptyCompMapEntry.getValue(), compKey_objMap);
			}
		}
	}

	/**
	 * 根据邀请供应商，返回包与供应商对应关系
	 * 
	 * @param billObj
	 * @return
	 */
	private Map<String, Object> getPackageIdMapByInviteSup(DynamicObject billObj) {
		// Keys are the package ids as strings, the same form createCompData uses to look them up.
		Map<String, Object> packageIdMap = new HashMap<String, Object>(8);
		DynamicObject project = billObj.getDynamicObject("project");
		DynamicObject compObj = TemplateUtil.getCompData(project, "src_supplier_invite");
		if (null == compObj) {
			return packageIdMap;
		}

		DynamicObject quoSupplier = billObj.getDynamicObject("supplier");

		DynamicObjectCollection cols = compObj.getDynamicObjectCollection("entrysupplier");
		for (DynamicObject col : cols) {

			DynamicObject supplier = col.getDynamicObject("supplier");
			// Only rows marked invited, for this quote's supplier and tied to a package, add an
			// entry.
			if (!col.getBoolean("isinvite") || null == supplier ||
					!Objects.equals(supplier.getPkValue(), quoSupplier.getPkValue())) {
				continue;
			}

			DynamicObject packageObj = col.getDynamicObject("package");
			if (null == packageObj) {
				continue;
			}
			Object packageId = packageObj.getPkValue();
			packageIdMap.put(String.valueOf(packageId), packageId);
		}
		return packageIdMap;
	}

	/**
	 * 根据按项供应商，返回清单与供应商对应关系
	 * 
	 * @param billObj
	 * @return
	 */
	private Map<String, Object> getPurlistIdMapByItemSup(DynamicObject billObj) {
		Map<String, Object> purlistIdMap = new HashMap<String, Object>(8);
		DynamicObject project = billObj.getDynamicObject("project");
		DynamicObject compObj = TemplateUtil.getCompData(project, "src_itemsupplier");
		if (null == compObj) {
			return purlistIdMap;
		}

		DynamicObject quoSupplier = billObj.getDynamicObject("supplier");

		DynamicObjectCollection cols = compObj.getDynamicObjectCollection("entryentity");
		for (DynamicObject col : cols) {
			// Each item-supplier row holds a multi-select supplier list, read through fbasedataid.
			DynamicObjectCollection supplierCols = col.getDynamicObjectCollection("supplier");
			if (null == supplierCols) {
				continue;
			}

			DynamicObject purlistObj = col.getDynamicObject("purlist");
			for (DynamicObject supplierCol : supplierCols) {

				Object supObj = supplierCol.get("fbasedataid");
				if (!(supObj instanceof DynamicObject)) {
					continue;
				}

				Object supId = ((DynamicObject) supObj).getPkValue();
				if (Objects.equals(supId, quoSupplier.getPkValue())) {
					purlistIdMap.put(purlistObj.getPkValue().toString(), purlistObj.getPkValue());
					// One match is enough to allow this purchase list item, so the rest of the
					// row's suppliers are skipped.
					break;
				}
			}
		}

		return purlistIdMap;
	}

	/**
	 * 返回采购清单
	 * 
	 * @param projectId
	 * @return
	 */
	private DynamicObject getPurlistObj(long projectId) {
		QFilter filter = new QFilter("id", "=", projectId);
		return BusinessDataServiceHelper.loadSingle("src_purlist",
				"id,template,ismustapply,managetype,isitemsupplier,stopbiddate,tplentry.tmp_template,"
						+ "tplentry.tmp_component,tplentry.tmp_bizobject",
				filter.toArray());
	}

	/**
	 * 返回询单数据
	 * 
	 * @param obj
	 * @return
	 */
	private Map<String, DynamicObject> getBillCompGroupData(DynamicObject obj) {
		// Maps each template component key to its data, skipping keys whose data is null.
		Map<String, DynamicObject> compKey_objMap = new HashMap<String, DynamicObject>(4);
		List<String> compKeyList = TemplateUtil.getCompKeyListByTplEntry(obj);
		for (String compKey : compKeyList) {
			// 获取组件单据数据
			DynamicObject compObj = TemplateUtil.getCompData(obj, compKey);
			if (null == compObj) {
				continue;
			}
			compKey_objMap.put(compKey, compObj);
		}
		return compKey_objMap;
	}

	/**
	 * 创建组件数据
	 * 
	 * @param billObj
	 * @param compObj
	 */
	private void createCompData(DynamicObject billObj, DynamicObject compObj, Map<String, Object> pkgOrPurListIdMap,
			Map<String, DynamicObject> compKey_objMap, boolean isItemSupplier) {
		// Rebuilds the rows of one empty component from the source component of the same key. Each
		// copied row is stamped with the quote's supplier and tax data.
		DynamicObject project = billObj.getDynamicObject("project");
		String manageType = project.getString("managetype");

		String supType = billObj.getString("suppliertype");

		long supplierId = billObj.getLong("supplier.id");

		// The supplier record is loaded using the bill's suppliertype as its entity name, and its
		// taxrate is applied to every copied row.
		DynamicObject supplier = BusinessDataServiceHelper.loadSingle(Long.valueOf(supplierId), supType);

		DynamicObject taxRate = supplier.getDynamicObject("taxrate");
		for (Entry<String, DynamicObject> compKey_obj : compKey_objMap.entrySet()) {
			DynamicObject compData = compKey_obj.getValue();
			String compKey = compKey_obj.getKey();
			// An existing component is refilled from the source component of its own key only.
			if (null != compObj && !compKey.equals(compObj.getDataEntityType().getName())) {
				continue;
			}

			DynamicObject newCompData = null;
			// 判断是否存在组件数据
			if (null == compObj) {
				// 克隆组件数据
				newCompData = (DynamicObject) OrmUtils.clone(compData, false, true);
				// When no component exists, a copy of the source is linked to this bill through
				// parentid and entitykey.
				newCompData.set("parentid", billObj.getPkValue());
				newCompData.set("entitykey", compKey);
			} else {
				newCompData = compObj;
			}
			DynamicObjectCollection newCols = null;
			// When reading entryentity throws, the component is saved as it stands and no rows are
			// copied into it.
			try {
				newCols = newCompData.getDynamicObjectCollection("entryentity");
			} catch (Exception e) {
				SaveServiceHelper.save(new DynamicObject[] { newCompData });
				continue;
			}

			// 清空原有组件明细数据
			newCols.clear();

			// Old rows were cleared first, so the component ends up holding only the rows copied
			// below.
			DynamicObjectCollection cols = compData.getDynamicObjectCollection("entryentity");
			for (DynamicObject col : cols) {

				// 获取按项供应商 {清单Key为key的按项供应商数据}

				if (isItemSupplier) {

					// With item suppliers, a row is kept only if its purchase list item is in the
					// supplier's item map.
					Object purListObj = col.get("purlist");
					if (!(purListObj instanceof DynamicObject)) {
						continue;
					}

					String purlistId = String.valueOf(((DynamicObject) purListObj).getPkValue());
					if (null == pkgOrPurListIdMap.get(purlistId)) {
						continue;
					}
				} else if ("2".equals(manageType)) {
					// 按包供应商 {包Key为key的按项供应商数据}
					Object packageObj = col.get("package");
					// In the package case, a String package value is skipped and a null package
					// passes. A package row passes when its id is in the invited map or its name
					// is ByItem.
					if (packageObj instanceof String) {
						continue;
					}
					DynamicObject packageDyObj = (DynamicObject) packageObj;
					if (null != packageObj) {
						String packageName = packageDyObj.getString("packagename");
						if (null == pkgOrPurListIdMap.get(packageDyObj.getPkValue().toString())
								&& !Objects.equals(packageName, "ByItem")) {
							continue;
						}
					}
				}

				// Each copy takes the quote's supplier, billtype 2 and the component key, and
				// blank turns become 1.
				DynamicObject newCol = (DynamicObject) OrmUtils.clone(col, true, true);
				newCol.set("suppliertype", supType);
				newCol.set("supplier", supplierId);
				newCol.set("supplier_id", supplierId);
				newCol.set("billtype", "2");
				newCol.set("compkey", compKey);
				String turns = newCol.getString("turns");
				if (null == turns || turns.trim().length() == 0) {
					newCol.set("turns", "1");
				}

				// Without a supplier taxrate, the copied row keeps the tax fields of its source
				// row.
				if (null != taxRate) {
					newCol.set("taxitem", taxRate.getPkValue());
					newCol.set("taxitem_id", taxRate.getPkValue());
					BigDecimal taxRateVal = taxRate.getBigDecimal("taxrate");
					newCol.set("taxrate", taxRateVal);
				}

				newCols.add(newCol);

			}
			// Each component is saved on its own, once for each matching source key.
			SaveServiceHelper.save(new DynamicObject[] { newCompData });
		}
	}

	/**
	 * 返回当前轮次议价单数据
	 * 
	 * @param billObj
	 * @return
	 */
	private DynamicObject getNegBillObj(DynamicObject billObj) {
		String turns = billObj.getString("turns");
		QFilter negFilter = new QFilter("turns", "=", turns);
		DynamicObject project = billObj.getDynamicObject("project");
		negFilter.and("project", "=", project.getPkValue());
		return BusinessDataServiceHelper.loadSingle("src_negotiatebill",
				"id,template,tplentry.tmp_template,tplentry.tmp_component,tplentry.tmp_bizobject", negFilter.toArray());
	}

	/**
	 * 创建组件数据
	 * 
	 * @param billObj
	 * @param compObj
	 */
	private static void createCompData(DynamicObject billObj, DynamicObject compObj,
			Map<String, DynamicObject> compKey_objMap) {

		// Nothing is copied when there is no component or when the quote has no supplier id.
		if (null == compObj) {
			return;
		}

		long supplierId = billObj.getLong("supplier.id");
		if (0 == supplierId) {
			return;
		}

		for (Entry<String, DynamicObject> compKey_obj : compKey_objMap.entrySet()) {
			DynamicObject compData = compKey_obj.getValue();
			// The component is refilled from the negotiation bill's component of the same key only.
			if (!compKey_obj.getKey().equals(compObj.getDataEntityType().getName())) {
				continue;
			}

			DynamicObject newCompData = compObj;

			DynamicObjectCollection newCols = newCompData.getDynamicObjectCollection("entryentity");

			// 清空原有组件明细数据
			newCols.clear();

			DynamicObjectCollection cols = compData.getDynamicObjectCollection("entryentity");
			for (DynamicObject col : cols) {

				// 只复制当前报价供应商的明细
				DynamicObject supplier = col.getDynamicObject("supplier");
				if (null == supplier || !String.valueOf(supplierId).equals(supplier.getPkValue().toString())) {
					continue;

				}
				DynamicObject newCol = (DynamicObject) OrmUtils.clone(col, true, true);
				// srcentryid records the negotiation bill row that each copy came from.
				newCol.set("srcentryid", col.getPkValue());

				// The tax rate is refreshed from the row's own taxitem, not from the supplier as
				// in the first round.
				DynamicObject taxItem = col.getDynamicObject("taxitem");
				if (null != taxItem) {
					BigDecimal taxRate = taxItem.getBigDecimal("taxrate");
					newCol.set("taxrate", taxRate);
				}

				newCols.add(newCol);
			}
			SaveServiceHelper.save(new DynamicObject[] { newCompData });
		}
	}

	/**
	 * 判断组件是否为空数据， 特殊组件（商务文件特殊不用处理了）为例外 其他组件存在数据项就返回false
	 * 
	 * @param compDataObj
	 * @param compKey
	 * @return
	 */
	private boolean isEmpty(DynamicObject compDataObj, String compKey) {
		// Bid document components never count as empty, so they are never refilled.
		if ("src_biddoc_src".equals(compKey) || "src_biddoc_tnd".equals(compKey)
				|| Objects.equals("tnd_biddoc_query", compKey)) {
			return false;
		}
		boolean isEmpty = false;
		// A null component counts as not empty, so only existing components with zero rows are
		// refilled.
		if (null != compDataObj) {
			// 行项预设
			String entry_entity = "entryentity";
			// 清单组件特殊为itementity
			if ("src_purlist_item".equals(compKey)) {
				entry_entity = "itementity";
			}
			DynamicObjectCollection cols = compDataObj.getDynamicObjectCollection(entry_entity);
			if (cols.size() == 0) {
				isEmpty = true;
			}
		}
		return isEmpty;
	}
}
