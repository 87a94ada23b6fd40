// Stand-in for the desktop host's target data table of a store: the database and survey rows are written to.
package no.torteno.lsss.database.tables;

import no.torteno.lsss.database.tables.hibernate.Survey;
import no.torteno.tools.db.Database;

import org.jetbrains.annotations.Nullable;

public record DataTable(Database database, @Nullable Survey survey) {
}
