/*
 * Turns the schools lying wholly inside a ping range into persistence entities for one survey. The
 * constructor picks the schools once; buildResult then, for each school, creates a school
 * observation, a scatter object with its category percentages, an aggregate morphology at sequence
 * 0, one morphology and ping observation per ping that has a projection, and a detection record
 * pointing at grow and preprocess codes. Those codes are found first among codes the
 * ScatterManager already holds, then among codes this builder assigned before, and only then newly
 * drawn. The two id maps live on the builder, so codes assigned in one buildResult call are
 * reused, without new records, by later calls on the same instance.
 */
package no.torteno.promus.lsss.scatter;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import no.torteno.korona.KoronaContext;
import no.torteno.korona.computation.ProcessingPipeline;
import no.torteno.korona.computation.ProcessingStep;
import no.torteno.korona.data.ping.PingRange;
import no.torteno.korona.data.ping.TimeSlot;
import no.torteno.korona.data.settings.XmlSettings;
import no.torteno.korona.data.source.DataSet;
import no.torteno.lsss.LsssApplication;
import no.torteno.lsss.database.tables.ObservationType;
import no.torteno.lsss.database.time.DateTimeStamp;
import no.torteno.lsss.database.tables.hibernate.Observation;
import no.torteno.lsss.database.tables.hibernate.ObservationPK;
import no.torteno.lsss.database.tables.hibernate.Survey;
import no.torteno.lsss.services.IdProvider;
import no.torteno.promus.lsss.school.AllPings;
import no.torteno.promus.lsss.school.PerPing;
import no.torteno.promus.lsss.school.School;
import no.torteno.promus.lsss.school.SchoolManager;
import no.torteno.promus.lsss.holes.HoleFinder;
import no.torteno.promus.lsss.morphology.MorphologyAnalysis;
import no.torteno.promus.lsss.morphology.ProjectionUtil;
import no.torteno.promus.lsss.morphology.SchoolGrid;
import no.torteno.promus.lsss.nuclei.NucleiProcessor;
import no.torteno.promus.lsss.surface.distance.SurfaceDistances;
import no.torteno.promus.lsss.aspects.sv.AverageSvAspect;
import no.torteno.promus.lsss.aspects.sv.SvStatistics;
import no.torteno.promus.lsss.database.CategoryType;
import no.torteno.promus.lsss.database.DataScope;
import no.torteno.promus.lsss.database.ObjectKind;
import no.torteno.promus.lsss.database.PromusDataType;
import no.torteno.promus.lsss.scatter.cache.ObservationFactory;
import no.torteno.promus.lsss.database.tables.hibernate.Preprocess3D;
import no.torteno.promus.lsss.database.tables.hibernate.Preprocess3DPK;
import no.torteno.promus.lsss.database.tables.hibernate.ScatterObject3D;
import no.torteno.promus.lsss.database.tables.hibernate.ScatterObject3DPK;
import no.torteno.promus.lsss.database.tables.hibernate.SchoolCategory3D;
import no.torteno.promus.lsss.database.tables.hibernate.SchoolCategory3DPK;
import no.torteno.promus.lsss.database.tables.hibernate.SchoolData3D;
import no.torteno.promus.lsss.database.tables.hibernate.SchoolData3DPK;
import no.torteno.promus.lsss.database.tables.hibernate.SchoolDetect3D;
import no.torteno.promus.lsss.database.tables.hibernate.SchoolGrow3D;
import no.torteno.promus.lsss.database.tables.hibernate.SchoolGrow3DPK;
import no.torteno.promus.lsss.database.tables.hibernate.SchoolMorphology3D;
import no.torteno.promus.lsss.database.tables.hibernate.SchoolMorphology3DPK;
import no.torteno.promus.lsss.database.tables.hibernate.SchoolPosition3D;
import no.torteno.tools.Formatter;
import no.torteno.tools.conversion.ValueConverter;
import no.torteno.tools.geo.Projection;
import no.torteno.tools.math.coordinates.Position;

/**
 * Creates database entities for the schools found within a ping range.
 */
