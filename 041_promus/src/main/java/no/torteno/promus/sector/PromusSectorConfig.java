/*
 * Parses a configuration XML datagram into its settings blocks and the beam layout, then answers
 * geometry questions about beams. Beams form a grid: each row (sector) holds beamsPerSector
 * azimuths at one elevation, and beam numbers count from 1 along the rows. From the first row's
 * azimuths and one elevation per row it builds bin-edge lists, which back the start, end and edge
 * methods. Angle methods convert degrees to radians, negating azimuths and turning elevations into
 * 90 minus the value. Neighbour lookups return -1 past the grid border, and parse returns null
 * instead of throwing.
 */
package no.torteno.promus.sector;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.logging.Level;

import no.torteno.korona.data.datagram.BeamArrays;
import no.torteno.korona.data.datagram.BeamWeights;
import no.torteno.korona.data.datagram.Calibration;
import no.torteno.korona.data.datagram.ConfigurationDatagram;
import no.torteno.korona.data.datagram.DataRecord;
import no.torteno.korona.data.datagram.DatagramParseException;
import no.torteno.korona.data.datagram.FrequencySettings;
import no.torteno.korona.data.datagram.GeneralSettings;
import no.torteno.korona.data.datagram.XmlElements;
import no.torteno.korona.data.setup.model.AbstractDataConfiguration;
import no.torteno.korona.data.setup.model.DataConfiguration;
import no.torteno.promus.ping.GeometryCache;
import no.torteno.tools.logging.Logs;
import no.torteno.tools.math.Vector3;
import no.torteno.tools.math.geometry.Point3D;

import org.dom4j.Element;
import org.jetbrains.annotations.Nullable;

public final class PromusSectorConfig extends AbstractDataConfiguration {
    private final ConfigurationDatagram source;
    private final GeneralSettings general;
    private final FrequencySettings frequency;
    private final SectorSettings sector;
    private final BeamWeights beamWeights;
    private final Calibration calibration;
    private final BeamArrays beamArrays;
    /**
     * Number of beams per row, computed as the beam count divided by the sector count; all row and
     * column arithmetic below depends on it.
     */
    private final int beamsPerSector;
    private final BeamTable beamTable;
    private final GeometryCache geometry;
    /**
     * Bin edges in degrees as read from the file, one more than the number of columns or rows; the
     * getters apply the sign and 90-degree conversion.
     */
    private final List<Float> azimuths;
    private final List<Float> elevations;

    /**
     * Only parse calls this constructor, which throws DatagramParseException for unparsable
     * numbers or an empty beam list; parse logs that as a warning.
     */
    private PromusSectorConfig(ConfigurationDatagram source) {
        super(source.getTime());
        this.source = source;
        Element root = source.getDocument().getRootElement();

        try {
            Element config = XmlElements.require(root, "Configuration");
            general = new GeneralSettings(XmlElements.require(config, "General"));
            frequency = new FrequencySettings(XmlElements.require(config, "Frequency"));
            sector = new SectorSettings(XmlElements.require(config, "Sector"));
            beamWeights = new BeamWeights(XmlElements.require(root, "BeamWeights"));
            beamArrays = new BeamArrays(XmlElements.require(root, "BeamArrays"));
            calibration = new Calibration(XmlElements.require(root, "Calibration"));
        } catch (NumberFormatException e) {
            throw new DatagramParseException("Error parsing CON1", e);
        }

        if (beamArrays.elevations.length == 0)
            throw new DatagramParseException("Error parsing CON1: No beams");

        // Example: 12 beams in 3 sectors give 4 beams per row.
        beamsPerSector = beamArrays.beams.length / beamArrays.sectors.length;
        beamTable = new BeamTable(beamArrays);
        geometry = GeometryCache.forDataset(beamTable);
        // The edge lists are built from centres that depend on beamsPerSector, so they must come
        // after it is set.
        azimuths = toEdges(readAzimuths());
        elevations = toEdges(readElevations());
    }

