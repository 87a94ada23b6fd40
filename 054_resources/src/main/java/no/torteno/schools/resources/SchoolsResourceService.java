package no.torteno.schools.resources;

import no.torteno.profos.plugin.ProfosFeatureService;
import no.torteno.profos.plugin.ProfosPlugin;
import no.torteno.lsss.plugins.Plugin;
import no.torteno.lsss.server.ResourceService;
import no.torteno.lsss.server.jaxrs.resources.lsss.PluginResource;

import org.jspecify.annotations.Nullable;

public final class SchoolsResourceService extends ResourceService {

    public SchoolsResourceService() {
        super(ProfosFeatureService.profosKey);
    }

    @Override
    @Nullable
    public PluginResource getPluginResource(final Plugin plugin) {
        // Returns null for any plugin that is not a ProfosPlugin, so only the schools plugin gets
        // the select-all resource.
        return plugin instanceof ProfosPlugin schoolsPlugin ? new SelectAllSchoolsResource(schoolsPlugin) : null;
    }
}
