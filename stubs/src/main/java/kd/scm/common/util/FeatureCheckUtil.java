// Replacement of the shared library's FeatureCheckUtil: the tender feature licence check, which always refuses here.
package kd.scm.common.util;

import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.resource.ResManager;

public class FeatureCheckUtil {

    /** No licence is available outside the host platform: hasLicense false, with licenseMsg. */
    public static Map<String, Object> checkTndFeature() {
        Map<String, Object> result = new HashMap<>(2);
        result.put("hasLicense", Boolean.FALSE);
        result.put("licenseMsg", ResManager.loadKDString("未购买招投标特性许可，请联系管理员。", "FeatureCheckUtil_0", "scm-common"));
        return result;
    }
}