    /**
     * Takes the azimuths of the first row only and uses them as the column centres for every row.
     */
    private float[] readAzimuths() {
        return Arrays.copyOfRange(beamArrays.azimuths, 0, beamsPerSector);
    }

    /**
     * Takes one elevation per row, from the first beam of each row: with 12 beams and 4 per row it
     * reads indices 0, 4 and 8.
     */
    private float[] readElevations() {
        float[] result = new float[beamArrays.elevations.length / beamsPerSector];

        for (int i = 0, j = 0; i < beamArrays.elevations.length; i += beamsPerSector, j++)
            result[j] = beamArrays.elevations[i];

        return result;
    }

    // Bin edges around the given centres, extended by half a step at both ends.
    private static List<Float> toEdges(float[] centers) {
        // A single centre gives two edges at that centre, and n centres give n + 1 edges. Centres
        // 10, 20, 40 give edges 5, 15, 30, 50.
        float first = centers.length < 2 ? centers[0] : centers[0] - 0.5f * (centers[1] - centers[0]);
        float last = centers.length < 2 ? centers[0] : centers[centers.length - 1] + 0.5f * (centers[centers.length - 1] - centers[centers.length - 2]);
        List<Float> result = new ArrayList<>();
        result.add(first);

        for (int i = 0; i < centers.length - 1; i++)
            result.add(0.5f * (centers[i] + centers[i + 1]));

        result.add(last);
        return result;
    }

    /**
     * Returns null when a required element is absent or construction fails; failures are logged as
     * warnings, so callers must handle null.
     */
    @Nullable
    public static PromusSectorConfig parse(ConfigurationDatagram source) {
        if (isValidConfig(source.getDocument().getRootElement())) {
            try {
                return new PromusSectorConfig(source);
            } catch (DatagramParseException e) {
                Logs.LOGGER.log(Level.WARNING, e.getMessage(), e);
            }
        }

        return null;
    }

    private static final String SECTOR_TAG = "Sector";

    /**
     * Checks only that the elements exist, not their contents; content errors surface in the
     * constructor.
     */
    private static boolean isValidConfig(Element root) {
        Element configuration = root.element("Configuration");

        return configuration != null
                && configuration.element("General") != null
                && configuration.element("Frequency") != null
                && configuration.element(SECTOR_TAG) != null
                && root.element("BeamWeights") != null
                && root.element("BeamArrays") != null
                && root.element("Calibration") != null;
    }

    public GeneralSettings getGeneral() {
        return general;
    }

    public FrequencySettings getFrequency() {
        return frequency;
    }

    public SectorSettings getSector() {
        return sector;
    }

    public BeamWeights getBeamWeights() {
        return beamWeights;
    }

    public BeamArrays getBeamArrays() {
        return beamArrays;
    }

    public Calibration getCalibration() {
        return calibration;
    }

    /**
     * Same column, one row further: with 4 beams per row and 12 beams, beam 10 would give 14,
     * which is past the end, so -1.
     */
    public int nextElevationBeam(int beam) {
        int k = beam + getBeamsPerSector();

        if (k > beamArrays.elevations.length)
            k = -1;

        return k;
    }

    /**
     * Returns -1 for the first beam of a row: with 4 per row, beam 5 gives (5 - 1) % 4 = 0.
     */
    public int previousAzimuthBeam(int beam) {
        if ((beam - 1) % getBeamsPerSector() == 0)
            return -1;

        return beam - 1;
    }

    /**
     * Same column, one row back: beams 1 to 4 with 4 per row give 0 or less, so -1.
     */
    public int previousElevationBeam(int beam) {
        int k = beam - getBeamsPerSector();

        if (k <= 0)
            k = -1;

        return k;
    }

    /**
     * Returns -1 for the last beam of a row: beam 8 with 4 per row gives k = 9, and (9 - 1) % 4 =
     * 0.
     */
    public int nextAzimuthBeam(int beam) {
        int k = beam + 1;

        if ((k - 1) % getBeamsPerSector() == 0)
            return -1;

        return k;
    }

    public int getBeamCount() {
        return beamArrays.elevations.length;
    }

    public int getBeamsPerSector() {
        return beamsPerSector;
    }

