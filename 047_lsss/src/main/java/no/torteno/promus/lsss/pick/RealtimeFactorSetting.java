/*
 * Choice setting over Number values whose change hook reloads the toolbar of every panel in the
 * owner's presenters, with no call to super. isStored always returns false.
 */
package no.torteno.promus.lsss.pick;

import no.torteno.tools.setting.ChoiceSetting;
import no.torteno.tools.setting.SettingName;

/**
 * Setting for the realtime factor of the ping animation.
 */
class RealtimeFactorSetting extends ChoiceSetting<Number> {

    final PingViewModule owner;

    /**
     * The options are handed to the base class as given; PingViewModule supplies REALTIME_FACTORS.
     */
    RealtimeFactorSetting(PingViewModule owner, SettingName meta, Number value, String description, Number[] options) {
        super(meta, value, description, options);
        this.owner = owner;
    }

    @Override
    protected void onChanged() {
        owner.presenters.forEach((VisualizationPanel p) -> p.reloadToolbar());
    }

    @Override
    public boolean isStored() {
        return false;
    }
}
