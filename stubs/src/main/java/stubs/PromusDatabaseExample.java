// Example: the desktop host's part around the promus plug-in's database (049): the host's database on H2 with the
// plug-in's tables, its school summary (store, delete a time range) and its reports. It begins where the plug-in hands
// the host its rows (the plug-in itself, behind its feature check, runs in PromusPluginExample).
package stubs;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashSet;
import java.util.List;
import java.util.Optional;
import java.util.Set;

import no.torteno.lsss.Gui;
import no.torteno.lsss.LsssContext;
import no.torteno.lsss.Project;
import no.torteno.lsss.app.core.SettingsStore;
import no.torteno.lsss.app.core.UserRights;
import no.torteno.lsss.config.settings.directories.keys.DirectoryKey;
import no.torteno.lsss.database.CoreDatabase;
import no.torteno.lsss.database.reports.ReportContext;
import no.torteno.lsss.database.tables.hibernate.AcousticCategory;
import no.torteno.lsss.database.tables.hibernate.AcousticCategoryPK;
import no.torteno.lsss.database.tables.hibernate.Nation;
import no.torteno.lsss.database.tables.hibernate.Observation;
import no.torteno.lsss.database.tables.hibernate.ObservationPK;
import no.torteno.lsss.database.tables.hibernate.Platform;
import no.torteno.lsss.database.tables.hibernate.Survey;
import no.torteno.lsss.database.tables.hibernate.SurveyPK;
import no.torteno.lsss.database.util.ObservationTime;
import no.torteno.promus.lsss.database.CategoryType;
import no.torteno.promus.lsss.database.ObjectKind;
import no.torteno.promus.lsss.database.PromusDataType;
import no.torteno.promus.lsss.engine.database.ObservationRecords;
import no.torteno.promus.lsss.engine.database.SchoolSummaryManager;
import no.torteno.promus.lsss.engine.database.promusreports.PromusReports;
import no.torteno.promus.lsss.engine.database.tables.hibernate.BoxRefType3D;
import no.torteno.promus.lsss.engine.database.tables.hibernate.Preprocess3D;
import no.torteno.promus.lsss.engine.database.tables.hibernate.Preprocess3DPK;
import no.torteno.promus.lsss.engine.database.tables.hibernate.Scatter3D;
import no.torteno.promus.lsss.engine.database.tables.hibernate.Scatter3DPK;
import no.torteno.promus.lsss.engine.database.tables.hibernate.ScatterData3D;
import no.torteno.promus.lsss.engine.database.tables.hibernate.ScatterData3DPK;
import no.torteno.promus.lsss.engine.database.tables.hibernate.ScatterObject3D;
import no.torteno.promus.lsss.engine.database.tables.hibernate.ScatterObject3DPK;
import no.torteno.promus.lsss.engine.database.tables.hibernate.ScatterType3D;
import no.torteno.promus.lsss.engine.database.tables.hibernate.SchoolCategory3D;
import no.torteno.promus.lsss.engine.database.tables.hibernate.SchoolCategory3DPK;
import no.torteno.promus.lsss.engine.database.tables.hibernate.SchoolCategorySystem3D;
import no.torteno.promus.lsss.engine.database.tables.hibernate.SchoolData3D;
import no.torteno.promus.lsss.engine.database.tables.hibernate.SchoolData3DPK;
import no.torteno.promus.lsss.engine.database.tables.hibernate.SchoolDetect3D;
import no.torteno.promus.lsss.engine.database.tables.hibernate.SchoolGrow3D;
import no.torteno.promus.lsss.engine.database.tables.hibernate.SchoolGrow3DPK;
import no.torteno.promus.lsss.engine.database.tables.hibernate.SchoolMorphology3D;
import no.torteno.promus.lsss.engine.database.tables.hibernate.SchoolMorphology3DPK;
import no.torteno.promus.lsss.engine.database.tables.hibernate.SchoolObjectType3D;
import no.torteno.promus.lsss.engine.database.tables.hibernate.SchoolPosition3D;
import no.torteno.tools.ProgressListener;
import no.torteno.tools.concurrent.CancelToken;
import no.torteno.tools.db.Database;
import no.torteno.tools.persistence.PersistentObject;
import no.torteno.tools.range.SortedRangeSet;

/**
 * {@code PromusDatabaseExample OUT_DIR [REPORT_SETTINGS_JSON]}: opens the host database in OUT_DIR, stores two
 * hand-made schools (10:00 and 11:00) and the 3D scatter of the first, prints the rows of each table, writes the
 * reports the settings pick (default: all) into OUT_DIR/output/promus, deletes the schools from 10:30 to 12:00 and
 * prints the rows again.
 */
