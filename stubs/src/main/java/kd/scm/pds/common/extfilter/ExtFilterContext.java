// Replacement of the shared library's ExtFilterContext: the parameters a list filter extension works with.
package kd.scm.pds.common.extfilter;

import java.util.HashMap;
import java.util.Map;

public class ExtFilterContext {
    private final Map<String, Object> paramMap;

    public ExtFilterContext(Map<String, Object> paramMap) {
        this.paramMap = paramMap == null ? new HashMap<>() : paramMap;
    }

    public Map<String, Object> getParamMap() {
        return paramMap;
    }
}
