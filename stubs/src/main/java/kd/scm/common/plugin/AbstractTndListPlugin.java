// Replacement of the shared library's tender list plug-in base.
package kd.scm.common.plugin;

import kd.bos.list.plugin.AbstractListPlugin;

public class AbstractTndListPlugin extends AbstractListPlugin {
}
