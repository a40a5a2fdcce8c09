// Replacement of the shared library's IExtPluginHandler: an extension handler run on a context.
package kd.scm.pds.common.extplugin;

public interface IExtPluginHandler {
    void process(ExtPluginContext context);
}
