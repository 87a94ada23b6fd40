package no.torteno.tools.adm;

import java.time.LocalDate;
import java.util.List;

/**
 * What the host shows of the current licence: its id, who holds it, when it expires and its features.
 */
public record LicenseInfo(String id, String licensee, LocalDate expiry, List<String> features) {
}
