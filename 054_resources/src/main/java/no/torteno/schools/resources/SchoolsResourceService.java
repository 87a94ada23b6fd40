package no.torteno.schools.resources;

import no.torteno.schools.plugin.SchoolsPlugin;
import no.torteno.schools.plugin.SchoolsPluginInfo;
import no.torteno.lsss.plugins.FeaturePlugin;
import no.torteno.lsss.server.ResourceService;
import no.torteno.lsss.server.jaxrs.resources.lsss.PluginResource;

import org.jspecify.annotations.Nullable;

public final class SchoolsResourceService extends ResourceService {

    public SchoolsResourceService() {
        super(SchoolsPluginInfo.PLUGIN_ID);
    }

    @Override
    @Nullable
    public PluginResource getPluginResource(final FeaturePlugin plugin) {
        // Returns null for any plugin that is not a SchoolsPlugin, so only the schools plugin gets
        // the select-all resource.
        return plugin instanceof SchoolsPlugin schoolsPlugin ? new SelectAllSchoolsResource(schoolsPlugin) : null;
    }
}
