// Stand-in for the desktop host's report provider: a plug-in's reports, written from the database for a survey.
package no.torteno.lsss.database;

import java.nio.file.Path;

import no.torteno.lsss.database.tables.hibernate.Survey;
import no.torteno.tools.ProgressListener;
import no.torteno.tools.concurrent.CancelToken;
import no.torteno.tools.swing.files.FileType;
import no.torteno.tools.ui.LazyView;
import no.torteno.tools.ui.View;

/**
 * The host lists each provider's settings panel on its report page and asks each to write its reports into the
 * report output folder.
 */
public interface ReportProvider {

    String getDisplayName();

    FileType getReportType();

    LazyView<? extends View> getPanels();

    /**
     * Writes the reports of the survey below the folder.
     */
    void generate(Survey survey, Path folder, CancelToken cancel, ProgressListener listener);

    /**
     * Deletes what {@link #generate} wrote below the folder.
     */
    void cleanOutput(Path folder);
}
