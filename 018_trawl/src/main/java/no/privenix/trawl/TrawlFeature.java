/*
 * Entry class that names itself "Trawl", reports TrawlFeatureType.INSTANCE, builds a TrawlPlugin
 * for each project handed to a(project), and answers a(u) with variableMapping.a(16).
 */
package no.privenix.trawl;

import no.torteno.lsss.plugins.FeatureService;
import no.torteno.lsss.plugins.a;
import no.torteno.tools.h.u;
import no.torteno.tools.m.B;
import no.torteno.tools.s.f.c;
import no.privenix.trawl.feature.TrawlFeatureType;

/**
 * Feature for reading and displaying trawl data.
 */
public final class TrawlFeature extends FeatureService {

  public TrawlFeature() {
    super(new B("Trawl"));
  }

  @Override
  public c a() {
    return TrawlFeatureType.INSTANCE;
  }

  @Override
  public a a(no.torteno.lsss.a_2 project) {
    // Every call builds a new plugin, and so a new TrawlDataHub with its own settings and loaders.
    return new TrawlPlugin(this, project);
  }

  @Override
  public boolean a(final u variableMapping) {
    return variableMapping.a(16);
  }
}
