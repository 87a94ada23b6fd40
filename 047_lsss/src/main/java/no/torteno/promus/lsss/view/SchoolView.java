/*
 * Keeps every lazily created SchoolDetailPanel in step with the current ping and the selected
 * school. bindEvents forwards ping selection to setPing and school selection to setSchool. It also
 * rebuilds the panels' trees when the selected school reports 100 percent progress. Panel creation
 * and refresh both go through populate.
 */
package no.torteno.promus.lsss.view;

import no.torteno.lsss.ui.ModuleView;
import no.torteno.lsss.ui.UiContext;
import no.torteno.promus.lsss.PromusModule;
import no.torteno.promus.lsss.school.AspectEvent;
import no.torteno.promus.lsss.school.School;
import no.torteno.promus.lsss.school.SchoolManager;
import no.torteno.promus.lsss.project.ProjectContext;
import no.torteno.promus.lsss.session.SampleSelector;
import no.torteno.tools.event.ListenerRegistry;
import no.torteno.tools.event.SimpleListener;
import no.torteno.tools.event.ValueListener;
import no.torteno.tools.swing.LazyInstances;

/**
 * Used for viewing per-ping and per-school aspects of the selected school.
 * <p/>
 * The panels are refreshed when the selected ping or school changes, and
 * when the selected school has been fully processed.
 */
public class SchoolView extends ModuleView {

    /**
     * Panels are created on first request by createPanel, which populates each new panel before
     * returning it.
     */
    private final LazyInstances<SchoolDetailPanel> panels = new LazyInstances<>(this::createPanel);
    private final SchoolManager scene;
    private final SampleSelector schoolSettings;

    public SchoolView(UiContext root) {
        super(root);
        PromusModule module = (PromusModule) getModule(PromusModule.class);
        ProjectContext pa = module.getState();
        // Ping selection comes from the grade lookup, and school selection from the school
        // manager.
        this.schoolSettings = pa.getGradeLookup();
        this.scene = pa.getSchools();
    }

    public LazyInstances<SchoolDetailPanel> getPanels() {
        return panels;
    }

    @Override
    protected void bindEvents(ListenerRegistry r) {
        r.add(schoolSettings.getSelection(), (SimpleListener) () -> panels.forEach(d -> d.setPing(schoolSettings.getCurrentTime())));
        r.add(scene.getSelectionChanged(), (SimpleListener) () -> panels.forEach(d -> d.setSchool(scene.getSelectedSchool())));
        r.add(scene.getSchoolChanged(),
                (ValueListener) i -> {
                    AspectEvent event = (AspectEvent) i;
                    School current = scene.getSelectedSchool();
                    // Events for other schools, or at lower progress such as 99, are ignored. With
                    // no school selected, equals against null does not match.
                    if (event.getSchool().equals(current) && event.getProgressPercent() == 100) {
                        // re-populate
                        panels.forEach(d -> d.setSchool(event.getSchool()));
                    }
                });
    }

    @Override
    protected void refresh() {
        panels.forEach(this::populate);
    }

    private SchoolDetailPanel createPanel() {
        SchoolDetailPanel panel = new SchoolDetailPanel(this);
        populate(panel);
        return panel;
    }

    private void populate(SchoolDetailPanel panel) {
        // Sets the ping before the school, so the refresh at the end of setSchool sees both
        // current values.
        panel.setPing(schoolSettings.getCurrentTime());
        panel.setSchool(scene.getSelectedSchool());
    }

}
