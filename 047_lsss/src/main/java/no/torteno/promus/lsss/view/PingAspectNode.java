/*
 * Shows one school-wide aspect, found by class in the school's processor context, through that
 * aspect's detail component.
 */
package no.torteno.promus.lsss.view;

import javax.swing.JComponent;

import no.torteno.promus.lsss.aspects.Renderer;

class PingAspectNode extends ContentProvider {
    final SchoolDetailPanel owner;
    private final Class<? extends Renderer> aspectType;
    private final String title;

    PingAspectNode(SchoolDetailPanel owner, Class<? extends Renderer> aspectType, String title) {
        this.owner = owner;
        this.aspectType = aspectType;
        this.title = title;
    }

    @Override
    String getTitle() {
        return title;
    }

    @Override
    JComponent createComponent() {
        Renderer aspect = (Renderer) owner.school.getProcessorContext().getAspect(aspectType);
        if (aspect != null) {
            return aspect.createDetails().getComponent();
        } else {
            // Falls back to the panel's shared "Not ready." label. The same label instance is
            // returned for every missing aspect.
            return owner.statusLabel;
        }
    }
}
