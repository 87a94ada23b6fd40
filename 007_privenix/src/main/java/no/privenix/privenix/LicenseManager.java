/*
 * Keeps the one current license in a static field that is filled when the class initialises. The
 * stored data is Base64 text of RSA-encrypted license properties; it is decrypted, parsed, and
 * then either cached or dropped. When a check is due, a pool task sends the stored data back to
 * the license server, and storeLicense replaces or clears both the cache and the preferences with
 * the reply. hasFeature and requireLicense read only the cache. Every server exchange goes through
 * postToServer, which encrypts a serialized Properties request and decrypts the Properties reply.
 */
package no.privenix.privenix;

import com.google.common.base.Splitter;

import java.io.IOException;
import java.io.Reader;
import java.io.StringWriter;
import java.net.URI;
import java.security.GeneralSecurityException;
import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.temporal.ChronoUnit;
import java.util.Base64;
import java.util.Properties;
import java.util.Set;
import java.util.prefs.Preferences;

import javax.swing.JOptionPane;

import no.torteno.tools.InternalException;
import no.torteno.tools.Result;
import no.torteno.tools.concurrent.ThreadPools;
import no.torteno.tools.crypto.AppInfo;
import no.torteno.tools.crypto.RsaPublicKeyCipher;
import no.torteno.tools.net.HttpClient;
import no.torteno.tools.ui.Dialogs;

import org.jspecify.annotations.Nullable;

/**
 * Stores, checks and maintains the license data that enables functionality. The stored
 * license is read at startup and revalidated against the license server in the background
 * when a check is due.<p>
 *
 * License data consists of the (system) id, the licensed party, an expiration day and the
 * enabled features. It is provided encoded by the license server.
 */
public final class LicenseManager {

  /** Server response key: error message. */
  public static final String ERROR_KEY = "error";
  /** Request and response key: license data. */
  public static final String DATA_KEY = "data";
  /** Request key: the license id. */
  public static final String ID_KEY = "id";
  /** Request key: access key provided for the id. */
  public static final String ACCESS_KEY = "key";

  /** Preference key: the stored license data. */
  private static final String STORED_DATA_KEY = "data";
  /** Preference key: the time the license data was last stored. */
  private static final String LAST_CHECK_KEY = "last";

  /**
   * This is set during class initialisation and afterwards only by storeLicense, which may run on
   * a pool thread. Readers copy the field into a local variable once before using it.
   */
  private static @Nullable License cachedLicense = loadStoredLicense();

  private LicenseManager() {
  }

  private static @Nullable License loadStoredLicense() {
    // A developer run skips the stored data and the server entirely.
    if (isDeveloperEnvironment()) {
      return developerLicense();
    }
    try {
      String licenseMsg = loadStoredData();
      if (licenseMsg == null) {
        return null;
      }
      License license = parseLicense(licenseMsg);
      // This runs even for a license that is dropped as expired just below, so the server can
      // still send a renewed one. The background task calls back into this class, so it waits
      // until initialisation has finished. Its storeLicense therefore comes after the value
      // returned here.
      refreshIfStale(licenseMsg, license);
      return !license.isExpired() ? license : null;
    } catch (Exception e) {
      // The stored data can't be read: drop it.
      storeLicense(null, null);
      return null;
    }
  }

  /** Whether the environment marker (a system property or environment variable) holds the
   * encoded developer marker. */
  static boolean isDeveloperEnvironment() {
    String marker = no.torteno.tools.Utils.getSystemPropertyOrEnv("no.privenix.env");
    if (marker == null) {
      return false;
    }
    try {
      // Only a marker that Base64-decodes, decrypts and matches the expected text counts. Any
      // missing value or failure means a normal run.
      return RsaPublicKeyCipher.decrypt(Base64.getDecoder().decode(marker)).equals("vendor");
    } catch (Exception e) {
      return false;
    }
  }

  /** The built-in developer license: features from a system property (comma separated,
   * all features by default) and an expiry a year ahead. */
  private static License developerLicense() {
    // A property value such as "A, B" gives the features A and B, because trimResults removes the
    // spaces.
    var features = System.getProperty("no.privenix.license.features", LicenseTypes.ALL_FEATURES);
    return new License("developer", "Developer, Vendor, Norway", LocalDate.now().plusYears(1),
        Set.copyOf(Splitter.on(',').trimResults().splitToList(features)));
  }

  private static Preferences licensePreferences() {
    return AdmServiceImpl.adminPreferences().node("lic");
  }

  /** Loads stored license data or null if absent. */
  static @Nullable String loadStoredData() {
    return licensePreferences().get(STORED_DATA_KEY, null);
  }

  /**
   * Gets the current license.
   *
   * @return the cached license or null
   */
  public static @Nullable License getLicense() {
    return cachedLicense;
  }

  /**
   * @param feature the feature to check for
   * @return true if feature is present
   */
  public static boolean hasFeature(String feature) {
    License license = cachedLicense;
    Set<String> features = (license != null) ? license.getFeatures() : Set.of();
    // ALL_FEATURES in the set grants any feature name. With no cached license the set is empty and
    // the answer is false.
    return features.contains(feature) || features.contains(LicenseTypes.ALL_FEATURES);
  }

  /** Requires a license providing access to this application. Until the current license
   * provides it, the user is asked to update the license or to exit the application.
   *
   * @param applicationInfo the application checked for access
   */
  public static void requireLicense(AppInfo applicationInfo) {
    // The cache is read again after each dialog, so the loop ends only once a cached license lists
    // this application's name. Choosing Exit or closing the option dialog gives a value other than
    // 0, and the process ends.
    while (!hasFeature(applicationInfo.getName())) {
      // The dialogs must be shown in EDT and this method may be called from background threads!
      Dialogs.invokeAndWait(() -> {
        if (JOptionPane.showOptionDialog(null, "Need a license for " + applicationInfo.getName(), "No access",
            JOptionPane.DEFAULT_OPTION, JOptionPane.WARNING_MESSAGE, null, new String[] {"Update license", "Exit"}, null) != 0) {
          System.exit(0);
        }
        LicenseDialog.show(null);
      });
    }
  }

