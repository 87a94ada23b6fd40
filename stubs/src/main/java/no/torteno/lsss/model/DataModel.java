// Stand-in for the desktop host's data model: the survey chosen and the acoustic categories of the host database.
package no.torteno.lsss.model;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import no.torteno.lsss.LsssContext;
import no.torteno.lsss.database.tables.hibernate.AcousticCategory;
import no.torteno.lsss.database.tables.hibernate.Survey;
import no.torteno.tools.event.ChangeSignal;

import org.jetbrains.annotations.Nullable;

public class DataModel {
    private final LsssContext host;
    private final ChangeSignal categoryUpdates = new ChangeSignal();

    public DataModel(LsssContext host) {
        this.host = host;
    }

    public Surveys getSurveys() {
        return new Surveys();
    }

    public AcousticCategories getAcousticCategories() {
        return new AcousticCategories();
    }

    /** The surveys, one of them chosen. */
    public final class Surveys {
        /** The current survey of the host's database model, or null. */
        @Nullable
        public Survey getSelectedSurvey() {
            return host.getModel().getDatabaseModel().getSurvey();
        }
    }

    /** The acoustic categories, as a list model. */
    public final class AcousticCategories {
        public AcousticCategories getModel() {
            return this;
        }

        /** The categories stored in the host's database; none without one. */
        public List<AcousticCategory> getAll() {
            return host.getDatabase() == null ? List.of()
                    : host.getDatabase().getSessionRunner().query(s -> s
                            .createQuery("from " + AcousticCategory.class.getName(), AcousticCategory.class).list());
        }

        /** The categories by their number. */
        public Map<Integer, AcousticCategory> getCategoriesById() {
            Map<Integer, AcousticCategory> byId = new LinkedHashMap<>();
            getAll().forEach(c -> byId.put(c.getCompId().getAcousticCategory(), c));
            return byId;
        }

        /** Fired when the host's categories change. */
        public ChangeSignal updates() {
            return categoryUpdates;
        }
    }
}
