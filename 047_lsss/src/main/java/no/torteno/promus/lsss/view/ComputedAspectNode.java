/*
 * Shows the per-ping aspect of one type for the panel's current ping. It looks up the school's
 * entry for that ping and then the aspect by class. It returns the aspect's detail component, or a
 * centered message when either lookup yields nothing.
 */
package no.torteno.promus.lsss.view;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.SwingConstants;

import no.torteno.promus.lsss.school.PerPing;
import no.torteno.promus.lsss.aspects.StatefulSection;

class ComputedAspectNode extends ContentProvider {

    final SchoolDetailPanel owner;
    private final Class<? extends StatefulSection> aspectType;
    private final String title;

    ComputedAspectNode(SchoolDetailPanel owner, Class<? extends StatefulSection> aspectType, String title) {
        this.owner = owner;
        this.aspectType = aspectType;
        this.title = title;


    }

    @Override
    String getTitle() {
        // The title is the heading-plus-aspect path built by SchoolDetailPanel, which setSchool
        // uses to re-select this node after a rebuild.
        return title;
    }

    @Override
    JComponent createComponent() {
        // Reads owner.school without a null check. This relies on SchoolDetailPanel.createContent
        // returning early when no school is set.
        PerPing viewAspects = owner.ping == null ? null : owner.school.getEntryFor(owner.ping);
        if (viewAspects != null) {
            StatefulSection algorithm = (StatefulSection) viewAspects.getAspect(aspectType);
            if (algorithm != null) {
                // return visual representation of algorithm data.
                return algorithm.createDetails().getComponent();
            } else {
                return new JLabel("Not computed.", SwingConstants.CENTER);
            }
        } else {
            return new JLabel("Current ping not part of selected school.",
                    SwingConstants.CENTER);
        }
    }

}