public class SchoolObjectBuilder {

    private final SchoolManager scatterSource;
    private final List<School> schools;

    /**
     * Maps the text of grow parameters to the grow code this builder drew for it; consulted only
     * when the ScatterManager does not already know that text.
     */
    private final Map<String, Integer> growIds = new HashMap<String, Integer>();
    /**
     * Maps a processing description to the preprocess code this builder drew for it, with the same
     * role as growIds.
     */
    private final Map<String, Integer> preprocessIds = new HashMap<String, Integer>();



    /**
     * The school list is fixed here, so schools the manager gains after construction are never
     * built.
     */
    public SchoolObjectBuilder(PingRange range, SchoolManager scatterSource) {

        this.scatterSource = scatterSource;
        this.schools = filterSchools(range);
    }

    /**
     * Keeps only schools whose current totals' time slot is contained in range; a returned school
     * that reaches past either end of the range is dropped.
     */
    private List<School> filterSchools(PingRange range) {

        List<School> result = new ArrayList<School>();

        for (School school : scatterSource.findSchoolsAt(range)) {
            if (range.contains(school.getCurrentTotals().range)) {
                result.add(school);
            }
        }

        return result;
    }


    /**
     * Returns a fresh result on each call, with schools handled in the order filterSchools kept
     * them. Assigning a missing object number is a side effect on the school itself, so a second
     * call gives the same school the same number.
     */
    SchoolBuildResult buildResult(LsssApplication source, 
            Survey survey,
            DataSet dataSet,
            DataSet preprocessChain, 
            DataSet alternateChain, 
            IdProvider idSource,
            ScatterManager scatterManager) {

        SchoolBuildResult result = new SchoolBuildResult();

        for (School school : schools) {
            long schoolTime = school.getSampleTime();
            DateTimeStamp schoolTimeStamp = new DateTimeStamp(schoolTime);
            // This is the same time slot that filterSchools checked against the range.
            TimeSlot range = school.getCurrentTotals().range;

            // The school-level observation is keyed by the survey, the school's sample time split
            // into date and time, and the scatter-object-school data type code.
            Observation totObservation = ObservationFactory.createObservation(
                    new ObservationPK(
                        survey.getCompId().getNation(),
                        survey.getCompId().getPlatform(),
                        survey.getCompId().getSurvey(),
                        schoolTimeStamp.getDate(),
                        schoolTimeStamp.getTime(),
                        PromusDataType.PROMUS_SCATTER_OBJECT_SCHOOL.getCode()),
                    dataSet,                     
                    range);
            result.getObservations().add(totObservation);

            int objectNumber = school.getObjectNumber();
            // -1 marks a school with no object number yet; a new id is drawn and stored back on
            // the school, and every key below reads it through getObjectNumber, so the order of
            // these steps matters.
            if (objectNumber == -1) {
                objectNumber = idSource.getObjectIds().next();
            }
            school.setObjectNumber(objectNumber);

            ScatterObject3DPK scatterObjectPK = new ScatterObject3DPK(
                    survey.getCompId().getNation(),
                    survey.getCompId().getPlatform(),
                    survey.getCompId().getSurvey(),
                    school.getObjectNumber());

            Set<SchoolCategory3D> schoolCat3D = new HashSet<SchoolCategory3D>();
            // Category fractions come from the first volume only and are stored as percentages,
            // e.g. a fraction of 0.25 is written as 25.0.
            for (Map.Entry<Integer,Float> category : school.getFirstVolume().getCategoryFractions().entrySet()) {
                SchoolCategory3DPK schoolCategory3DPK = new SchoolCategory3DPK(
                        survey.getCompId().getNation(),
                        survey.getCompId().getPlatform(),
                        survey.getCompId().getSurvey(),
                        school.getObjectNumber(),
                        CategoryType.ACOUSTIC_CATEGORY.getCode(),
                        category.getKey());

                schoolCat3D.add(new SchoolCategory3D(
                            schoolCategory3DPK,
                            category.getValue() * 100f));
            }

            // The scatter object takes its date, time and type from the school observation, which
            // ties the two rows together.
            ScatterObject3D obj = new ScatterObject3D(scatterObjectPK,
                    totObservation.getCompId().getObservationDate(),
                    totObservation.getCompId().getObservationTime(),
                    totObservation.getCompId().getObservationType(),
                    0,
                    null,
                    null,
                    null,
                    schoolCat3D);
            result.getScatterObjects().add(obj);

            SchoolMorphology3D schoolMorph = createAggregateMorphology(
                    survey, 
                    totObservation, 
                    school,
                    school.getProcessorContext(),
                    school.getEntries().values(),
                    ObjectKind.SchoolDetectedUncorrected);
            result.getMorphologies().add(schoolMorph);
            schoolMorph.setScatterObject3D(obj);

            // Per-ping sequence numbers start at 1 because 0 is taken by the aggregate morphology;
            // the counter advances for every entry, including skipped ones, so each entry maps to
            // ping start + (ping - 1), e.g. with start ping 500 the third entry reads ping 502.
            int ping = 1;
            for (PerPing perPing : school.getEntries().values()) {
                Projection pingProj = dataSet.getPing(
                        school.getCurrentTotals().range.getStartPing() + (ping-1)).getProjection();

                // A ping without a projection gets neither a morphology nor a ping observation,
                // which leaves a gap in the sequence numbers.
                if (pingProj != null) {
                    SchoolMorphology3D schoolMorph2 = createMorphology(
                            survey,
                            totObservation, 
                            school,
                            ping, 
                            perPing, 
                            ObjectKind.SchoolDetectedUncorrected,
                            pingProj);
                    result.getMorphologies().add(schoolMorph2);
                    schoolMorph2.setScatterObject3D(obj);

                    Observation pingObservation = createObservation(
                            survey,
                            school,
                            perPing,
                            dataSet
                    );

                    result.getObservations().add(pingObservation);
                }
                ping++;
            }

            // Grow parameters are identified by their toString text, so two schools whose
            // parameters print the same share one grow code.
            int growID = getOrCreateGrowId(scatterManager, result, obj, school.getGrowParams().toString());

            // the grow parameters decide which processing chain is described
            String preprocessInfo;
            if (school.getGrowParams().useAlternateChain.getValue()) {
                preprocessInfo = describeProcessing(source, alternateChain);
            } else {
                preprocessInfo = describeProcessing(source, preprocessChain);
            }
            // The chosen chain's description text is the key, so schools processed by the same
            // chain share one preprocess code.
            int preprocessID = getOrCreatePreprocessId(scatterManager, result, obj, preprocessInfo);

            //fill in detection parameters
            SchoolDetect3D sd = new SchoolDetect3D(obj.getCompId(), 
                    school.getGrowParams().seedThreshold.getValue(), 
                    school.getGrowParams().growThreshold.getValue(), 
                    (short)0, 
                    growID, 
                    preprocessID);
            sd.setScatterObject3D(obj);
            result.getDetections().add(sd);
        }

        return result;
    }

