/*
 * Holds the fixed HTTP endpoints for error reports, events, license files and validation, server
 * time and application info.
 */
package no.torteno.tools.events;

public class ServerUrls {

	public static final String ERROR_URL = "http://internal.service.example/app/rest/error";

	public static final String EVENT_URL = "http://internal.service.example/app/rest/event";

	public static final String LICENSE_FILE_URL = "http://internal.service.example/app/rest/license/file/";

	public static final String SERVER_TIME_URL = "http://internal.service.example/app/rest/license/server-time";

	public static final String LICENSE_VALIDATE_URL = "http://internal.service.example/app/rest/license/validate";

	public static final String INFO_URL = "http://internal.service.example/app/rest/info/";

	/**
	 * The private constructor means the class is never instantiated; it serves only as a holder
	 * for its constants.
	 */
	private ServerUrls() {
	}
}
