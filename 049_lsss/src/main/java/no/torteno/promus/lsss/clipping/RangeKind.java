/*
 * Lists the three range choices offered, and toString returns each one's display label.
 */
package no.torteno.promus.lsss.clipping;

public enum RangeKind {
  ECHOGRAM_RANGE("Echogram range"),
  SCHOOL_RANGE("Grown school range"),
  PROMUS_RANGE("Entire PROMUS range");
  
  private final String label;
    
  private RangeKind(String label) {
    this.label = label;
  }
  
  @Override
  public String toString() {
    return label;
  }
}