    /**
     * Rebuilds a processing pipeline from the data set's XML settings, in the order they appear,
     * and joins the step names as "A -> B -> C"; with no XML settings it returns "No processing".
     * The string is the lookup key for preprocess codes, so changing its format makes the same
     * chain get a new code.
     */
    private static String describeProcessing(LsssApplication source, DataSet dataSet) {

        List<XmlSettings> sets =
                Formatter.filterByType(dataSet.getSettings(), 
                XmlSettings.class);
        String result;

        if (!sets.isEmpty()) {
            KoronaContext lContext = source.getKoronaContext();
            // The pipeline is only read here for its step names.
            ProcessingPipeline proc = new ProcessingPipeline(lContext, 
                    lContext.getConfiguration());

            for (XmlSettings s : sets) {
                proc.addStep(s.getDocument().getRootElement());
            }

            StringBuilder buf = new StringBuilder();
            // The first flag puts the separator between names only, so one step yields just its
            // name.
            boolean first = true;
            for (ProcessingStep action : proc.getSteps()) {
                if (!first) {
                    buf.append(" -> ");
                }
                buf.append(action.getName());
                first = false;
            }

            result =  buf.toString();
        } else {
            result =  "No processing";
        }

        return result;
    }

    /**
     * Lookup order matters: a code the ScatterManager already holds wins and creates nothing;
     * otherwise a code this builder drew earlier is reused; only text seen for the first time
     * draws nextSchoolGrowCode, is remembered in growIds and adds one SchoolGrow3D to result,
     * keyed with the survey fields of obj.
     */
    private int getOrCreateGrowId(
            ScatterManager scatterManager, 
            SchoolBuildResult result, 
            ScatterObject3D obj, 
            String params) {

        int id;

        if (scatterManager.getSchoolGrowCodes().containsKey(params)) {
            id = scatterManager.getSchoolGrowCodes().get(params);
        } else {
            if (growIds.containsKey(params)) {
                id = growIds.get(params);
            } else {
                id = scatterManager.nextSchoolGrowCode();
                growIds.put(params, id);

                SchoolGrow3DPK pkey = new SchoolGrow3DPK(
                        obj.getCompId().getNation(),
                        obj.getCompId().getPlatform(),
                        obj.getCompId().getSurvey(),
                        id);
                SchoolGrow3D sg = new SchoolGrow3D(pkey, params);
                result.getGrows().add(sg);
            }
        }

        return id;
    }

