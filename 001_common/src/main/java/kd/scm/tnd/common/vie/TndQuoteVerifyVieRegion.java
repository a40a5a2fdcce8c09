/*
 * Checks that each selected quote line's value lies strictly inside its own range when the bill's
 * isregioncontrol is "1". The value comes from the viepattern. Pattern "1", which is also used
 * when the pattern is blank, checks price or taxprice depending on taxtype. Pattern "2" checks
 * vieratio and "3" checks viediffer. A matching label comes from taxtype or vietype. Bounds are
 * the line's viefrom and vieto, and a bound of zero or less is not enforced. Each breach adds one
 * message line with the row number and the values rounded to two places, and any breach fails
 * verification.
 */
package kd.scm.tnd.common.vie;

import java.math.BigDecimal;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.scm.pds.common.vie.PdsVieContext;

/**
 * <p>竞价管控范围</p>
 * 
 */
public class TndQuoteVerifyVieRegion implements ITndQuoteVerify {
	
	private static final long serialVersionUID = 1L;

	@Override
	public void verifyData(PdsVieContext context) {
		String isRegionControl = context.getVieBillObj().getString("isregioncontrol");
		// Any value other than exactly "1", null included, turns the range check off.
		if (!"1".equals(isRegionControl)) {
			return;
		}

		DynamicObjectCollection purlistObjs = context.getView().getModel().getEntryEntity("entryentity");
    	if(purlistObjs == null || purlistObjs.size()==0) {
    		return;
    	}
    	
    	// Field and label both come from getViePattern, so they always describe the same pattern.
    	String valueField = getValueField(context);
    	String valueFieldName = getValueFieldName(context);
    	BigDecimal value;//要校验的值
    	BigDecimal valueFrom;//最小范围的值
    	BigDecimal valueTo;//最大范围的值

    	StringBuilder sb = new StringBuilder();
    	// Skipped rows advance the counter too, so the reported row number is the grid row.
    	int rowIndex = 0;
	  	for (DynamicObject purlistObj : purlistObjs) {
	  		
			if(!context.getSelectSrcentryIds().contains(purlistObj.getLong("srcentryid"))) {
				rowIndex++;
				continue;
			}
	  		
    		value = purlistObj.getBigDecimal(valueField);
    		valueFrom = purlistObj.getBigDecimal("viefrom");
    		valueTo = purlistObj.getBigDecimal("vieto");
    		
    		// The lower bound is exclusive: with viefrom 10.00, a value of 10.00 fails and 10.01
    		// passes. A viefrom of 0 switches this side off.
    		if(valueFrom.compareTo(BigDecimal.ZERO)>0 && value.compareTo(valueFrom)<=0) {
    			// Values are shown rounded half-down to two places, so 10.005 displays as 10.00.
    			// The comparison above used the unrounded values, so a displayed value can equal
    			// the displayed bound.
    			sb.append(ResManager.loadKDString("第", "TndQuoteVerifyVieRegion_0", "scm-tnd-common", new Object[0])).append(rowIndex+1).append(ResManager.loadKDString("行", "TndQuoteVerifyVieRegion_1", "scm-tnd-common", new Object[0]))
    						.append(valueFieldName).append("(").append(value.setScale(2,BigDecimal.ROUND_HALF_DOWN)).append(ResManager.loadKDString(") 应大于  ", "TndQuoteVerifyVieRegion_2", "scm-tnd-common", new Object[0]))
    						.append(valueFrom.setScale(2,BigDecimal.ROUND_HALF_DOWN)).append(";\n");
    		}
    		
    		// The upper bound is exclusive too: with vieto 20, a value of 20 fails. If viefrom is
    		// above vieto, one value can trigger both messages for the same row.
    		if(valueTo.compareTo(BigDecimal.ZERO)>0 && value.compareTo(valueTo)>=0) {
    			sb.append(ResManager.loadKDString("第", "TndQuoteVerifyVieRegion_0", "scm-tnd-common", new Object[0])).append(rowIndex+1).append(ResManager.loadKDString("行", "TndQuoteVerifyVieRegion_1", "scm-tnd-common", new Object[0]))
    				.append(valueFieldName).append("(").append(value.setScale(2,BigDecimal.ROUND_HALF_DOWN)).append(ResManager.loadKDString(") 应小于  ", "TndQuoteVerifyVieRegion_3", "scm-tnd-common", new Object[0]))
    				.append(valueTo.setScale(2,BigDecimal.ROUND_HALF_DOWN)).append(";\n");
    		}
    		
    		// The index is raised after the checks, so both messages for this line show its
    		// zero-based index plus one.
    		rowIndex++;
		}
		  	
		if(sb.length() > 0) {
			context.setVerify(false);
			context.setMessage(sb.toString());
		}
		
	}
	
	//获取校验变动幅度的字段ID
	private String getValueField(PdsVieContext context) {
		
		// The pattern is mapped to the entry field holding the value; an unrecognised pattern
		// leaves the result null.
		String viePattern = getViePattern(context);
		
		String valueField = null;
		switch (viePattern) {
		case "1"://价格模式
			if(context.getVieBillObj().getString("taxtype").equals("2")) {
				valueField = "price";
			}else {
				valueField = "taxprice";
			}
			break;
		case "2"://比率模式
			valueField = "vieratio";
			break;
		case "3"://差价模式
			valueField = "viediffer";
			break;
		default:
			break;
		}
		
		return valueField;
	}
	

	//获取校验变动幅度的字段名称
	private String getValueFieldName(PdsVieContext context) {
		
		// For patterns "2" and "3" the label depends on vietype: "A" gives the downward wording
		// and any other value the upward one.
		String viePattern = getViePattern(context);
		
		String valueFieldName = null;
		switch (viePattern) {
		case "1"://价格模式
			if(context.getVieBillObj().getString("taxtype").equals("2")) {
				valueFieldName = ResManager.loadKDString("未税单价", "TndQuoteVerifyVieRegion_4", "scm-tnd-common", new Object[0]);
			}else {
				valueFieldName = ResManager.loadKDString("含税单价", "TndQuoteVerifyVieRegion_5", "scm-tnd-common", new Object[0]);
			}
			break;
		case "2"://比率模式
			if(context.getVieBillObj().getString("vietype").equals("A")) {
				valueFieldName = ResManager.loadKDString("下调比率", "TndQuoteVerifyVieRegion_6", "scm-tnd-common", new Object[0]);
			}else {
				valueFieldName = ResManager.loadKDString("上浮比率", "TndQuoteVerifyVieRegion_7", "scm-tnd-common", new Object[0]);
			}
			break;
		case "3"://差价模式
			if(context.getVieBillObj().getString("vietype").equals("A")) {
				valueFieldName = ResManager.loadKDString("下调价差", "TndQuoteVerifyVieRegion_8", "scm-tnd-common", new Object[0]);
			}else {
				valueFieldName = ResManager.loadKDString("上浮价差", "TndQuoteVerifyVieRegion_9", "scm-tnd-common", new Object[0]);
			}
			break;
		default:
			break;
		}
		
		return valueFieldName;
	}

	private String getViePattern(final PdsVieContext context) {
		
		String viePattern = context.getVieBillObj().getString("viepattern");
		// A blank viepattern falls back to "1", the price pattern, for both the field and its
		// label.
		if(StringUtils.isBlank(viePattern)) {
			viePattern = "1";
		}
		
		return viePattern;
	}
	
}
