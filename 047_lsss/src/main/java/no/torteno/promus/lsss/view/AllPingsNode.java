/*
 * Content for the "All pings" heading in the school detail tree; it shows only a fixed descriptive
 * label.
 */
package no.torteno.promus.lsss.view;

import javax.swing.JComponent;
import javax.swing.JLabel;

class AllPingsNode extends ContentProvider {

    final SchoolDetailPanel owner;

    AllPingsNode(SchoolDetailPanel owner) {
        this.owner = owner;
    }

    @Override
    JComponent createComponent() {
        return new JLabel("Aspects for all pings in selected school");
    }
}