    /**
     * Same three-step lookup as getOrCreateGrowId, keyed by the processing description and
     * remembered in preprocessIds; only a newly drawn code adds a Preprocess3D to result.
     */
    private int getOrCreatePreprocessId(
            ScatterManager scatterManager, 
            SchoolBuildResult result, 
            ScatterObject3D obj, 
            String preprocessInfo) {

        int id;

        if (scatterManager.getPreprocessCodes().containsKey(preprocessInfo)) {
            id = scatterManager.getPreprocessCodes().get(preprocessInfo);
        } else {
            if (preprocessIds.containsKey(preprocessInfo)) {
                id = preprocessIds.get(preprocessInfo);
            } else {
                id = scatterManager.nextPreprocessCode();
                preprocessIds.put(preprocessInfo, id);

                Preprocess3DPK pkey = new Preprocess3DPK(
                        obj.getCompId().getNation(),
                        obj.getCompId().getPlatform(),
                        obj.getCompId().getSurvey(),
                        id);
                Preprocess3D pre = new Preprocess3D(pkey, preprocessInfo);
                result.getPreprocesses().add(pre);
            }
        }

        return id;
    }


    /**
     * Builds a per-ping observation keyed by the ping's own time after Formatter.toPrimaryTime, of
     * the PING observation type, with the time slot that the school's current volumes give for
     * that ping time.
     */
    private static Observation createObservation(
            Survey survey, 
            School school, 
            PerPing perPing,
            DataSet dataSet
            ) {
        long pingtimestamp = perPing.getNtDate();

        TimeSlot range = school.getCurrentVolumes().findAt(pingtimestamp);

        long primaryDate = Formatter.toPrimaryTime(pingtimestamp);
        DateTimeStamp timeStamp = new DateTimeStamp(primaryDate);

        int obsDate = timeStamp.getDate();
        int obsTime = timeStamp.getTime();        

        Observation obser = 
                ObservationFactory.createObservation(
                new ObservationPK(
                    survey.getCompId().getNation(),
                    survey.getCompId().getPlatform(),
                    survey.getCompId().getSurvey(),
                    obsDate,
                    obsTime,
                    ObservationType.PING.getCode()),        
                dataSet,         
                range);

        return obser;
    }


    /**
     * The sequence argument separates the aggregate morphology (0) from per-ping ones (1 upward);
     * kind separates corrected and uncorrected rows for the same object and sequence.
     */
    private static SchoolMorphology3DPK morphologyKey(Survey survey, School school, int pingNumber, ObjectKind kind) {
        return new SchoolMorphology3DPK(
                survey.getCompId().getNation(),
                survey.getCompId().getPlatform(),
                survey.getCompId().getSurvey(),
                school.getObjectNumber(),
                pingNumber,
                kind.getCode());
    }


