// Stand-in for the host platform's early-warning message info: the message's links.
package kd.bos.entity.earlywarn.warn;

public class EarlyWarnMessageInfo {
    private String contentUrl;
    private String mobContentUrl;

    public String getContentUrl() {
        return contentUrl;
    }

    public void setContentUrl(String contentUrl) {
        this.contentUrl = contentUrl;
    }

    public String getMobContentUrl() {
        return mobContentUrl;
    }

    public void setMobContentUrl(String mobContentUrl) {
        this.mobContentUrl = mobContentUrl;
    }
}
