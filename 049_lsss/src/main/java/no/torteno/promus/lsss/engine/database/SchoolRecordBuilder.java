/*
 * Turns the schools of a growth session into database row objects for one survey and collects them
 * in an ObservationRecords. The constructor keeps only the schools whose source sample passes the
 * filter. buildRecords then walks each kept school and creates, in order, its observation, its
 * scatter object with acoustic categories, a whole-school morphology under sequence 0, one
 * morphology and one ping observation per positioned ping, and a detect row. Grow-parameter text
 * and processing-chain descriptions are mapped to integer codes by resolveGrowCode and
 * resolvePreprocessCode. The maps of issued codes live on the builder, so a later buildRecords
 * call on the same builder reuses a code without adding its row again.
 */
package no.torteno.promus.lsss.engine.database;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import no.torteno.korona.Korona;
import no.torteno.korona.computation.ProcessingChain;
import no.torteno.korona.computation.ProcessingModule;
import no.torteno.korona.data.config.ModuleConfiguration;
import no.torteno.korona.data.ping.PingIndex;
import no.torteno.korona.data.sample.SampleFilter;
import no.torteno.korona.data.source.EchogramSource;
import no.torteno.lsss.LsssContext;
import no.torteno.lsss.database.datetime.ObservationDateTime;
import no.torteno.lsss.database.tables.ObservationType;
import no.torteno.lsss.database.tables.hibernate.Observation;
import no.torteno.lsss.database.tables.hibernate.ObservationPK;
import no.torteno.lsss.database.tables.hibernate.Survey;
import no.torteno.promus.lsss.database.CategoryType;
import no.torteno.promus.lsss.database.PromusDataType;
import no.torteno.promus.lsss.database.DataScope;
import no.torteno.promus.lsss.database.ObjectKind;
import no.torteno.promus.lsss.engine.database.tables.hibernate.Preprocess3D;
import no.torteno.promus.lsss.engine.database.tables.hibernate.Preprocess3DPK;
import no.torteno.promus.lsss.engine.database.tables.hibernate.ScatterObject3D;
import no.torteno.promus.lsss.engine.database.tables.hibernate.ScatterObject3DPK;
import no.torteno.promus.lsss.engine.database.tables.hibernate.SchoolCategory3D;
import no.torteno.promus.lsss.engine.database.tables.hibernate.SchoolCategory3DPK;
import no.torteno.promus.lsss.engine.database.tables.hibernate.SchoolData3D;
import no.torteno.promus.lsss.engine.database.tables.hibernate.SchoolData3DPK;
import no.torteno.promus.lsss.engine.database.tables.hibernate.SchoolDetect3D;
import no.torteno.promus.lsss.engine.database.tables.hibernate.SchoolGrow3D;
import no.torteno.promus.lsss.engine.database.tables.hibernate.SchoolGrow3DPK;
import no.torteno.promus.lsss.engine.database.tables.hibernate.SchoolMorphology3D;
import no.torteno.promus.lsss.engine.database.tables.hibernate.SchoolMorphology3DPK;
import no.torteno.promus.lsss.engine.database.tables.hibernate.SchoolPosition3D;
import no.torteno.promus.lsss.grow.AllPings;
import no.torteno.promus.lsss.grow.GrowthSession;
import no.torteno.promus.lsss.grow.NtDatePings;
import no.torteno.promus.lsss.grow.School;
import no.torteno.promus.lsss.school.aspects.distribution.AverageSvAspect;
import no.torteno.promus.lsss.school.aspects.distribution.SvDistribution;
import no.torteno.promus.lsss.holes.HoleDetector;
import no.torteno.promus.lsss.c.a.a.render.MorphologyAnalysis;
import no.torteno.promus.lsss.c.a.a.render.MorphologyMath;
import no.torteno.promus.lsss.c.a.a.render.SchoolGridCache;
import no.torteno.promus.lsss.c.a.a.nuclei.NucleiAnalyzer;
import no.torteno.promus.lsss.position.PositionAnalysis;
import no.torteno.tools.geo.GeoPoint;
import no.torteno.tools.math.geometry.GeoReference;
import no.torteno.tools.numeric.NumericValues;
import no.torteno.tools.time.NtTime;

