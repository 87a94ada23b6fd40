package no.privenix.privenix;

/**
 * Server endpoints. EVENT_URL is used by EventQueue and ERROR_URL by ErrorReportSubmitter.
 */
final class ApiUrls {

    static final String EVENT_URL = System.getProperty("no.privenix.eventUrl", "https://internal.example/app/rest/event");
    static final String LICENSE_ACCESS_URL = System.getProperty("no.privenix.licenseUrl", "https://internal.example/app/rest/license/access");
    static final String ERROR_URL = System.getProperty("no.privenix.errorUrl", "https://internal.example/app/rest/error");
    static final String INFO_URL = System.getProperty("no.privenix.infoUrl", "https://internal.example/app/rest/info/");

    private ApiUrls() {
        // Not to be instantiated
    }

}