    /**
     * Builds one per-ping morphology with its position row and a single Sv data row. The ping must
     * carry MorphologyAnalysis, SurfaceDistances and SvStatistics aspects, which are used
     * directly; nuclei and holes may be missing, and their counts are then written as -1.
     */
    private static SchoolMorphology3D createMorphology(
            Survey survey,
            Observation observation, 
            School school,
            int ping,
            PerPing perPing,
            ObjectKind kind,
            Projection proj) {

        SchoolMorphology3DPK schoolMorphPK = morphologyKey(survey, school, ping, kind);

        // Date and time come from the school's sample time, not the ping's, so every per-ping
        // morphology of a school carries the same date and time.
        DateTimeStamp timeStamp = new DateTimeStamp(school.getSampleTime());
        int date = timeStamp.getDate();
        int time = timeStamp.getTime();

        MorphologyAnalysis morph = (MorphologyAnalysis) perPing.getFirstOfType(MorphologyAnalysis.class);
        SurfaceDistances surfDist = (SurfaceDistances) perPing.getFirstOfType(SurfaceDistances.class);
        NucleiProcessor nuclei = (NucleiProcessor) perPing.findFirstOfType(NucleiProcessor.class);
        HoleFinder holes = (HoleFinder) perPing.findFirstOfType(HoleFinder.class);
        float distance, midRange, width, startX, startY, heading, x, y, area, volume, sphericity, maxElongation, minElongation;

        // Only the two detected kinds are handled and any other kind throws
        // IllegalArgumentException; buildResult passes only SchoolDetectedUncorrected.
        if (kind == ObjectKind.SchoolDetectedUncorrected) {
            // PingPoint derives the geometric fields from the uncorrected center, extent and
            // rotation placed with this ping's projection.
            PingPoint p = new PingPoint(
                    morph.getUncorrectedCenter(),
                    morph.getUncorrectedExtent(),
                    morph.getUncorrectedRotation(),
                    proj);

            distance = p.getDistance();
            midRange = p.getMidRange();
            width = p.getWidth();
            startX = p.getStartX();
            startY = p.getStartY();
            heading = p.getHeading();
            x = p.getX();
            y = p.getY();

            area = morph.getUncorrectedArea();
            volume = morph.getUncorrectedVolume();
            sphericity = morph.getUncorrectedSphericity();
            maxElongation = morph.getUncorrectedMaxElongation();
            minElongation = morph.getUncorrectedMinElongation();

        } else if (kind == ObjectKind.SchoolDetectedCorrected) {
            PingPoint p = new PingPoint(
                    morph.getCorrectedCenter(),
                    morph.getCorrectedExtent(),
                    morph.getCorrectedRotation(),
                    proj);

            distance = p.getDistance();
            midRange = p.getMidRange();
            width = p.getWidth();
            startX = p.getStartX();
            startY = p.getStartY();
            heading = p.getHeading();
            x = p.getX();
            y = p.getY();

            area = morph.getCorrectedArea();
            volume = morph.getCorrectedVolume();
            sphericity = morph.getCorrectedSphericity();
            maxElongation = morph.getCorrectedMaxElongation();
            minElongation = morph.getCorrectedMinElongation();

        } else {
            throw new IllegalArgumentException(kind.toString());
        }

        short noseEdge = 0;

        boolean closed = morph.getClosed().isSet();

        float minSv, maxSv, avgSv, stdDevSv;
        {
            SvStatistics svStat = (SvStatistics) perPing.getFirstOfType(SvStatistics.class);

            // The min and max stored in the data row are the SvStatistics frequencies, which
            // createSchoolData later truncates to int.
            minSv = svStat.getMinFrequency();
            maxSv = svStat.getMaxFrequency();
            avgSv = svStat.getMeanSv();
            stdDevSv = svStat.getStdDevSv();
        }

        ReferencePoint refPoint;
        {
            // The position row combines the school's measured position with the gravity-centre
            // projection and the distance to the ship.
            Position pos = school.getMeasurement().getPosition();
            Projection projection = surfDist.getGravityCenterAbsolute();

            refPoint = new ReferencePoint(
                    pos, 
                    projection, 
                    surfDist.getDistanceToShip());
        }

        SchoolPosition3D schoolPosition3D = new SchoolPosition3D(
                schoolMorphPK,
                observation.getCompId().getObservationDate(),
                observation.getCompId().getObservationTime(),
                refPoint.getX(),
                refPoint.getY(),
                refPoint.getDepth(),
                refPoint.getAngle());

        SchoolMorphology3D result = new SchoolMorphology3D(
                // primary key
                schoolMorphPK,

                //scope-related aspect
                date, time,
                DataScope.Local.getCode(),

                // Geometric aspect
                distance,
                midRange,
                width,
                startX, startY,
                x, y,
                heading,
                0.f,
                0.f,
                0.f,

                // Geometric3D aspect
                area,
                volume,
                0.f,
                sphericity,
                maxElongation, minElongation,
                noseEdge, closed ? (short) 1 : (short) 0,

                // Sounding aspect
                surfDist.getDistanceToBottom().getDepth(),
                surfDist.getDistanceToSurface().depth,
                surfDist.getBottom().depth,

                // Category related
                school.getFirstVolume().getCategoryFractions().size(), 

                // Preprocessor
                (holes != null)? (short)holes.getNumberOfHoles(): (short)-1,
                (nuclei != null)? (short)nuclei.getNucleiNumber(): (short)-1,

                null,
                null,

                // References
                schoolPosition3D,
                null,
                null
                );

        // For corrected rows the mean Sv is scaled by uncorrected over corrected volume, e.g. 120
        // / 100 gives 1.2; uncorrected rows keep 1.
        float conversionFactor = 1f;
        if (kind == ObjectKind.SchoolDetectedUncorrected) {
            conversionFactor = 1f;
        } else if (kind == ObjectKind.SchoolDetectedCorrected) {
            conversionFactor = morph.getUncorrectedVolume() / morph.getCorrectedVolume();
        }

        // The uncorrected volume is used here for both kinds, e.g. a volume of 50 and a mean Sv of
        // 0.002 give 0.1.
        float convertedMeanSv = morph.getUncorrectedVolume() * avgSv;

        result.setSchoolData3D(createSchoolData(result, 
                conversionFactor,
                minSv, maxSv, //frequency ranges 
                avgSv,
                stdDevSv, // sv shape
                convertedMeanSv,
                observation));

        // The back-reference is set only once the morphology exists, because the position row had
        // to be built first to pass into its constructor.
        schoolPosition3D.setSchoolMorphology3D(result);
        return result;
    }