public final class SchoolRecordBuilder {

    private final GrowthSession scatterData;
    /**
     * Fixed at construction. buildRecords still changes these schools, because it assigns object
     * numbers to them.
     */
    private final List<School> schools;
    /**
     * Description-to-code maps for the codes this builder issued itself. They are consulted after
     * the summary manager's stored settings and are never cleared between buildRecords calls.
     */
    private final Map<String, Integer> growCodes = new HashMap<>();
    private final Map<String, Integer> preprocessCodes = new HashMap<>();

    public SchoolRecordBuilder(SampleFilter filter, GrowthSession scatterData) {
        this.scatterData = scatterData;
        // filterSchools reads scatterData, so the field has to be assigned before this call.
        this.schools = filterSchools(filter);
    }

    private List<School> filterSchools(SampleFilter filter) {
        List<School> result = new ArrayList<>();
        for (School school : scatterData.getSchools()) {
            // The filter is tested against the school's source sample ping index. Schools that
            // fail it are left out of every later step.
            if (filter.accepts(school.getSourceData().sample)) {
                result.add(school);
            }
        }
        return result;
    }

    /**
     * Builds a fresh ObservationRecords on each call. cells supplies ping positions and
     * observation data. One of the two processing sources is chosen per school for its
     * preprocessing description. summaryManager supplies codes already stored, and the counts from
     * which new codes start.
     */
    public ObservationRecords buildRecords(LsssContext session, Survey survey, EchogramSource cells, EchogramSource processingDefault, EchogramSource processingGrow, SchoolSummaryManager summaryManager) {
        ObservationRecords records = new ObservationRecords();

        for (School school : schools) {
            // The school's start time gives the date/time pair in the observation key. The key's
            // type is the scatter-object-school code, which separates it from the per-ping PING
            // observations.
            long startTime = NtTime.toMillis(school.getStartTime());
            ObservationDateTime date = new ObservationDateTime(startTime);

            PingIndex echoSample = school.getSourceData().sample;

            Observation observation = ObservationFactory.createObservation(
                    new ObservationPK(
                    survey.getCompId().getNation(),
                    survey.getCompId().getPlatform(),
                    survey.getCompId().getSurvey(),
                    date.getDate(),
                    date.getTime(),
                    PromusDataType.PROMUS_SCATTER_OBJECT_SCHOOL.getCode()),
                    cells,
                    echoSample);
            records.getObservations().add(observation);

            int objectNumber = school.getObjectNumber();
            // -1 marks a school with no object number yet. The next number is drawn from the
            // database sequence and written back to the school. The morphology keys read
            // school.getObjectNumber(), so they match this key, and a rebuild reuses the same
            // number.
            if (objectNumber == -1) {
                objectNumber = session.getDatabase().getObjectNumbers().next();
            }
            school.setObjectNumber(objectNumber);
            ScatterObject3DPK key = new ScatterObject3DPK(survey.getCompId().getNation(), survey.getCompId().getPlatform(), survey.getCompId().getSurvey(), school.getObjectNumber());

            Set<SchoolCategory3D> categories = new HashSet<>();
            // One category row per entry of the first correction's category map. The float value
            // is multiplied by 100, so 0.25 is stored as 25.
            for (Map.Entry<Integer, Float> entry : school.getFirstCorrection().getCategories().entrySet()) {
                SchoolCategory3DPK categoryKey = new SchoolCategory3DPK(
                        survey.getCompId().getNation(),
                        survey.getCompId().getPlatform(),
                        survey.getCompId().getSurvey(),
                        school.getObjectNumber(),
                        CategoryType.ACOUSTIC_CATEGORY.getCode(), entry.getKey());
                categories.add(
                        new SchoolCategory3D(
                        categoryKey,
                        entry.getValue() * 100));
            }

            // Date, time and type are copied from the observation's key so the scatter object
            // points at the observation created above.
            ScatterObject3D scatterObject3D = new ScatterObject3D(
                    key,
                    observation.getCompId().getObservationDate(),
                    observation.getCompId().getObservationTime(),
                    observation.getCompId().getObservationType(),
                    0,
                    null,
                    null,
                    null,
                    categories);
            records.getScatterObjects().add(scatterObject3D);

            // Whole-school morphology, built from the school's data source over all its entries,
            // with sequence 0.
            SchoolMorphology3D uncorrected = buildSchoolMorphology(
                    survey,
                    observation,
                    school,
                    school.getDataSource(),
                    school.getEntries().values(),
                    ObjectKind.SchoolDetectedUncorrected);
            records.getSchoolMorphologies().add(uncorrected);
            // The link is set on the child so the morphology refers to its scatter object. The
            // scatter object itself was built without morphologies.
            uncorrected.setScatterObject3D(scatterObject3D);

            // Counting starts at 1 because sequence 0 belongs to the whole-school row. Per-ping
            // rows get sequences 1..n in entry iteration order.
            int counter = 1;
            for (NtDatePings entry : school.getEntries().values()) {
                // Maps the nth entry to the nth ping after the school's start sample. For example,
                // start ping 1000 and the third entry give ping 1002.
                long ping = school.getSourceData().sample.getPingIndex() + (counter - 1);

                GeoPoint cell = cells.getPing(ping).getPosition();
                // A ping with no position gets neither a morphology nor a ping observation. The
                // counter still advances, so later entries keep their sequence and ping offset.
                if (cell != null) {
                    SchoolMorphology3D singleUncorrected = buildMorphology(
                            survey,
                            observation,
                            school,
                            counter,
                            entry,
                            ObjectKind.SchoolDetectedUncorrected,
                            cell);
                    records.getSchoolMorphologies().add(singleUncorrected);
                    singleUncorrected.setScatterObject3D(scatterObject3D);

                    // Ping observation keyed by the entry's own timestamp rather than the school
                    // start time.
                    Observation parsed = buildObservation(
                            survey,
                            school,
                            entry,
                            cells);
                    records.getObservations().add(parsed);
                }
                counter++;
            }

            // The grow parameters' toString text is the lookup key, so schools with identical
            // settings share one code.
            int growSetting = resolveGrowCode(summaryManager, records, scatterObject3D, school.getGrowParameters().toString());

            String preprocessingXml;
            // The processing description comes from the processed source only when growing ran on
            // processed files. Otherwise it comes from the default source.
            if (school.getGrowParameters().growOnProcessedFiles.isTrue()) {
                preprocessingXml = describeProcessing(session, processingGrow);
            } else {
                preprocessingXml = describeProcessing(session, processingDefault);
            }
            int preprocessing = resolvePreprocessCode(summaryManager, records, scatterObject3D, preprocessingXml);

            // The lower and upper bounds of the grow parameters' Sv range are stored beside the
            // two resolved codes.
            SchoolDetect3D schoolDetect3D = new SchoolDetect3D(
                    scatterObject3D.getCompId(),
                    school.getGrowParameters().sv.toRange().lo,
                    school.getGrowParameters().sv.toRange().hi,
                    (short) 0,
                    growSetting,
                    preprocessing);
            schoolDetect3D.setScatterObject3D(scatterObject3D);
            records.getSchoolDetects().add(schoolDetect3D);
        }

        return records;
    }

