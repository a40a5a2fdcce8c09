// Replacement of the shared library's ExtFilterUtils: the combined filter of the extensions registered for a list.
package kd.scm.pds.common.extfilter;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.form.IFormView;
import kd.bos.orm.query.QFilter;
import kd.scm.pds.common.extplugin.ExtPluginFactory;

public class ExtFilterUtils {

    /**
     * Runs every filter registered under "extfilter.<entity>" and joins their filters with and; null when
     * none gives one. The filters get the list's number ("number"), the view's custom parameters and params.
     */
    @SuppressWarnings({"rawtypes", "unchecked"})
    public static QFilter getExtQFilters(String scheme, String entity, IFormView view, Map<String, Object> params) {
        Map<String, Object> paramMap = new HashMap<>();
        if (view != null) {
            paramMap.putAll(view.getFormShowParameter().getCustomParams());
        }
        if (params != null) {
            paramMap.putAll(params);
        }
        paramMap.put("number", entity);
        QFilter result = null;
        List<IExtFilterPlugin> plugins = ExtPluginFactory.getInstance().getExtPluginInstancesSingle("extfilter." + entity, null);
        for (IExtFilterPlugin plugin : plugins) {
            Map<String, Object> map = plugin.getQFilter(new ExtFilterContext(new HashMap<>(paramMap)));
            Object filter = map == null ? null : map.get(IExtFilterPlugin.QFILTER);
            if (filter instanceof QFilter) {
                result = result == null ? (QFilter) filter : result.and((QFilter) filter);
            }
        }
        return result;
    }
}
