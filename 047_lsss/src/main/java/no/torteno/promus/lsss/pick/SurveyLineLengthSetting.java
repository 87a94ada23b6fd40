/*
 * Int setting whose change hook, only in fix mode, builds a PingSampler from the owner's current
 * ping and timeline and stores it as surveyLine. It then sets the owner's line renderer to the
 * sampler's collected samples and refreshes.
 */
package no.torteno.promus.lsss.pick;

import no.torteno.tools.setting.ColumnGroup;
import no.torteno.tools.setting.Constraint;
import no.torteno.tools.setting.IntSetting;
import no.torteno.tools.setting.SettingName;

class SurveyLineLengthSetting extends IntSetting {

    final PingViewModule owner;

    SurveyLineLengthSetting(PingViewModule owner, SettingName meta, int value, ColumnGroup group, String description, Constraint bounds) {
        super(meta, value, group, description, bounds);
        this.owner = owner;
    }

    @Override
    protected void onChanged() {
        // Outside fix mode a change does nothing here.
        if (owner.isFixMode()) {
            owner.surveyLine = new PingSampler(owner.currentData,
                    owner.dataRanges.getTimeline());
            // The setting value is passed as the half-length around the current ping; it is 150 by
            // default.
            owner.renderer.setPoints(owner.surveyLine.collectSamples(
                    owner.currentData.getPing(),
                    owner.dataRanges.getTimeline(),
                    getValue()));
            owner.refresh();
        }
    }
}