    /**
     * Rebuilds a processing chain from the source's module configurations, then joins the names of
     * the chain's resulting modules with " -> ", e.g. "Filter -> Smooth". The returned text is the
     * key for preprocessing codes. When there are no module configurations the text is "No
     * processing".
     */
    private static String describeProcessing(LsssContext session, EchogramSource processing) {
        List<ModuleConfiguration> elements = processing.getSettings().ofType(ModuleConfiguration.class).toList();

        if (!elements.isEmpty()) {
            Korona korona = session.getKorona();
            ProcessingChain computation = new ProcessingChain(korona, korona.getConfiguration());

            for (ModuleConfiguration element : elements) {
                computation.add(element.getDocument().getRootElement());
            }

            // The flag keeps the separator out before the first name.
            boolean first = true;
            StringBuilder sb = new StringBuilder();
            List<ProcessingModule> deepElements = computation.getModules();
            for (ProcessingModule element : deepElements) {
                if (!first) {
                    sb.append(" -> ");
                }
                sb.append(element.getName());
                first = false;
            }
            return sb.toString();
        } else {
            return "No processing";
        }
    }

    /**
     * Looks up a code in three steps. The summary manager's stored settings come first, and a
     * match there adds no row. This builder's own map comes next. Otherwise a new code is issued,
     * and only then is a SchoolGrow3D row added, keyed by the scatter object's nation, platform
     * and survey.
     */
    private int resolveGrowCode(SchoolSummaryManager summaryManager, ObservationRecords records, ScatterObject3D scatterObject3D, String description) {
        int code;
        if (summaryManager.getSchoolGrowSettings().containsKey(description)) {
            code = summaryManager.getSchoolGrowSettings().get(description);
        } else if (growCodes.containsKey(description)) {
            code = growCodes.get(description);
        } else {
            // A new code starts at the summary manager's count and steps past values this builder
            // already issued. For example, a count of 5 with local codes 5 and 6 yields 7.
            code = summaryManager.getSchoolGrowCount();
            while (growCodes.containsValue(code)) {
                code++;
            }
            growCodes.put(description, code);

            SchoolGrow3DPK key = new SchoolGrow3DPK(scatterObject3D.getCompId().getNation(), scatterObject3D.getCompId().getPlatform(), scatterObject3D.getCompId().getSurvey(), code);

            SchoolGrow3D schoolGrow3D = new SchoolGrow3D(key, description);
            records.getSchoolGrows().add(schoolGrow3D);
        }
        return code;
    }