public final class PromusDatabaseExample {
    private static final short NATION = 58;
    private static final short PLATFORM = 4174;
    private static final int SURVEY = 2026001;
    private static final int DATE = 20261214;
    private static final int CATEGORY = 12;
    private static final short PELAGIC = 1;
    private static final List<Class<? extends PersistentObject>> TABLES = List.of(ScatterType3D.class,
            SchoolCategorySystem3D.class, SchoolObjectType3D.class, BoxRefType3D.class, ScatterObject3D.class,
            Scatter3D.class, ScatterData3D.class, SchoolCategory3D.class, SchoolGrow3D.class, Preprocess3D.class,
            SchoolDetect3D.class, SchoolMorphology3D.class, SchoolData3D.class, SchoolPosition3D.class);

    private PromusDatabaseExample() {
    }

    public static void main(String[] args) throws IOException {
        Path dir = Files.createDirectories(Path.of(args[0]));
        Path output = Files.createDirectories(dir.resolve("output"));
        Path settings = Files.createDirectories(output.resolve("promus")).resolve("scratch_PromusReportSettings");
        Files.writeString(settings, args.length > 1 ? Files.readString(Path.of(args[1]))
                : "{\"selectedReports\": [1, 2, 3, 4, 5, 7, 10, 11, 12, 21, 22, 23]}");
        try (Database db = CoreDatabase.open(dir, TABLES)) {
            SettingsStore store = new SettingsStore();
            store.put(DirectoryKey.REPORT_OUTPUT.name(), Optional.of(output.toString()));
            LsssContext context = new LsssContext(new Project(Runnable::run), new Gui(null), store,
                    new UserRights(Set.of()));
            context.setDatabase(db);
            Survey survey = storeSurvey(db);

            SchoolSummaryManager summary = new SchoolSummaryManager(context);
            ObservationRecords records = new ObservationRecords();
            addSchool(records, 1, 10000000, 0);
            addSchool(records, 2, 11000000, 1);
            records.getSchoolGrows().add(new SchoolGrow3D(new SchoolGrow3DPK(NATION, PLATFORM, SURVEY, 0),
                    "min 7 pings, threshold -70 dB"));
            db.getSessionRunner().run(summary.saveSummary(records));
            storeScatter(db, 10000000);
            printRows("stored", db);

            PromusReports reports = new PromusReports(new ReportContext(context, DATE, 0, DATE, 23595999));
            reports.generate(survey, output, new CancelToken(), ProgressListener.noop());
            try (var files = Files.list(output.resolve("promus"))) {
                files.map(f -> f.getFileName().toString()).sorted().forEach(f -> System.out.println("report " + f));
            }

            SortedRangeSet<Long> range = new SortedRangeSet<>();
            long from = ObservationTime.toMillis(new ObservationPK(NATION, PLATFORM, SURVEY, DATE, 10300000, (short) 0));
            range.addBounds(from, from + 90 * 60 * 1000);
            db.getSessionRunner().run(summary.removeMatching(range));
            summary.flushChanges();
            printRows("after deleting 10:30-12:00", db);
        }
    }

    /** The example survey (nation, platform, survey and the herring category) in the host's database. */
    public static Survey storeSurvey(Database db) {
        Nation nation = new Nation(NATION, "Norway");
        Platform platform = new Platform(PLATFORM, "Research vessel", nation);
        Survey survey = new Survey(new SurveyPK(NATION, PLATFORM, SURVEY), "Example survey", platform);
        db.getSessionRunner().run(session -> {
            session.save(nation);
            session.save(platform);
            session.save(survey);
            session.save(new AcousticCategory(new AcousticCategoryPK(NATION, PLATFORM, CATEGORY), "Herring"));
        });
        return survey;
    }

