/*
 * Obtains and revalidates a license from a license server. Each request sends properties encrypted
 * with RsaPublicKeyCipher: a random secret, a counter, the stored token, the machine id, app
 * details on the first request, and the local license file if one exists. The reply must echo the
 * secret and carry the signed license text. Tokens and session ids from replies are stored in the
 * shared preferences node and sent with later requests. validate tolerates up to five consecutive
 * network failures before raising an error.
 */
package no.torteno.tools.crypto;

import java.io.IOException;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.Properties;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.prefs.BackingStoreException;
import java.util.prefs.Preferences;

import no.torteno.tools.net.HttpClient;

import org.jetbrains.annotations.Nullable;

public class OnlineLicenseSource extends LicenseSource {
    private static final String SECRET_KEY = "secret";
    public static final String LICENSE_KEY = "license";
    public static final String IP_KEY = "ip";
    public static final String ERROR_KEY = "error";
    public static final String COUNTER_KEY = "counter";
    public static final String TOKEN_KEY = "token";
    public static final String FILE_NAME_KEY = "fileName";
    public static final String FILE_CONTENT_KEY = "fileContent";
    public static final String SESSION_ID_KEY = "sessionId";
    public static final String FIRST_TIME_KEY = "firstTime";
    public static final String FORCE_KEY = "force";
    public static final String MACHINE_ID_KEY = "machineId";
    public static final String BUILD_TIME_KEY = "buildTime";
    public static final String APP_KEY = "app";
    public static final String VERSION_KEY = "version";
    /**
     * Computed once, when the class loads.
     */
    private static final String MACHINE_ID = computeMachineId();
    static final int RETRY_DELAY_SECONDS = 30;
    private static final int MAX_FAILURES = 5;
    /**
     * Shared by all instances, so every request gets a distinct, increasing counter.
     */
    private static final AtomicInteger REQUEST_COUNTER = new AtomicInteger();

    @Nullable
    private final LicenseFile localFile;
    private final AtomicInteger failureCount = new AtomicInteger();

    private OnlineLicenseSource(License license, @Nullable LicenseFile localFile) {
        super(license);
        this.localFile = localFile;
    }

    @Nullable
    static OnlineLicenseSource createOnline() throws IOException, LicenseException {
        LicenseFile licenseFile = LicenseFile.read();
        // The first request is both interactive and first-time. A reply without license text gives
        // null, and acquireLicenseSource then keeps retrying.
        License license = requestLicense(licenseFile, LicenseMode.INTERACTIVE, true);
        if (license == null) return null;
        return new OnlineLicenseSource(license, licenseFile);
    }

    @Nullable
    private static License requestLicense(@Nullable LicenseFile licenseFile, LicenseMode licenseMode, boolean firstTime)
            throws IOException, LicenseException {
        Preferences prefs = LicenseManager.preferences();
        try {
            // Syncing makes reads see stored values, such as the token and session id, that are
            // already committed. A backing-store failure falls back to the cached values.
            prefs.sync();
        } catch (BackingStoreException ignored) {
        }
        Properties properties = new Properties();
        // The reply must echo this value, which ties it to this request.
        String secret = Integer.toHexString(new SecureRandom().nextInt());
        properties.setProperty(SECRET_KEY, secret);
        properties.setProperty(COUNTER_KEY, Integer.toString(REQUEST_COUNTER.getAndIncrement()));
        properties.setProperty(TOKEN_KEY, prefs.get(TOKEN_KEY, ""));
        properties.setProperty(MACHINE_ID_KEY, MACHINE_ID);
        if (firstTime) {
            properties.setProperty(FIRST_TIME_KEY, "true");
            properties.setProperty(BUILD_TIME_KEY, Long.toString(1556192720121L));
            AppInfo appInfo = LicenseManager.getInstance().getLicenseInfo();
            properties.setProperty(APP_KEY, appInfo.getName());
            properties.setProperty(VERSION_KEY, appInfo.getVersion());
        }
        // Only interactive checks send the force flag.
        if (licenseMode == LicenseMode.INTERACTIVE)
            properties.setProperty(FORCE_KEY, "true");
        if (licenseFile != null) {
            properties.setProperty(FILE_NAME_KEY, licenseFile.fileName);
            properties.setProperty(FILE_CONTENT_KEY, licenseFile.content);
            properties.setProperty(SESSION_ID_KEY, prefs.get(SESSION_ID_KEY, ""));
        }
        try {
            byte[] bytes = HttpClient.post(LicenseCodec.licenseServerUrl("http://license.bluefin.example/rest/license", "validate"),
                    RsaPublicKeyCipher.encrypt(LicenseCodec.formatProperties(properties)));
            properties = LicenseCodec.parseProperties(RsaPublicKeyCipher.decrypt(bytes));
        } catch (GeneralSecurityException e) {
            throw new LicenseException();
        }
        // A server error takes precedence, and its text reaches the user through the manager's
        // dialogs.
        String error = properties.getProperty(ERROR_KEY);
        if (error != null)
            throw new LicenseException(error);
        if (!secret.equals(properties.getProperty(SECRET_KEY)))
            throw new LicenseException();
        String licenseText = properties.getProperty(LICENSE_KEY);
        // A missing license returns null only after the error and secret checks have passed. The
        // token and session id are not saved in that case.
        if (licenseText == null)
            return null;
        String token = properties.getProperty(TOKEN_KEY);
        if (token != null)
            prefs.put(TOKEN_KEY, token);
        String sessionId = properties.getProperty(SESSION_ID_KEY);
        if (sessionId != null)
            prefs.put(SESSION_ID_KEY, sessionId);
        try {
            prefs.flush();
        } catch (BackingStoreException ignored) {
        }
        String ip = properties.getProperty(IP_KEY);
        License license = new License(licenseText, ip);
        // The license has passed its digest and app checks before it is returned, so createOnline
        // never holds an unchecked license.
        LicenseManager.getInstance().checkLicense(license);
        return license;
    }

    @Override
    void validate(LicenseMode licenseMode) throws LicenseException {
        License license;

        try {
            license = requestLicense(localFile, licenseMode, false);
            // Any reply that arrives resets the failure count.
            failureCount.set(0);
        } catch (IOException e) {
            // Failures 1 to 5 return silently and keep the current license; the sixth in a row
            // throws. At the 30 second background period, that is about three minutes without a
            // connection.
            if (failureCount.incrementAndGet() <= MAX_FAILURES) {
                return;
            }
            throw new LicenseException("Error getting license from Bluefin.\nPlease check your Internet connection.\n" + e);
        }

        // During revalidation, a reply without a license is an error.
        if (license == null)
            throw new LicenseException();

        LicenseManager.getInstance().checkLicense(license);
    }

    /**
     * Mixes each interface's name and hardware address in enumeration order, multiplying by 31
     * from a start of 17; int overflow just wraps. Arrays.hashCode of a null address is 0. On a
     * SocketException, the partial hash plus the exception text is returned.
     */
    private static String computeMachineId() {
        int hash = 17;
        try {
            Enumeration<NetworkInterface> networkInterfaces = NetworkInterface.getNetworkInterfaces();
            while (networkInterfaces.hasMoreElements()) {
                NetworkInterface networkInterface = networkInterfaces.nextElement();
                hash = hash * 31 + networkInterface.getName().hashCode();
                hash = hash * 31 + Arrays.hashCode(networkInterface.getHardwareAddress());
            }
            return Integer.toHexString(hash);
        } catch (SocketException e) {
            return Integer.toHexString(hash) + "-" + e;
        }
    }
}