    /**
     * Uses the same three-step lookup as resolveGrowCode for preprocessing descriptions. Its own
     * map keeps these codes numbered independently of grow codes, and each new code adds a
     * Preprocess3D row.
     */
    private int resolvePreprocessCode(SchoolSummaryManager summaryManager, ObservationRecords records, ScatterObject3D scatterObject3D, String xmlDescription) {
        int code;
        if (summaryManager.getPreprocessSettings().containsKey(xmlDescription)) {
            code = summaryManager.getPreprocessSettings().get(xmlDescription);
        } else if (preprocessCodes.containsKey(xmlDescription)) {
            code = preprocessCodes.get(xmlDescription);
        } else {
            code = summaryManager.getPreprocessCount();
            while (preprocessCodes.containsValue(code)) {
                code++;
            }
            preprocessCodes.put(xmlDescription, code);

            Preprocess3DPK key = new Preprocess3DPK(scatterObject3D.getCompId().getNation(), scatterObject3D.getCompId().getPlatform(), scatterObject3D.getCompId().getSurvey(), code);
            Preprocess3D preprocess3D = new Preprocess3D(key, xmlDescription);
            records.getPreprocesses().add(preprocess3D);
        }
        return code;
    }

    private static Observation buildObservation(Survey survey, School school, NtDatePings entry, EchogramSource cells) {
        long ntDate = entry.getNtDate();
        // The sample is looked up in the school's data set by the entry timestamp, not by the ping
        // counter used in buildRecords.
        PingIndex echoSample = school.getDataSet().sampleAt(ntDate);
        ObservationDateTime date = new ObservationDateTime(NtTime.toMillis(ntDate));
        int observationDate = date.getDate();
        int observationTime = date.getTime();

        Observation observation = ObservationFactory.createObservation(new ObservationPK(
                survey.getCompId().getNation(),
                survey.getCompId().getPlatform(),
                survey.getCompId().getSurvey(),
                observationDate,
                observationTime,
                ObservationType.PING.getCode()),
                cells,
                echoSample);
        return observation;
    }

    /**
     * The key combines survey identity, the school's object number, the sequence and the
     * object-kind code. The object number must already be assigned, as buildRecords does first.
     */
    private static SchoolMorphology3DPK buildMorphologyKey(Survey survey, School school, int sequence, ObjectKind type) {
        return new SchoolMorphology3DPK(
                survey.getCompId().getNation(),
                survey.getCompId().getPlatform(),
                survey.getCompId().getSurvey(),
                school.getObjectNumber(),
                sequence,
                type.getCode());
    }

