/*
 * Holds a signed license record: version, level, serial, named attributes, numeric feature ids,
 * licensee, organization and a validity range. It converts the record to and from pipe-separated
 * text whose first field is an encoded digest of everything after it. A record is built either
 * from encrypted bytes or from signed text, is checked against the digest, and does not change
 * afterwards. toSignedString and toBytes produce the reverse form, and callers then ask whether an
 * app id, version, feature id or instant is covered.
 */
package no.torteno.tools.crypto;

import java.time.LocalDate;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import no.torteno.tools.Version;

import org.jetbrains.annotations.Nullable;

/**
 * Licensing of programs.
 *
 */
public class License {

    private static final String FIELD_SEPARATOR = "|";
    private static final String PIPE_REGEX = "\\|";
    private static final String COMMA = ",";
    public static final int DEFAULT_VERSION = 1;
    public static final int DEFAULT_LEVEL = 2;
    public static final long UNLIMITED = -1;

    private final int version;
    private final int level;
    private final long serial;
    private final Map<String, String> attributes;
    private final Set<Integer> featureIds;
    private final String licensee;
    private final String organization;
    private final String validityText;
    /**
     * Bounds are milliseconds since the epoch in the system default zone. An empty validity text
     * gives the range 0 to 0.
     */
    private final no.torteno.tools.range.Range2<Long> validity;
    @Nullable
    private final String ip;

    License(byte[] licenseBytes) throws LicenseException {
        this(LicenseCodec.decrypt(licenseBytes));
    }

    License(String signedText) throws LicenseException {
        this(signedText, null);
    }

    License(String signedText, @Nullable String ip) throws LicenseException {
        // Split limit 2 keeps every later pipe inside the data part, so the digest covers exactly
        // the text after the first pipe.
        String[] tokens = signedText.split(PIPE_REGEX, 2);
        if (tokens.length != 2)
            throw new LicenseException();
        try {
            String signature = tokens[0];
            String data = tokens[1];
            // The signature must equal the digest of the data before any field is parsed.
            if (!Arrays.equals(no.torteno.tools.MathUtils.decodeBytes(signature), LicenseCodec.digest2(data)))
                throw new LicenseException();
            // Limit -1 keeps trailing empty fields, so an empty validity text at the end still
            // yields nine parts. Fewer parts throw an index exception, which the catch below turns
            // into a LicenseException.
            String[] parts = data.split(PIPE_REGEX, -1);
            version = Integer.parseInt(parts[0]);
            level = Integer.parseInt(parts[1]);
            serial = Long.parseLong(parts[2]);
            String attributeNames = parts[3];
            featureIds = parseIds(parts[4]);
            attributes = parseAttributes(attributeNames, parts[5]);
            licensee = parts[6];
            organization = parts[7];
            validityText = parts[8];
            validity = parseValidity(validityText);
        } catch (Exception e) {
            throw new LicenseException();
        }
        this.ip = ip;
    }

    public License(long serial, String attributeNames, String attributeIds, String attributeValues, String licensee, String organization, String validity) {
        this(DEFAULT_VERSION, DEFAULT_LEVEL, serial, attributeNames, attributeIds, attributeValues, licensee, organization, validity);
    }

    /**
     * This constructor lets parse errors and IllegalArgumentException escape directly, unlike the
     * text constructor, which wraps them.
     */
    License(int version, int level, long serial, String attributeNames, String attributeIds, String attributeValues, String licensee, String organization, String validity) {
        this.version = version;
        this.level = level;
        this.serial = serial;
        attributes = parseAttributes(attributeNames, attributeValues);
        featureIds = parseIds(attributeIds);
        this.licensee = licensee;
        this.organization = organization;
        validityText = validity;
        this.validity = parseValidity(validityText);
        ip = null;
    }

    public static License readFromDongle() throws LicenseException {
        return new License(Dongle.readLicenseBytes());
    }

    public String toSignedString() {
        // The field order must match the parsing constructor: names, then ids, then values.
        // Otherwise a record would not read back the same way.
        String data = version + FIELD_SEPARATOR + level + FIELD_SEPARATOR + serial + FIELD_SEPARATOR + getAttributeKeys() + FIELD_SEPARATOR + getIdsText() + FIELD_SEPARATOR + getAttributeValues() + FIELD_SEPARATOR + licensee + FIELD_SEPARATOR + organization
                + FIELD_SEPARATOR + validityText;
        return no.torteno.tools.MathUtils.encodeBytes(LicenseCodec.digest2(data)) + FIELD_SEPARATOR + data;
    }