    /**
     * A school's rows as the plug-in's record builder makes them.
     */
    private static void addSchool(ObservationRecords records, int object, int time, int preprocess) {
        short type = PromusDataType.PROMUS_SCATTER_OBJECT_SCHOOL.getCode();
        records.getObservations().add(new Observation(new ObservationPK(NATION, PLATFORM, SURVEY, DATE, time, type),
                12.5f, 60.5f, 5.25f, 0));
        ScatterObject3DPK key = new ScatterObject3DPK(NATION, PLATFORM, SURVEY, object);
        Set<SchoolCategory3D> categories = new HashSet<>(Set.of(new SchoolCategory3D(new SchoolCategory3DPK(NATION,
                PLATFORM, SURVEY, object, CategoryType.ACOUSTIC_CATEGORY.getCode(), CATEGORY), 100f)));
        ScatterObject3D school = new ScatterObject3D(key, DATE, time, type, 0, null, null, null, categories);
        records.getScatterObjects().add(school);
        short kind = ObjectKind.SchoolDetectedUncorrected.getCode();
        SchoolMorphology3DPK shapeKey = new SchoolMorphology3DPK(NATION, PLATFORM, SURVEY, object, 0, kind);
        SchoolPosition3D position = new SchoolPosition3D(shapeKey, DATE, time, 12.5f, 60.5f, 5.25f, 40f);
        SchoolMorphology3D shape = new SchoolMorphology3D(shapeKey, DATE, time, 0, 40, 10, 40, 20, 0, 20, 1500, 0, 0,
                0, 0, 800, 1200, 0, 13, 2, 1, (short) 0, (short) 1, 30, 35, 80, 1, (short) -1, (short) -1, null, null,
                position, null, null);
        position.setSchoolMorphology3D(shape);
        shape.setScatterObject3D(school);
        SchoolData3D sv = new SchoolData3D(new SchoolData3DPK(NATION, PLATFORM, SURVEY, object, kind, 0, 0), DATE, time,
                90000, 90000, 1e-3f, 2e-6f, -1f);
        sv.setSchoolMorphology3D(shape);
        shape.setSchoolData3D(new HashSet<>(Set.of(sv)));
        records.getSchoolMorphologies().add(shape);
        records.getPreprocesses().add(new Preprocess3D(new Preprocess3DPK(NATION, PLATFORM, SURVEY, preprocess),
                preprocess == 0 ? "No processing" : "PromusNoiseModule -> PromusBottomModule"));
        SchoolDetect3D detect = new SchoolDetect3D(key, -60, -70, (short) 0, 0, preprocess);
        detect.setScatterObject3D(school);
        records.getSchoolDetects().add(detect);
    }

    /**
     * One interval of the example survey's 3D scatter: its observation saved, its Scatter3D record (0.1 nmi, 2-degree
     * fans, 5 m range channels up to 200 m) given to be filled in and saved.
     */
    public static Scatter3D scatterInterval(org.hibernate.Session session, int time) {
        session.save(new Observation(new ObservationPK(NATION, PLATFORM, SURVEY, DATE, time,
                PromusDataType.PROMUS_SCATTERED_FISH_DATA.getCode()), 12.5f, 60.5f, 5.25f, 0));
        Scatter3D record = new Scatter3D(new Scatter3DPK(NATION, PLATFORM, SURVEY, 1, DATE, time, PELAGIC));
        record.setObservationType(PromusDataType.PROMUS_SCATTERED_FISH_DATA.getCode());
        record.setDistanceInterval(0.1f);
        record.setPhiDelta(2);
        record.setRangeDelta(5);
        record.setRangeMax(200);
        return record;
    }

    /**
     * The 3D scatter of the first school's interval: Sv per fan (phi) and range channel, summed over theta.
     */
    private static void storeScatter(Database db, int time) {
        db.getSessionRunner().run(session -> {
            Scatter3D record = scatterInterval(session, time);
            record.setThetaMin(58);
            record.setThetaMax(122);
            record.setThetaDelta(20);
            record.setPhiMax(40);
            record.setFrequencyMin(75000);
            record.setFrequencyMax(112000);
            session.save(record);
            session.save(new ScatterData3D(new ScatterData3DPK(NATION, PLATFORM, SURVEY, 1, PELAGIC, DATE, time, 90000,
                    CATEGORY, 0, 0, 0), 3000f));
            for (int fan = 1; fan <= 3; fan++) {
                for (int range : new int[] {0, 4, 5}) {
                    session.save(new ScatterData3D(new ScatterData3DPK(NATION, PLATFORM, SURVEY, 1, PELAGIC, DATE, time,
                            90000, CATEGORY, range, 0, fan), range == 0 ? 500f * fan : 250f * fan));
                }
            }
        });
    }

    private static void printRows(String title, Database db) {
        System.out.println(title + ":");
        for (Class<?> table : List.of(Observation.class, ScatterObject3D.class, SchoolCategory3D.class,
                SchoolMorphology3D.class, SchoolData3D.class, SchoolPosition3D.class, SchoolDetect3D.class,
                SchoolGrow3D.class, Preprocess3D.class, Scatter3D.class, ScatterData3D.class)) {
            long rows = db.getSessionRunner().query(session -> (Long) session
                    .createQuery("select count(*) from " + table.getName()).uniqueResult());
            System.out.println("  " + table.getSimpleName() + ": " + rows);
        }
    }
}