    /**
     * Builds one per-ping morphology with its position and data rows. The entry must carry a
     * MorphologyAnalysis, a PositionAnalysis and an SvDistribution. Nuclei and hole analyses are
     * optional. Only the uncorrected and corrected kinds are accepted; any other kind throws
     * IllegalArgumentException.
     */
    private static SchoolMorphology3D buildMorphology(Survey survey, Observation observation, School school, int sequence, NtDatePings entry, ObjectKind type, GeoPoint cell) {

        SchoolMorphology3DPK key = buildMorphologyKey(survey, school, sequence, type);

        float depth;
        float verticalExtension;
        float verticalCenter;
        float horizontal1Extension;
        float horizontal1Center;
        float horizontal2Center;
        float horizontal2Extension;
        float realVolume;
        float boxSurface;
        float boxVolume;
        float maxElongation;
        float minElongation;
        float ecd;
        boolean closed;

        // The date comes from the school start time, so every per-ping row carries the same date
        // as the whole-school row.
        ObservationDateTime date = new ObservationDateTime(NtTime.toMillis(school.getStartTime()));
        int dateYmd = date.getDate();
        int dateTime = date.getTime();
        int depositionSegment = DataScope.Local.getCode();

        MorphologyAnalysis morphology = entry.requireOfType(MorphologyAnalysis.class);
        PositionAnalysis position = entry.requireOfType(PositionAnalysis.class);
        NucleiAnalyzer nuclei = entry.findOfType(NucleiAnalyzer.class);
        HoleDetector holes = entry.findOfType(HoleDetector.class);

        if (type == ObjectKind.SchoolDetectedUncorrected) {
            // The uncorrected box's center, extent and rotation are placed relative to the ping's
            // position by ScatterSample, which supplies depth, extents, centers and volume.
            ScatterSample sample = ScatterSample.from(morphology.getUncorrectedBoxCenter(), morphology.getUncorrectedBoxExtent(), morphology.getUncorrectedBoxRotation(), cell);
            depth = sample.getDepth();
            verticalExtension = sample.getVerticalExtension();
            verticalCenter = sample.getVerticalCenter();
            horizontal1Extension = sample.getHorizontal1Extension();
            horizontal1Center = sample.getHorizontal1Center();
            horizontal2Center = sample.getHorizontal2Center();
            horizontal2Extension = sample.getHorizontal2Extension();
            realVolume = sample.getRealVolume();
            boxSurface = morphology.getUncorrectedSurfaceArea();
            boxVolume = morphology.getUncorrectedVolume();
            ecd = morphology.getUncorrectedSphericity(); // ecd
            maxElongation = morphology.getUncorrectedMaxElongation();
            minElongation = morphology.getUncorrectedMinElongation();
        } else if (type == ObjectKind.SchoolDetectedCorrected) {
            // Same steps as the uncorrected branch, using the corrected box and the corrected
            // surface, volume and elongations.
            ScatterSample sample = ScatterSample.from(morphology.getCorrectedBoxCenter(), morphology.getCorrectedBoxExtent(), morphology.getCorrectedBoxRotation(), cell);
            depth = sample.getDepth();
            verticalExtension = sample.getVerticalExtension();
            verticalCenter = sample.getVerticalCenter();
            horizontal1Extension = sample.getHorizontal1Extension();
            horizontal1Center = sample.getHorizontal1Center();
            horizontal2Center = sample.getHorizontal2Center();
            horizontal2Extension = sample.getHorizontal2Extension();
            realVolume = sample.getRealVolume();
            boxSurface = morphology.getSurfaceArea();
            boxVolume = morphology.getVolume();
            ecd = morphology.getSphericity(); // ecd
            maxElongation = morphology.getCorrectedMaxElongation();
            minElongation = morphology.getCorrectedMinElongation();
        } else {
            throw new IllegalArgumentException(type.toString());
        }

        closed = morphology.getClosed().isTrue();

        SvDistribution svDist = entry.requireOfType(SvDistribution.class);

        // The position row comes from the school timeframe origin, the absolute gravity center and
        // the ship's heading direction.
        ScatterBounds bounds = ScatterBounds.of(school.getTimeframe().getOrigin(), position.getGravityCenterAbsolute(), position.getShipVector().getDirection());

        SchoolPosition3D schoolPosition3D = new SchoolPosition3D(key,
                observation.getCompId().getObservationDate(),
                observation.getCompId().getObservationTime(),
                bounds.getDistance(),
                bounds.getLatitude(),
                bounds.getLongitude(),
                bounds.getDepth());

        // Fields this builder does not compute are 0 or null. Hole and nuclei counts are -1 when
        // that analysis is absent from the entry.
        SchoolMorphology3D schoolMorphology3D = new SchoolMorphology3D(
                key,
                dateYmd,
                dateTime,
                depositionSegment,
                depth,
                verticalExtension,
                verticalCenter,
                horizontal1Extension,
                horizontal1Center,
                horizontal2Extension,
                realVolume,
                horizontal2Center,
                0,
                0,
                0,
                boxSurface,
                boxVolume,
                0,
                ecd,
                maxElongation,
                minElongation,
                (short) 0,
                closed ? (short) 1 : (short) 0,
                position.getBottomDistance().get(),
                position.getSurfaceDistance().getZ(),
                position.getBottomPoint().getZ(),
                school.getFirstCorrection().getCategories().size(),
                (holes != null)
                ? (short) holes.getData() : (short) -1,
                (nuclei != null)
                ? (short) nuclei.getData() : (short) -1,
                null,
                null,
                schoolPosition3D,
                null,
                null);

        // Scales the Sv value written to the data row. For example, an uncorrected volume of 80
        // and a corrected volume of 100 give a ratio of 0.8, so an Sv value of 2 is stored as 1.6.
        float ratio = (type == ObjectKind.SchoolDetectedUncorrected)
                ? 1f
                : (morphology.getUncorrectedVolume() / morphology.getVolume());

        // The weight uses the uncorrected volume for both kinds.
        float weight = svDist.getData() * morphology.getUncorrectedVolume();
        schoolMorphology3D.setSchoolData3D(
                buildSchoolData(schoolMorphology3D,
                ratio,
                svDist.getMinFrequency(),
                svDist.getMaxFrequency(),
                svDist.getData(),
                svDist.getStdDevSv(),
                weight,
                observation));

        // Links the position row back to its morphology, completing the two-way association set up
        // in the constructor.
        schoolPosition3D.setSchoolMorphology3D(schoolMorphology3D);

        return schoolMorphology3D;
    }