    public int getSectorCount() {
        return getBeamCount() / getBeamsPerSector();
    }

    // Beams are numbered from 1, one row of azimuths per elevation.
    public int beamIndex(int azimuth, int elevation) {
        // With 4 beams per row, azimuth 2 and elevation 1 (both zero-based) give 1 * 4 + 2 + 1 =
        // 7.
        return elevation * getBeamsPerSector() + azimuth + 1;
    }

    /**
     * Zero-based column and row of a beam, the inverse of beamIndex: beam 7 with 4 per row gives
     * column 2 and row 1.
     */
    public int azimuthIndex(int beam) {
        return (beam - 1) % getBeamsPerSector();
    }

    public int elevationIndex(int beam) {
        return (beam - 1) / getBeamsPerSector();
    }

    public Point3D getDirection(int beam) {
        return getPosition(1.0f, beam);
    }

    /**
     * Uses the per-beam azimuth from the file, negated before conversion to radians; the edge
     * methods below apply the same negation.
     */
    public double getAzimuth(int beam) {
        return Math.toRadians(-beamArrays.azimuths[beam - 1]);
    }

    /**
     * The beam's column picks the edge before it, and getAzimuthEnd takes the edge after it; both
     * work because the edge list has one more entry than there are columns.
     */
    public double getAzimuthStart(int beam) {
        int azimuth = (beam - 1) % beamsPerSector;
        return Math.toRadians(-azimuths.get(azimuth));
    }

    public double getAzimuthEnd(int beam) {
        int azimuth = (beam - 1) % beamsPerSector;
        return Math.toRadians(-azimuths.get(azimuth + 1));
    }

    public double[] getAzimuthEdges() {
        double[] result = new double[azimuths.size()];
        int i = 0;

        for (float azimuth : azimuths)
            result[i++] = Math.toRadians(-azimuth);

        return result;
    }

    /**
     * Converts the stored elevation to 90 degrees minus it, in radians; the elevation start, end
     * and edge methods use the same conversion.
     */
    public double getElevation(int beam) {
        return Math.toRadians(90.0f - beamArrays.elevations[beam - 1]);
    }

    public double getElevationStart(int beam) {
        int elevation = (beam - 1) / beamsPerSector;
        return Math.toRadians(90.0f - elevations.get(elevation));
    }

    public double getElevationEnd(int beam) {
        int elevation = (beam - 1) / beamsPerSector;
        return Math.toRadians(90.0f - elevations.get(elevation + 1));
    }

    public double[] getElevationEdges() {
        double[] result = new double[elevations.size()];
        int i = 0;

        for (float elevation : elevations)
            result[i++] = Math.toRadians(90.0f - elevation);

        return result;
    }

    public double getAzimuthSpan() {
        return getMaxAzimuth() - getMinAzimuth();
    }

    public double getLastAzimuth() {
        return getAzimuth(getBeamsPerSector());
    }

    public double getFirstAzimuth() {
        return getAzimuth(1);
    }

    /**
     * Extrapolates half a step beyond the last beam of the first row. With azimuths 10, 20, 30
     * degrees, getAzimuth gives -10, -20, -30, so this yields 1.5 * -30 - 0.5 * -20 = -35 degrees
     * (in radians), and getMaxAzimuth gives -5, a span of 30.
     */
    public double getMinAzimuth() {
        return 1.5f * getAzimuth(getBeamsPerSector()) - 0.5f * getAzimuth(getBeamsPerSector() - 1);
    }

    public double getMaxAzimuth() {
        return 1.5f * getAzimuth(1) - 0.5f * getAzimuth(2);
    }

    public double getElevationSpan() {
        return getMaxElevation() - getMinElevation();
    }

    public double getLastElevation() {
        return getElevation(getBeamsPerSector() * getSectorCount());
    }

    public double getFirstElevation() {
        return getElevation(1);
    }