    /**
     * Builds the sequence-0 morphology for the whole school from the aggregate's SchoolGrid and
     * AverageSvAspect, then scans every ping for closedness, sounding distances and frequency
     * range. Unlike per-ping rows, its position row is all zeros and its hole and nuclei counts
     * are 0. Each ping must carry MorphologyAnalysis, SurfaceDistances and SvStatistics aspects.
     */
    private static SchoolMorphology3D createAggregateMorphology(
            Survey survey,
            Observation observation,
            School school,
            AllPings aggregate,
            Collection<PerPing> pings,
            ObjectKind kind) {

        SchoolMorphology3DPK schoolMorphPK = morphologyKey(survey, school, 0, kind);

        DateTimeStamp timeStamp = new DateTimeStamp(school.getSampleTime());
        int date = timeStamp.getDate();
        int time = timeStamp.getTime();

        SchoolGrid grid = aggregate.getFirstOfType(SchoolGrid.class);
        AverageSvAspect avgSv = aggregate.getFirstOfType(AverageSvAspect.class);
        Position ref = grid.getGeoReference();
        // The projection is anchored at the grid's geo reference, not at any one ping.
        Projection proj = new Projection(ref.latitude, ref.longitude);
        float distance, midRange, width, startX, startY, heading, x, y, area, volume, sphericity, maxElongation, minElongation;

        if (kind == ObjectKind.SchoolDetectedUncorrected) {
            PingPoint p = new PingPoint(
                    grid.getUncorrectedBoxCenter(),
                    grid.getUncorrectedBoxExtent(),
                    grid.getUncorrectedBoxRotation(),
                    proj);

            distance = p.getDistance();
            midRange = p.getMidRange();
            width = p.getWidth();
            startX = p.getStartX();
            startY = p.getStartY();
            heading = p.getHeading();
            x = p.getX();
            y = p.getY();

            area = grid.getGridSurface(); 
            volume = grid.getGridVolume();
            sphericity = 0;
            // Guards equivalentRadius against a zero surface area, in which case sphericity stays
            // 0.
            if (area != 0) {
                sphericity = ProjectionUtil.equivalentRadius(volume, area);
            }
            minElongation = grid.getUncorrectedMinElongation();
            maxElongation = grid.getUncorrectedMaxElongation();

        } else if (kind == ObjectKind.SchoolDetectedCorrected) {
            PingPoint p = new PingPoint(
                    grid.getCorrectedBoxCenter(),
                    grid.getCorrectedBoxExtent(),
                    grid.getCorrectedBoxRotation(),
                    proj);

            distance = p.getDistance();
            midRange = p.getMidRange();
            width = p.getWidth();
            startX = p.getStartX();
            startY = p.getStartY();
            heading = p.getHeading();
            x = p.getX();
            y = p.getY();

            area = grid.computeVolumeRatio(); 
            volume = grid.computeGridHeight(avgSv);
            sphericity = 0;
            if (area != 0) {
                sphericity = ProjectionUtil.equivalentRadius(volume, area);
            }
            minElongation = grid.getCorrectedMinElongation();
            maxElongation = grid.getCorrectedMaxElongation();

        } else {
            throw new IllegalArgumentException(kind.toString());
        }

        short noseEdge = 0;

        // The school counts as closed if any ping's morphology is closed; the loop stops at the
        // first such ping.
        boolean closed = false;
        for (PerPing ping : pings) {
            MorphologyAnalysis morph = (MorphologyAnalysis) ping.getFirstOfType(MorphologyAnalysis.class);
            if (morph.getClosed().isSet()) {
                closed = true;
                break;
            }
        }

        // surfDistance starts at the negated undefined depth, which marks "nothing found yet", and
        // it ends up holding the smallest defined distance to bottom; sndSurfDistance starts at
        // Float.MAX_VALUE so the first ping always replaces it; bottomDistance changes only
        // together with surfDistance.
        float surfDistance = -SurfaceDistances.undefinedPoint.depth;
        float sndSurfDistance = Float.MAX_VALUE;
        float bottomDistance = SurfaceDistances.undefinedPoint.depth;

        for (PerPing ping : pings) {
            SurfaceDistances surfDist = (SurfaceDistances) ping.getFirstOfType(SurfaceDistances.class);

            float d = surfDist.getDistanceToBottom().getDepth();
            // Pings whose distance to bottom equals the marker are skipped; the first defined
            // value is taken, then any smaller one, with the bottom depth taken from the same
            // ping. E.g. distances 12, 8 and 10 keep 8 and that ping's bottom depth; if none is
            // defined, both fields keep their starting values.
            if (d != -SurfaceDistances.undefinedPoint.depth) {
                if (surfDistance == -SurfaceDistances.undefinedPoint.depth) {
                    surfDistance = d;
                    bottomDistance = surfDist.getBottom().depth;
                } else if (d < surfDistance) {
                    surfDistance = d;
                    bottomDistance = surfDist.getBottom().depth;
                }
            }

            d = surfDist.getDistanceToSurface().depth;
            // The distance to surface is the minimum over all pings with no undefined check; with
            // no pings it stays Float.MAX_VALUE.
            sndSurfDistance = Math.min(sndSurfDistance, d);
        }

        SchoolPosition3D schoolPosition3D = new SchoolPosition3D(
                schoolMorphPK,
                observation.getCompId().getObservationDate(),
                observation.getCompId().getObservationTime(),
                0, 0, 0, 0);

        SchoolMorphology3D result = new SchoolMorphology3D(
                // primary key
                schoolMorphPK,

                //scope-related aspect
                date, time,
                DataScope.Local.getCode(),

                // Geometric aspect
                distance,
                midRange,
                width,
                startX, startY,
                x, y,
                heading,
                0.f,
                0.f,
                0.f,

                // Geometric3D aspect
                area,
                volume,
                0.f,
                sphericity,
                maxElongation, minElongation,
                noseEdge, closed ? (short) 1 : (short) 0,

                // Sounding aspect
                surfDistance, sndSurfDistance, bottomDistance,

                // Category related
                school.getFirstVolume().getCategoryFractions().size(), 

                // Preprocessor
                (short)0, 
                (short)0,

                null,
                null,

                // References
                schoolPosition3D,
                null,
                null
                );

        float conversionFactor = 1f;
        if (kind == ObjectKind.SchoolDetectedUncorrected) {
            conversionFactor = 1f;
        } else if (kind == ObjectKind.SchoolDetectedCorrected) {
            // For corrected rows the factor is grid volume over computeGridHeight(avgSv), the same
            // value stored as the corrected volume above.
            conversionFactor = grid.getGridVolume() / grid.computeGridHeight(avgSv);
        }

        // Starting at the infinities lets the first ping set both values; with no pings they stay
        // infinite, which the int casts in createSchoolData turn into Integer.MAX_VALUE and
        // Integer.MIN_VALUE.
        float minSv = Float.POSITIVE_INFINITY;
        float maxSv = Float.NEGATIVE_INFINITY;
        for (PerPing ping : pings) {
            SvStatistics svStat = (SvStatistics) ping.getFirstOfType(SvStatistics.class);
            minSv = Math.min(minSv, svStat.getMinFrequency());
            maxSv = Math.max(maxSv, svStat.getMaxFrequency());
        }

        // AvgSvV times grid volume is used for both kinds, without the conversion factor.
        float convertedMeanSv = avgSv.getAvgSvV() * grid.getGridVolume();

        result.setSchoolData3D(createSchoolData(
                result, 
                conversionFactor,
                minSv, maxSv, //frequency range
                avgSv.getAvgSv(), 
                -1, // unavailable sv shape
                convertedMeanSv,
                observation));
        schoolPosition3D.setSchoolMorphology3D(result);

        return result;
    }