    /**
     * Builds the whole-school morphology under sequence 0 by aggregating over all entries. The
     * data source must carry a SchoolGridCache and an AverageSvAspect. Hole and nuclei counts are
     * stored as 0.
     */
    private static SchoolMorphology3D buildSchoolMorphology(Survey survey, Observation observation, School school, AllPings dataSource, Collection<NtDatePings> entries, ObjectKind detectedType) {
        SchoolMorphology3DPK key = buildMorphologyKey(survey, school, 0, detectedType);

        float depth;
        float verticalExtension;
        float verticalCenter;
        float horizontal1Extension;
        float horizontal1Center;
        float horizontal2Center;
        float horizontal2Extension;
        float realVolume;
        float boxSurface;
        float boxVolume;
        float minElongation;
        float maxElongation;
        float ecd;
        boolean closed;

        ObservationDateTime date = new ObservationDateTime(NtTime.toMillis(school.getStartTime()));
        int dateYmd = date.getDate();
        int dateTime = date.getTime();
        int depositionSegment = DataScope.Local.getCode();

        SchoolGridCache morphology = dataSource.requireOfType(SchoolGridCache.class);
        AverageSvAspect deposition = dataSource.requireOfType(AverageSvAspect.class);
        // The grid's geo reference latitude and longitude form the anchor point for both the box
        // sample and the position bounds.
        GeoReference reference = new GeoReference(morphology.getGeoReference());
        GeoPoint cell = new GeoPoint(reference.getLatitude(), reference.getLongitude());

        if (detectedType == ObjectKind.SchoolDetectedUncorrected) {
            ScatterSample sample = ScatterSample.from(
                    morphology.getUncorrectedBoxCenter(),
                    morphology.getUncorrectedBoxExtent(),
                    morphology.getUncorrectedBoxRotation(),
                    cell);
            depth = sample.getDepth();
            verticalExtension = sample.getVerticalExtension();
            verticalCenter = sample.getVerticalCenter();
            horizontal1Extension = sample.getHorizontal1Extension();
            horizontal1Center = sample.getHorizontal1Center();
            horizontal2Center = sample.getHorizontal2Center();
            horizontal2Extension = sample.getHorizontal2Extension();
            realVolume = sample.getRealVolume();
            // Surface and volume come from the grid. The equivalent size is computed only for a
            // non-zero surface and is 0 otherwise.
            boxSurface = morphology.getGridSurface();
            boxVolume = morphology.getGridVolume();
            ecd = (boxSurface != 0)
                    ? MorphologyMath.computeEquivalentSize(boxVolume, boxSurface) : 0f;
            minElongation = morphology.getUncorrectedMinElongation();
            maxElongation = morphology.getUncorrectedMaxElongation();
        } else if (detectedType == ObjectKind.SchoolDetectedCorrected) {
            ScatterSample sample = ScatterSample.from(
                    morphology.getCorrectedBoxCenter(),
                    morphology.getCorrectedBoxExtent(),
                    morphology.getCorrectedBoxRotation(),
                    cell);
            depth = sample.getDepth();
            verticalExtension = sample.getVerticalExtension();
            verticalCenter = sample.getVerticalCenter();
            horizontal1Extension = sample.getHorizontal1Extension();
            horizontal1Center = sample.getHorizontal1Center();
            horizontal2Center = sample.getHorizontal2Center();
            horizontal2Extension = sample.getHorizontal2Extension();
            realVolume = sample.getRealVolume();
            // The corrected variant takes its surface from computeRatio and its volume from
            // computeCellArea over the Sv deposition.
            boxSurface = morphology.computeRatio();
            boxVolume = morphology.computeCellArea(deposition);
            ecd = (boxSurface != 0)
                    ? MorphologyMath.computeEquivalentSize(boxVolume, boxSurface) : 0f;
            minElongation = morphology.getCorrectedMinElongation();
            maxElongation = morphology.getCorrectedMaxElongation();
        } else {
            throw new IllegalArgumentException(detectedType.toString());
        }

        // The school counts as closed if any entry's analysis is closed. The loop stops at the
        // first one found.
        closed = false;
        for (NtDatePings entry : entries) {
            MorphologyAnalysis analysis = entry.requireOfType(MorphologyAnalysis.class);

            if (analysis.getClosed().isTrue()) {
                closed = true;
                break;
            }
        }

        // -MIN_VECTOR.z serves as the no-value marker, and entries with that bottom distance are
        // ignored. The smallest real distance wins, with its bottom point taken from the same
        // entry. For example, distances of marker, 12 and 8 give 8. If no entry has a real
        // distance, both values stay at their markers.
        float minDepth = -PositionAnalysis.MIN_VECTOR.getZ();
        float minSurfaceDistance = Float.MAX_VALUE;
        float bottomPoint = PositionAnalysis.MIN_VECTOR.getZ();
        for (NtDatePings entry : entries) {
            PositionAnalysis analysis = entry.requireOfType(PositionAnalysis.class);

            float bd = analysis.getBottomDistance().get();
            if (bd != -PositionAnalysis.MIN_VECTOR.getZ()) {
                if (minDepth == -PositionAnalysis.MIN_VECTOR.getZ()) {
                    minDepth = bd;
                    bottomPoint = analysis.getBottomPoint().getZ();
                } else if (bd < minDepth) {
                    minDepth = bd;
                    bottomPoint = analysis.getBottomPoint().getZ();
                }
            }

            // The smallest surface distance over all entries. It stays Float.MAX_VALUE when there
            // are no entries.
            minSurfaceDistance = Math.min(minSurfaceDistance, analysis.getSurfaceDistance().getZ());
        }

        // The bounds use the uncorrected box center for both kinds.
        ScatterBounds bounds = ScatterBounds.of(cell, morphology.getUncorrectedBoxCenter(), school.getMinBound());

        SchoolPosition3D position3D = new SchoolPosition3D(key,
                observation.getCompId().getObservationDate(),
                observation.getCompId().getObservationTime(),
                bounds.getDistance(),
                bounds.getLatitude(),
                bounds.getLongitude(),
                bounds.getDepth());

        SchoolMorphology3D schoolMorphology3D = new SchoolMorphology3D(
                key,
                dateYmd,
                dateTime,
                depositionSegment,
                depth,
                verticalExtension,
                verticalCenter,
                horizontal1Extension,
                horizontal1Center,
                horizontal2Extension,
                realVolume,
                horizontal2Center,
                0,
                0,
                0,
                boxSurface,
                boxVolume,
                0,
                ecd,
                maxElongation,
                minElongation,
                (short) 0,
                closed ? (short) 1 : (short) 0,
                minDepth,
                minSurfaceDistance,
                bottomPoint,
                school.getFirstCorrection().getCategories().size(),
                (short) 0,
                (short) 0,
                null,
                null,
                position3D,
                null,
                null);
        // Grid volume over cell area for the corrected kind, and 1 for the uncorrected kind.
        float ratio = (detectedType == ObjectKind.SchoolDetectedUncorrected)
                ? 1f
                : (morphology.getGridVolume() / morphology.computeCellArea(deposition));
        // The frequency range spans all entries. With no entries the infinities remain, and the
        // int cast in buildSchoolData turns them into Integer.MAX_VALUE and Integer.MIN_VALUE.
        float minFrequency = Float.POSITIVE_INFINITY;
        float maxFrequency = Float.NEGATIVE_INFINITY;
        for (NtDatePings entry : entries) {
            SvDistribution distribution = entry.requireOfType(SvDistribution.class);
            minFrequency = Math.min(minFrequency, distribution.getMinFrequency());
            maxFrequency = Math.max(maxFrequency, distribution.getMaxFrequency());
        }
        // The weight is the weighted average Sv times the grid volume. -1 is passed for the
        // standard deviation, since no per-school spread is computed here.
        float weight = (deposition.getAvgSvWeighted()) * morphology.getGridVolume();
        schoolMorphology3D.setSchoolData3D(
                buildSchoolData(schoolMorphology3D,
                ratio,
                minFrequency, maxFrequency,
                deposition.getAvgSv(), -1f,
                weight,
                observation));

        position3D.setSchoolMorphology3D(schoolMorphology3D);

        return schoolMorphology3D;
    }

