/*
 * Runs two startup checks through the Application framework. The first checks that the
 * distribution flag matches whether AdmServiceImpl still carries its full class name. The second
 * checks that a LabeledNumber converts to and from JSON through the shared mapper. Each check logs
 * an INFO line once it passes.
 */
package no.privenix.privenix;

import no.torteno.tools.Utils;
import no.torteno.tools.app.Application;
import no.torteno.tools.app.Launcher;
import no.torteno.tools.error.ErrorLogs;
import no.torteno.tools.util.JsonUtil;
import no.privenix.privenix.ids.LabeledNumber;

/**
 * Quick smoke tests — see {@link Application} for the framework's intent.
 */
final class SmokeTests extends Application {

  @Override
  public void check() {
    checkDistVersion();
    checkPojoRoundTrip();
  }

  /**
   * Checks that {@link AdmServiceImpl} keeps its full name exactly when this is not a
   * distribution, i.e. that a distribution is obfuscated.
   */
  private static void checkDistVersion() {
    // a developer run is not obfuscated, so IS_DIST_VERSION should be false and the class name
    // should be the full name.
    assert Utils.IS_DIST_VERSION ^ AdmServiceImpl.class.getName().equals("no.privenix.privenix.AdmServiceImpl");
    // The assert above is evaluated only when assertions are enabled, so without them this line
    // logs on every run.
    ErrorLogs.Log.info("SmokeTest OK: Obfuscation: " + AdmServiceImpl.class);
  }

  /**
   * Checks that a POJO round-trips through the shared JSON mapper and that serialization is in
   * declared field order ({@code first}, then {@code second}).
   */
  private static void checkPojoRoundTrip() {
    LabeledNumber original = new LabeledNumber("abc", 123);
    String json = "{\"first\":\"abc\",\"second\":123}";
    // Reading is checked first and writing second. A wrong field order in the output therefore
    // fails only the second comparison.
    checkEquals(original, JsonUtil.JSON_MAPPER.readValue(json, LabeledNumber.class));
    checkEquals(json, JsonUtil.JSON_MAPPER.writeValueAsString(original));
    ErrorLogs.Log.info("SmokeTest OK: Record pojo: " + LabeledNumber.class);
  }

  /** Runs these smoke tests. */
  static void runSmokeTests() {
    Launcher.launch(null, new SmokeTests());
  }

}
