// Stand-in for the desktop host's plug-in base class: the registrations the host calls on each plug-in.
package no.torteno.lsss.plugins;

import java.util.Collection;
import java.util.List;

import no.torteno.lsss.LsssContext;
import no.torteno.lsss.app.core.data.DirectoryDescriptor;
import no.torteno.lsss.app.core.gui.MenuSetup;
import no.torteno.lsss.config.tree.data.PreprocessingTree;
import no.torteno.lsss.config.tree.display.DisplayTree;
import no.torteno.lsss.core.config.data.DataConfiguration;
import no.torteno.lsss.core.engine.EngineModule;
import no.torteno.lsss.database.ReportProvider;
import no.torteno.lsss.database.reports.ReportContext;
import no.torteno.lsss.echogram.OverlayRegistry;
import no.torteno.lsss.ui.PluginSettings;
import no.torteno.tools.db.schema.SchemaDefinition;
import no.torteno.tools.help.HelpTopic;
import no.torteno.tools.swing.files.FileType;
import no.torteno.tools.ui.svg.SvgIcon;

import org.jetbrains.annotations.Nullable;

/**
 * The host calls the register methods once, after creating the plug-in. A plug-in overrides the ones it needs.
 */
public abstract class Plugin {
    private final LsssContext context;
    @Nullable
    private WorkFileHandler workFileHandler;

    /**
     * @param service the service that created the plug-in
     */
    protected Plugin(FeatureService service, LsssContext context) {
        this.context = context;
    }

    public LsssContext getLsssContext() {
        return context;
    }

    /** The host context, under the names some plug-ins use for it. */
    public LsssContext getApplication() {
        return context;
    }

    public LsssContext getHost() {
        return context;
    }

    public LsssContext getLSSS() {
        return context;
    }

    @Nullable
    public SvgIcon getIcon() {
        return null;
    }

    public void registerOverlays(OverlayRegistry registry) {
    }

    /** The name the host shows for the plug-in. */
    public String pluginName() {
        return getClass().getSimpleName();
    }

    /** The plug-in's page in the host's settings, or null when it has none. */
    @Nullable
    public PluginSettings<?> createSettings() {
        return null;
    }

    /** The plug-in's work-file service, or null when it keeps no work files. The host asks for it once. */
    @Nullable
    public WorkFileHandler createService() {
        return null;
    }

    /** The service {@link #createService} made. */
    @Nullable
    public synchronized WorkFileHandler getWorkFileHandler() {
        if (workFileHandler == null) {
            workFileHandler = createService();
        }
        return workFileHandler;
    }

    /** Called when the host builds its toolbar; a plug-in adds its buttons through the toolbar registry. */
    public void addToggleButton() {
    }

    public void registerMenuItems(MenuSetup menuSetup) {
    }

    /**
     * The data directories the plug-in reads, offered beside the host's own.
     */
    public Collection<DirectoryDescriptor> getDescriptors() {
        return List.of();
    }

    /** The types of the data files the plug-in reads; none unless it names them. */
    public List<FileType> getFileFormats() {
        return List.of();
    }

    /** The plug-in's help (the root topic of its help set), or null when it has none. */
    @Nullable
    public HelpTopic getHelp() {
        return null;
    }

    /** Called once the host has created every plug-in and opened its project. */
    public void start() {
    }

    /** Called when the host shuts down. */
    public void stop() {
    }

    /** The engine modules (such as export tasks) the plug-in adds to the host's; none by default. */
    public List<EngineModule> getEngineModules() {
        return List.of();
    }

    /** Called when the host builds its data configuration; a plug-in adds its data page, preprocessing and settings. */
    public void registerDataSettings(DataConfiguration configuration) {
    }

    /** The plug-in's own database schema (its tables beside the host's), or null when it has none. */
    @Nullable
    public SchemaDefinition getDisplayPalette() {
        return null;
    }

    /** Called when the host builds its data and preprocessing pages; a plug-in adds its entries to them. */
    public void configure(DisplayTree registry) {
    }

    /** Called when the host builds its preprocessing page; a plug-in adds its preprocessing settings to the tree. */
    public void registerPreprocessing(PreprocessingTree tree) {
    }

    /**
     * The plug-in's part of the host database: its reports over the host's report context, or null when it has none.
     */
    @Nullable
    public ReportProvider createDatabase(ReportContext context) {
        return null;
    }
}