    /**
     * Returns a one-element set whose key repeats the morphology's key with a trailing 0. The
     * stored Sv value is data * ratio, and the frequencies are cut toward zero by the int cast.
     */
    private static Set<SchoolData3D> buildSchoolData(SchoolMorphology3D parent, float ratio, float minFrequency, float maxFrequency, float data, float stdDevSv, float weight, Observation observation) {
        SchoolMorphology3DPK sourceKey = parent.getCompId();
        SchoolData3DPK key = new SchoolData3DPK(sourceKey.getNation(),
                sourceKey.getPlatform(),
                sourceKey.getSurvey(),
                sourceKey.getObject3D(),
                sourceKey.getSchoolObjectType3D(),
                sourceKey.getSequence(),
                0);

        SchoolData3D schoolData3D = new SchoolData3D(key,
                observation.getCompId().getObservationDate(),
                observation.getCompId().getObservationTime(),
                (int) minFrequency,
                (int) maxFrequency,
                NumericValues.of(weight),
                NumericValues.of(data * ratio),
                NumericValues.of(stdDevSv));
        Set<SchoolData3D> schoolDataSet = new HashSet<>();
        schoolDataSet.add(schoolData3D);

        // Links the data row back to its morphology. The caller stores the returned set on that
        // morphology.
        schoolData3D.setSchoolMorphology3D(parent);

        return schoolDataSet;
    }

}
