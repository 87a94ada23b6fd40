/*
 * Shows the selected school's grow parameters in the editor those parameters create, with false
 * passed to createEditor.
 */
package no.torteno.promus.lsss.view;

import javax.swing.JComponent;

class GrowParamsNode extends ContentProvider {

    final SchoolDetailPanel owner;

    GrowParamsNode(SchoolDetailPanel owner) {
        this.owner = owner;
    }

    @Override
    JComponent createComponent() {
        return owner.school.getGrowParams().createEditor(false);
    }
}
