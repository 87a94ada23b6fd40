/*
 * Exports the currently selected Promus range. On export it takes the session calendar from the
 * PromusModule state and the selected range from the PingViewModule view. It passes both, with the
 * progress listener and task parameters, to the inherited exportRange.
 */
package no.torteno.promus.lsss.pick;

import no.torteno.lsss.MainWindow;
import no.torteno.lsss.commands.export.ExportAction;
import no.torteno.promus.lsss.PromusModule;
import no.torteno.promus.lsss.session.SessionController;
import no.torteno.tools.TaskParameters;
import no.torteno.tools.progress.ProgressListener;
import no.torteno.tools.props.PropertyGroup;

/**
 * Export action for the active Promus range
 */
public class ExportRangeAction extends ExportAction {

    public ExportRangeAction(MainWindow mwi) {
        super(mwi, new PropertyGroup("PromusData", "Promus data"), "Export active Promus range");
    }

    @Override
    public void export(ProgressListener ph, TaskParameters params) {
        // Both modules are looked up by class from the main window on every export, so the current
        // selection and calendar are always used.
        PromusModule module = getMainWindow().getModules().get(PromusModule.class);
        SessionController state = module.getState().getState();
        PingViewModule comp = getMainWindow().getViews().get(PingViewModule.class);
        exportRange(state.getCalendar(), comp.selectedRange(), ph, params);
    }
}
