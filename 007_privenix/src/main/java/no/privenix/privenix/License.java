/*
 * An immutable license record with a compact text form. parse reads pipe-separated key=value pairs
 * whose features value is a comma-separated list. toPropertyString writes the same form with the
 * features sorted, so licenses with equal fields give equal strings.
 */
package no.privenix.privenix;

import com.google.common.base.Splitter;

import java.time.LocalDate;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;

/**
 * A software license. The license properties are immutable.
 */
public record License(String id, String licensee, LocalDate expiry, Set<String> features) {
  private static final String KEY_ID = "id";
  private static final String KEY_LICENSEE = "licTo";
  private static final String KEY_EXPIRY = "exp";
  private static final String KEY_FEATURES = "feat";

  /** Parses a license property string, see {@link #toPropertyString}. */
  public static License parse(String licenseProps) {
    // Guava's map splitter throws on an entry without '=' or on a repeated key. A missing key then
    // fails in requireNonNull below. For example, feat=X,Y gives the feature set {X, Y}, and a
    // repeated feature is dropped by Set.copyOf.
    Map<String, String> props = Splitter.on('|').withKeyValueSeparator('=').split(licenseProps);
    return new License(Objects.requireNonNull(props.get(KEY_ID)),
        Objects.requireNonNull(props.get(KEY_LICENSEE)),
        LocalDate.parse(Objects.requireNonNull(props.get(KEY_EXPIRY))),
        Set.copyOf(Splitter.on(',').splitToList(Objects.requireNonNull(props.get(KEY_FEATURES)))));
  }

  /** The license as a property string, the form read by {@link #parse}. */
  public String toPropertyString() {
    // The expiry is written in ISO form, which is the form LocalDate.parse reads back.
    return KEY_ID + "=" + id + "|" + KEY_LICENSEE + "=" + licensee + "|" + KEY_EXPIRY + "=" + expiry + "|" +
        KEY_FEATURES + "=" + sortedFeatures().collect(Collectors.joining(","));
  }

  /** The license features sorted alphabetically (case insensitive). */
  public Stream<String> sortedFeatures() {
    return features.stream().sorted(String.CASE_INSENSITIVE_ORDER);
  }

  /** Whether the license has expired. */
  public boolean isExpired() {
    // The comparison uses the local date, so the license is still valid on its expiry day and
    // counts as expired from the following day.
    return expiry.isBefore(LocalDate.now());
  }
  
  /** The (system) id the license was granted to. */
  public String getId() {
    return id;
  }

  /** Who the license is given to. */
  public String getLicensee() {
    return licensee;
  }
  
  /** The expiration date of the license. */
  public LocalDate getExpiry() {
    return expiry;
  }

  /** The features provided by the license. */
  public Set<String> getFeatures() {
    return features;
  }
}
