// Replacement of the shared library's ExtPluginFactory: extension plug-ins by key, registered in the classpath file tnd-extplugin.properties.
package kd.scm.pds.common.extplugin;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

/**
 * Each key maps to a comma-separated, ordered list of class names; instances come from the no-arg
 * constructor. A caller's default class name is used when nothing is registered.
 */
public class ExtPluginFactory {

    private static final String RESOURCE = "tnd-extplugin.properties";
    private static ExtPluginFactory instance;

    private final Properties registrations = new Properties();

    private ExtPluginFactory() {
        try (InputStream in = loader().getResourceAsStream(RESOURCE)) {
            if (in != null) {
                registrations.load(in);
            }
        } catch (IOException e) {
            throw new IllegalStateException("Cannot read " + RESOURCE, e);
        }
    }

    public static synchronized ExtPluginFactory getInstance() {
        if (instance == null) {
            instance = new ExtPluginFactory();
        }
        return instance;
    }

    /** The first registered plug-in (or the default), null when there is neither. */
    public Object getExtPluginInstanceSingle(String key, String defaultClassName) {
        List<String> names = classNames(key, defaultClassName);
        return names.isEmpty() ? null : newInstance(names.get(0));
    }

    public Object getExtPluginInstance(String key, String defaultClassName) {
        return getExtPluginInstanceSingle(key, defaultClassName);
    }

    /** Every registered plug-in in order; else the default alone; else none. */
    @SuppressWarnings("unchecked")
    public <T> List<T> getExtPluginInstancesSingle(String key, String defaultClassName) {
        List<T> plugins = new ArrayList<>();
        for (String name : classNames(key, defaultClassName)) {
            plugins.add((T) newInstance(name));
        }
        return plugins;
    }

    private List<String> classNames(String key, String defaultClassName) {
        List<String> names = new ArrayList<>();
        for (String name : registrations.getProperty(key, defaultClassName == null ? "" : defaultClassName).split(",")) {
            if (!name.trim().isEmpty()) {
                names.add(name.trim());
            }
        }
        return names;
    }

    private static Object newInstance(String className) {
        try {
            return Class.forName(className, true, loader()).getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Cannot create extension plug-in " + className, e);
        }
    }

    private static ClassLoader loader() {
        ClassLoader loader = Thread.currentThread().getContextClassLoader();
        return loader != null ? loader : ExtPluginFactory.class.getClassLoader();
    }
}