    /**
     * Same extrapolation over the last beam of the last row and of the row before it. Row
     * elevations 10, 20, 30 degrees convert to 80, 70, 60, giving 1.5 * 60 - 0.5 * 70 = 55, and
     * getMaxElevation gives 85.
     */
    public double getMinElevation() {
        return 1.5f * getElevation(getBeamsPerSector() * getSectorCount()) - 0.5f * getElevation(getBeamsPerSector() * (getSectorCount() - 1));
    }

    public double getMaxElevation() {
        return 1.5f * getElevation(1) - 0.5f * getElevation(getBeamsPerSector() + 1);
    }

    /**
     * Spacing between neighbouring first-row azimuths, in radians: for -10, -20, -30 degrees it is
     * 20 / 2 = 10 degrees. With a single beam per row, the first azimuth itself is returned.
     */
    public float getAzimuthStep() {
        return getBeamsPerSector() <= 1 ? (float)getFirstAzimuth() : (float)((getFirstAzimuth() - getLastAzimuth()) / (getBeamsPerSector() - 1));
    }

    /**
     * Same spacing for rows, using the first and last row elevations; with one row, the first
     * elevation itself is returned.
     */
    public float getElevationStep() {
        return getSectorCount() <= 1 ? (float)getFirstElevation() : ((float)(getFirstElevation() - getLastElevation()) / (getSectorCount() - 1));
    }

    /**
     * x is compared against the radian bounds from getMinElevation and getMaxElevation, and -1 is
     * returned outside them. Otherwise the 1-based row whose first beam lies nearest wins, and the
     * strict comparison keeps the earlier row on a tie.
     */
    private int findElevationIndex(float x) {
        if (x < getMinElevation() || x > getMaxElevation())
            return -1;

        int elevations = getSectorCount();
        int index = -1;
        double dist = Double.MAX_VALUE;

        for (int i = 1; i <= elevations; i++) {
            double deviation = Math.abs(getElevation(beamIndex(0, i - 1)) - x);

            if (deviation < dist) {
                index = i;
                dist = deviation;
            }
        }

        return index;
    }

    /**
     * Same search over the columns of the first row, returning a 1-based column or -1.
     */
    private int findAzimuthIndex(float x) {
        if (x < getMinAzimuth() || x > getMaxAzimuth())
            return -1;

        int azimuths = getBeamsPerSector();
        int index = -1;
        double dist = Double.MAX_VALUE;

        for (int i = 1; i <= azimuths; i++) {
            double deviation = Math.abs(getAzimuth(beamIndex(i - 1, 0)) - x);

            if (deviation < dist) {
                index = i;
                dist = deviation;
            }
        }

        return index;
    }

    /**
     * Both searches return 1-based indices, so they are shifted to zero-based before beamIndex; -1
     * from either means the angle pair lies outside the grid.
     */
    public int findBeam(float azimuth, float elevation) {
        int i = findAzimuthIndex(azimuth);

        if (i == -1)
            return -1;

        int j = findElevationIndex(elevation);

        if (j == -1)
            return -1;

        return beamIndex(i - 1, j - 1);
    }

    /**
     * True when any of the four neighbours is missing, which is the case for beams in the first or
     * last row or column.
     */
    public boolean isEdgeBeam(int beam) {
        return nextElevationBeam(beam) == -1 || previousElevationBeam(beam) == -1
                || previousAzimuthBeam(beam) == -1 || nextAzimuthBeam(beam) == -1;
    }

    public Vector3 getBeamTableEntry(int beam) {
        return beamArrays.getAzimuthVectors()[beam - 1];
    }

    public Vector3 getArrayEntry(int array) {
        return beamArrays.getElevationVectors()[array - 1];
    }

    /**
     * The beam is 1-based; getDirection calls this with a range of 1.
     */
    public Point3D getPosition(float r, int beam) {
        return beamTable.locate(r, beam);
    }

    public GeometryCache getGeometry() {
        return geometry;
    }

    @Override
    public List<DataRecord> getSources() {
        return List.of(source);
    }

    /**
     * Parses the same source datagram again and returns a new instance.
     */
    @Override
    public DataConfiguration reload() {
        PromusSectorConfig config = parse(source);
        assert config != null;
        return config;
    }
}
