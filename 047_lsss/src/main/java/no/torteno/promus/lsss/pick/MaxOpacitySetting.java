package no.torteno.promus.lsss.pick;

import no.torteno.tools.setting.ColumnGroup;
import no.torteno.tools.setting.Constraint;
import no.torteno.tools.setting.FloatSetting;
import no.torteno.tools.setting.SettingName;

/**
 * Sets the max opacity of the current color curve and passes
 * new values on to the presenters.
 */
class MaxOpacitySetting extends FloatSetting {

    /**
     * Receives every value as the user changes it and forwards it to all open panels.
     */
    final PingViewModule owner;

    MaxOpacitySetting(PingViewModule owner, SettingName meta, float value, ColumnGroup group, String description, Constraint bounds) {
        super(meta, value, group, description, bounds);
        this.owner = owner;
    }

    @Override
    protected void onChanged() {
        owner.presenters.forEach((VisualizationPanel p) -> p.setMaxOpacity(getValue()));
    }
}