    private static no.torteno.tools.range.Range2<Long> parseValidity(String validity) {
        if (validity.isEmpty())
            return new no.torteno.tools.range.Span<>(0L, 0L);
        // Expects two dates in year.month.day form joined by a dash. Without a dash, tokens[1]
        // throws. The lower bound is the start of the first day in the local zone.
        String[] tokens = validity.split("-");
        DateTimeFormatter dateTimeFormatter = no.torteno.tools.MathUtils.dateFormatter("yyyy.M.d");
        long lower = LocalDate.from(dateTimeFormatter.parse(tokens[0])).atStartOfDay().atZone(ZoneId.systemDefault()).toEpochSecond() * 1000;
        // The upper bound is 23:59:59 of the last day, converted from whole seconds to
        // milliseconds.
        long upper = LocalDate.from(dateTimeFormatter.parse(tokens[1])).atTime(23, 59, 59).atZone(ZoneId.systemDefault()).toEpochSecond() * 1000;
        return new no.torteno.tools.range.Span<>(lower, upper);
    }

    private static Map<String, String> parseAttributes(String names, String values) {
        // Names and values are paired by position. Example: names "A, B" with values "3,1.5" give
        // {A=3, B=1.5} in that order, while names "A,B" with values "3" throw. Entries are
        // trimmed, and a later duplicate name overwrites an earlier one.
        String[] attributeNames = names.split(COMMA);
        String[] attributeValues = values.split(COMMA);
        if (attributeNames.length != attributeValues.length)
            throw new IllegalArgumentException();
        Map<String, String> attributes = new LinkedHashMap<>();
        for (int i = 0; i < attributeNames.length; i++) {
            attributes.put(attributeNames[i].trim(), attributeValues[i].trim());
        }
        return Collections.unmodifiableMap(attributes);
    }

    /**
     * Empty text returns the empty set instead of failing on Integer.valueOf(""). Duplicates
     * collapse, and first-seen order is kept so that getIdsText reproduces the text.
     */
    private static Set<Integer> parseIds(String text) {
        if (text.isEmpty())
            return Collections.emptySet();
        Set<Integer> ids = new LinkedHashSet<>();
        String[] strings = text.split(COMMA);
        for (String string : strings) {
            ids.add(Integer.valueOf(string.trim()));
        }
        return Collections.unmodifiableSet(ids);
    }

    byte[] toBytes() throws DongleException {
        return LicenseCodec.encrypt(toSignedString());
    }

    /**
     * Both strings are read as versions. The result is true unless the requested version is after
     * the licensed one, and any IllegalArgumentException while parsing counts as no match.
     */
    boolean matchesAttribute(String attributeName, String attributeValue) {
        try {
            Version version = new Version(attributeValue);
            Version licenseVersion = new Version(getAttribute(attributeName));
            return !version.isAfter(licenseVersion);
        } catch (IllegalArgumentException e) {
            return false;
        }
    }

    boolean isValidAt(long currentTime) {
        return validity.contains(currentTime);
    }

    boolean isValidFor(AppInfo appInfo) {
        return hasAttribute(appInfo.getId());
    }

    public boolean hasAttribute(String id) {
        return attributes.containsKey(id);
    }

    public boolean allowsId(int id) {
        // -1234567890 in the id set allows every id
        return id == 0 || featureIds.contains(id) || featureIds.contains(-1234567890);
    }

    public String getLicenseeInfo() {
        return licensee + ", " + organization;
    }

    int getVersion() {
        return version;
    }

    int getLevel() {
        return level;
    }

    public long getSerial() {
        return serial;
    }

    public Map<String, String> getAttributes() {
        return attributes;
    }

    /**
     * Keys and values are joined in the same map order, so each name pairs with its value again
     * when parsed.
     */
    public String getAttributeKeys() {
        return String.join(COMMA, attributes.keySet());
    }

    String getIdsText() {
        return featureIds.stream().map(Object::toString).collect(Collectors.joining(COMMA));
    }

    String getAttributeValues() {
        return String.join(COMMA, attributes.values());
    }

    public String getAttribute(AppInfo licenseInfo) {
        return getAttribute(licenseInfo.getId());
    }

    String getAttribute(String id) {
        // A missing attribute gives "0" rather than null, so matchesAttribute and the agreement
        // text always receive a string.
        return attributes.getOrDefault(id, "0");
    }

    String getLicensee() {
        return licensee;
    }

    String getOrganization() {
        return organization;
    }

    String getValidityText() {
        return validityText;
    }

    public no.torteno.tools.range.Range2<Long> getValidity() {
        return validity;
    }

    @Nullable
    public String getIp() {
        return ip;
    }
}