    /**
     * Wraps one SchoolData3D in a new set. Its key copies the morphology key's nation, platform,
     * survey, object, type and sequence and adds 0, so each morphology gets one data row. Min and
     * max are truncated toward zero by the int cast (e.g. 38.7 becomes 38); the mean Sv is
     * multiplied by conversionFactor before ValueConverter.convert, while meanSv2V and stdDevSv
     * are converted unscaled.
     */
    private static Set<SchoolData3D> createSchoolData(
            SchoolMorphology3D morph, 
            float conversionFactor,
            float minSv,
            float maxSv, //frequency ranges 
            float meanSv, //average sv
            float stdDevSv, // sv shape
            float meanSv2V,
            Observation observation) {

        SchoolMorphology3DPK  pk = morph.getCompId();

        SchoolData3DPK dataPK = new SchoolData3DPK(
                pk.getNation(), 
                pk.getPlatform(), 
                pk.getSurvey(), 
                pk.getObject3D(), 
                pk.getSchoolObjectType3D(), 
                pk.getSequence(), 
                0);

        SchoolData3D frequencyData = new SchoolData3D(
                dataPK,
                observation.getCompId().getObservationDate(),
                observation.getCompId().getObservationTime(),
                (int)minSv,
                (int)maxSv,
                ValueConverter.convert(meanSv2V),
                ValueConverter.convert(meanSv * conversionFactor),
                ValueConverter.convert((stdDevSv)));

        Set<SchoolData3D> result = new HashSet<SchoolData3D>();
        result.add(frequencyData);

        // Sets the back-reference to the morphology; the caller attaches the returned set to the
        // morphology, which links both sides.
        frequencyData.setSchoolMorphology3D(morph);

        return result;
    }
}
