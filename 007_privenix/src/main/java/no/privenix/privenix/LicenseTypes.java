/*
 * String constants that name the license types and features a license can list.
 * LicenseManager.hasFeature matches them exactly, with ALL_FEATURES granting any name.
 */
package no.privenix.privenix;

/**
 * License types and existing features.
 */
public final class LicenseTypes {

  /** Promotional beta license. */
  public static final String PROMO_BETA = "PROMBE";
  /** Promotional user license. */
  public static final String PROMO_USER = "PROMUS";
  /** Remote access license. */
  public static final String REMOTE_ACCESS = "REMOTE";
  /** Seat license. */
  public static final String SEAT_LICENSE = "SEAT";
  /** Internal LSSS license. */
  public static final String LSSS_INTERNAL_LICENSE = "LSSS_INTERNAL";

  /**
   * A special feature that grants every feature; the default feature of the developer license.
   */
  static final String ALL_FEATURES = "ALL_FEATURES_INCLUDING_TEST";

  /**
   * No instances are made; the class only holds constants.
   */
  private LicenseTypes() {
  }
  
}