  /** Revalidates the given license in the background when a check is due, see {@link #isCheckDue}. */
  private static void refreshIfStale(String licenseMsg, License license) {
    // With no stored time the value reads as 0, the epoch, so a check is due at once.
    LocalDate lastCheck = LocalDate.ofInstant(Instant.ofEpochMilli(licensePreferences().getLong(LAST_CHECK_KEY, 0)), ZoneId.systemDefault());
    if (isCheckDue(lastCheck, LocalDate.now(), license.getExpiry())) {
      // The request runs on a pool thread, so class initialisation and startup never wait on the
      // network.
      ThreadPools.TaskPool.execute(() -> revalidate(licenseMsg));
    }
  }

  /**
   * In the thirty days before license expiry, the cooldown is one day, so the
   * application can drop the license very soon after expiry; otherwise it is 30 days.
   */
  static boolean isCheckDue(LocalDate lastCheck, LocalDate today, LocalDate licenseExpire) {
    // The count is negative for an expired license, which also selects the one-day cooldown.
    long daysLeft = today.until(licenseExpire, ChronoUnit.DAYS);
    long cooldown = daysLeft <= 30 ? 1 : 30;
    // For example, an expiry 20 days ahead gives a cooldown of 1, so a check made yesterday is due
    // today. An expiry 90 days ahead needs 30 days since the last check.
    return lastCheck.until(today, ChronoUnit.DAYS) >= cooldown;
  }

  private static void revalidate(String licenseMsg) {
    try {
      Result<String> license = requestLicenseData(licenseMsg);
      // A reply with license data replaces the cache and the stored data and resets the check time
      // to now. Any other reply clears both the cache and the preferences.
      if (license.isPresent()) {
        storeLicense(parseLicense(license.get()), license.get());
      } else {
        storeLicense(null, null);
      }
    } catch (Exception e) {
      // No big deal. A failed check is retried when the application starts.
    }
  }

  /**
   * Requests current license data from the server by sending a received license.
   *
   * @param licenseMsg a received valid or invalid license
   * @return license data of a new or unchanged, encoded license or an error
   */
  static Result<String> requestLicenseData(String licenseMsg) throws IOException, GeneralSecurityException {
    Properties data = new Properties();
    data.put(DATA_KEY, licenseMsg);
    return postToServer(data);
  }

  /**
   * @param sysId the system id
   * @param accessKey an access key provided for given sysId
   * @return license data for a new or unchanged valid license or an error
   */
  static Result<String> requestAccess(String sysId, String accessKey) throws IOException, GeneralSecurityException {
    Properties access = new Properties();
    access.put(ID_KEY, sysId);
    access.put(ACCESS_KEY, accessKey);
    return postToServer(access);
  }

  private static Result<String> postToServer(Properties data) throws IOException, GeneralSecurityException {
    // The request is the Properties text form encrypted with RsaPublicKeyCipher. The reply bytes
    // are decrypted the same way and loaded back into Properties.
    byte[] encoded = RsaPublicKeyCipher.encrypt(serializeProperties(data));
    byte[] received = HttpClient.post(URI.create(ApiUrls.LICENSE_ACCESS_URL).toURL(), encoded);
    Properties response = parseProperties(RsaPublicKeyCipher.decrypt(received));
    String error = response.getProperty(ERROR_KEY);
    if (error != null) {
      return Result.ofError(error);
    }
    // A reply with neither an error nor data yields an empty string rather than null.
    return Result.of(response.getProperty(DATA_KEY, ""));
  }

  static License parseLicense(String licenseMsg) throws GeneralSecurityException {
    // Base64 decoding failures surface as IllegalArgumentException, not GeneralSecurityException,
    // so callers catch Exception.
    return License.parse(RsaPublicKeyCipher.decrypt(Base64.getDecoder().decode(licenseMsg)));
  }

  static void storeLicense(@Nullable License license, @Nullable String licenseMsg) {
    // If either argument is null, both keys are removed, so stored data never remains without a
    // cached license. Each successful store sets the check time to now.
    cachedLicense = license;
    if (license == null || licenseMsg == null) {
      licensePreferences().remove(STORED_DATA_KEY);
      licensePreferences().remove(LAST_CHECK_KEY);
    } else {
      licensePreferences().put(STORED_DATA_KEY, licenseMsg);
      licensePreferences().putLong(LAST_CHECK_KEY, System.currentTimeMillis());
    }
  }

  /**
   * Parses properties from a string.
   *
   * @param encoded an encoded properties string
   * @return the parsed properties
   */
  public static Properties parseProperties(String encoded) {
    Properties props = new Properties();
    try {
      // Loading undoes the escaping that Properties.store applies in serializeProperties, so the
      // two form a round trip.
      props.load(Reader.of(encoded));
    } catch (Exception e) { // cannot happen really
      throw new InternalException(e);
    }
    return props;
  }

  /**
   * @param props properties to serialize
   * @return the string representing the given properties
   */
  public static String serializeProperties(Properties props) {
    StringWriter w = new StringWriter();
    try {
      // Even with a null comment, Properties.store still writes a timestamp comment line, which
      // load skips.
      props.store(w, null);
    } catch (Exception ex) { // cannot really happen
      throw new InternalException(ex);
    }
    return w.toString();
  }
}
