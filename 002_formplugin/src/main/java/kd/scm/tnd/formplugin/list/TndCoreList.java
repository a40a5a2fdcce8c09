package kd.scm.tnd.formplugin.list;

import kd.scm.common.plugin.AbstractTndListPlugin;

/**
 * 招标列表插件基类
 */
public class TndCoreList extends AbstractTndListPlugin {
}
