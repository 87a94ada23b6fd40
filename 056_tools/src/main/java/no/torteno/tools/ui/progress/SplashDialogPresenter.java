/*
 * ProgressSink that logs each update and shows it in a lazily built ProgressDialog. The
 * constructor asks for that dialog to be created and made visible.
 */
package no.torteno.tools.ui.progress;

import no.torteno.tools.crypto.AppInfo;
import no.torteno.tools.crypto.License;
import no.torteno.tools.error.ErrorLogs;
import no.torteno.tools.ui.LazyView;

public class SplashDialogPresenter implements ProgressSink {

    final String title;
    final License license;
    final AppInfo branding;
    private final LazyView<ProgressDialog> dialog;

    public SplashDialogPresenter(String title, License license, AppInfo branding) {
        this.title = title;
        this.license = license;
        this.branding = branding;
        this.dialog = new LazyView<>(() -> new ProgressDialog(this));
        dialog.accessCreating(it -> it.dialog.setVisible(true));
    }

    @Override
    public void setStatus(String status) {
        ErrorLogs.Log.info(status);
        dialog.accessLater(it -> {
            it.messageLabel.setText(status);
            // A new status clears the previous detail text.
            it.detailLabel.setText(null);
        });
    }

    @Override
    public void setDetail(String detail) {
        ErrorLogs.Log.finest(detail);
        ErrorLogs.Log.finest(detail);
        dialog.accessLater(it -> it.detailLabel.setText(detail));
    }

    @Override
    public void close() {
        // The dialog ignores its own close button, so this call is what disposes the window.
        dialog.accessLater(it -> it.dialog.dispose());
    }
}
