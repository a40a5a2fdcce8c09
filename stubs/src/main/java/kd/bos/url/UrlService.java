// Stand-in for the host platform's URL service: the domain URL from system property "domain.contexturl".
package kd.bos.url;

public class UrlService {
    public static String getDomainContextUrl() {
        return System.getProperty("domain.contexturl", "http://localhost:8080/ierp");
    }
}
