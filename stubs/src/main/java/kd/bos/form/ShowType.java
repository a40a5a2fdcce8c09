// Stand-in for the host platform's page show types.
package kd.bos.form;

public enum ShowType {
    MainNewTabPage, Modal
}
