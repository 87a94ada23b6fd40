/*
 * Content for the "Per ping" heading in the school detail tree; it shows only a fixed descriptive
 * label.
 */
package no.torteno.promus.lsss.view;

import javax.swing.JComponent;
import javax.swing.JLabel;

class PerPingNode extends ContentProvider {
    final SchoolDetailPanel owner;

    PerPingNode(SchoolDetailPanel owner) {
        this.owner = owner;
    }

    @Override
    JComponent createComponent() {
        return new JLabel("Aspects for selected ping and school");
    }
}
