// Replacement of the shared library's ExtPluginContext: what an extension handler is run with.
package kd.scm.pds.common.extplugin;

public class ExtPluginContext {
    private String entityId;
    private long projectId;

    public String getEntityId() {
        return entityId;
    }

    public void setEntityId(String entityId) {
        this.entityId = entityId;
    }

    public long getProjectId() {
        return projectId;
    }

    public void setProjectId(long projectId) {
        this.projectId = projectId;
    }
}
