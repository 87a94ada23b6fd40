package no.torteno.promus.lsss.grid;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import lombok.SneakyThrows;

import no.torteno.promus.lsss.grow.SchoolMask;
import no.torteno.promus.ping.Ping;
import no.torteno.promus.ping.PingPositionCalculator;
import no.torteno.tools.files.FileUtils;
import no.torteno.tools.geo.CoordinateTransforms;
import no.torteno.tools.geo.Projection;

import org.dom4j.DocumentHelper;
import org.dom4j.Element;

/**
 * An abstract grid that defines (x,y) columns with a geographical origin. All
 * cells are of equal size in degrees longitude and degrees latitude. The cell
 * size in meters is given as well.
 *
 *
 */
public abstract class AbstractGrid {

  /**
   * Geographical origin of the grid.
   */
  protected final Projection origin;

  /**
   * Cell size in meters for a cell size of one latitude unit.
   */
  protected final double cellSizeLatMeters;

  /**
   * Cell size in meters for a cell size of one longitude unit.
   */
  protected final double cellSizeLonMeters;

  /**
   * Cell size in meters for a cell size of one z unit (depth).
   */
  protected final double zThickness;

  /**
   * Duration of the data summed into the grid.
   */
  protected long duration;

  /**
   * Cell size in degrees (latitude) which can contain cellSizeLatMeters on the
   * surface of the ocean.
   */
  protected final double cellSizeLatDegrees;

  /**
   * Cell size in degrees (longitude) that can contain cellSizeLonMeters on the
   * surface of the ocean.
   */
  protected final double cellSizeLonDegrees;

  /**
   * Number of cells of this grid in the longitude direction.
   */
  protected final int gridWidth;

  /**
   * Number of cells of this grid in the latitude direction.
   */
  protected final int gridHeight;

  /**
   * The parent that is computing the ping positions.
   */
  protected final PingPositionCalculator parent;

  /**
   * Map from x and y to cell column information.
   */
  protected Map<CellKey, Column> cells = new HashMap<>();

  /**
   * Bubble correction.
   */
  protected final float bubbleCorrection;

  /**
   * Format version number.
   */
  public static final String FORMAT_VERSION = "2";

  /**
   * Attribute with XML schema version.
   */
  public static final String VERSION_KEY = "version";

  /**
   * Names of the XML elements and attributes. toElement writes them and the XML constructor reads
   * them, so renaming one stops grids saved earlier from loading.
   */
  private static final String GRID_ELEMENT = "Grid";
  private static final String SIMPLIFIED_CELLS_ELEMENT = "SimplifiedCells";
  private static final String GEO_POS_ELEMENT = "GeoPos";
  private static final String LAT_ATTR = "lat";
  private static final String LON_ATTR = "lon";
  private static final String DELTA_METERS_ELEMENT = "DeltaMeters";
  private static final String Z_THICKNESS_ELEMENT = "ZThickness";
  private static final String DURATION_ELEMENT = "Duration";
  private static final String DELTA_DEGREES_ELEMENT = "DeltaDegrees";
  private static final String GRID_DIMENSIONS_ELEMENT = "GridDimensions";
  private static final String X_ATTR = "x";
  private static final String Y_ATTR = "y";
  private static final String BUBBLE_CORRECTION_ELEMENT = "BubbleCorrection";
  private static final String COL_ELEMENT = "Col";

  /**
   * Construct grid from XML.
   *
   * @param element an XML element
   * @param parent a class for computing ping positions
   */
  protected AbstractGrid(Element element, PingPositionCalculator parent) {
    this.parent = parent;
    // GeoPos gives the origin's lon and lat as attributes. They are passed as (lon, lat), the same
    // order save and the binary constructor use for Projection.
    Element geoPos = element.element(GEO_POS_ELEMENT);
    origin = new Projection(Double.parseDouble(geoPos.attribute(LON_ATTR).getValue()),
            Double.parseDouble(geoPos.attribute(LAT_ATTR).getValue()));

    // Read old and new grid formats
    boolean simplified = false;
    Element simplifiedCells = element.element(SIMPLIFIED_CELLS_ELEMENT);
    if (simplifiedCells != null) {
      simplified = Boolean.parseBoolean(simplifiedCells.getText());
    }

    // Read meter deltas
    Element deltaMeters = element.element(DELTA_METERS_ELEMENT);
    cellSizeLatMeters = Double.parseDouble(deltaMeters.attribute(LAT_ATTR).getValue());
    cellSizeLonMeters = Double.parseDouble(deltaMeters.attribute(LON_ATTR).getValue());
    zThickness = Double.parseDouble(element.element(Z_THICKNESS_ELEMENT).getText());
    duration = Long.parseLong(element.element(DURATION_ELEMENT).getText());

    // Read angle deltas
    Element deltaDegrees = element.element(DELTA_DEGREES_ELEMENT);
    cellSizeLatDegrees = Double.parseDouble(deltaDegrees.attribute(LAT_ATTR).getValue());
    cellSizeLonDegrees = Double.parseDouble(deltaDegrees.attribute(LON_ATTR).getValue());

    Element gridDimensions = element.element(GRID_DIMENSIONS_ELEMENT);
    gridWidth = Integer.parseInt(gridDimensions.attribute(X_ATTR).getValue());
    gridHeight = Integer.parseInt(gridDimensions.attribute(Y_ATTR).getValue());

    // Read bubble correction
    bubbleCorrection = Float.parseFloat(element.element(BUBBLE_CORRECTION_ELEMENT).getText());

    // The raw cast is needed because elements() returns an untyped List. A later Col with the same
    // x and y replaces the earlier one.
    for (Element cellElement : (List<Element>) element.elements(COL_ELEMENT)) {
      int col = Integer.parseInt(cellElement.attribute(X_ATTR).getValue());
      int row = Integer.parseInt(cellElement.attribute(Y_ATTR).getValue());
      cells.put(new CellKey(col, row), new Column(cellElement, col, row,
              bubbleCorrection, simplified, this));
    }

  }

  /**
   * Construct a grid from the given path.
   *
   * @param file containing the binary grid
   * @param parent a class for computing ping positions
   */
  @SneakyThrows
  protected AbstractGrid(Path file, PingPositionCalculator parent) {
    this.parent = parent;
    // Fields are read in exactly the order save writes them. Any change to the layout must be made
    // in both places and needs a new FORMAT_VERSION.
    try ( DataInputStream stream = new DataInputStream(new BufferedInputStream(Files.newInputStream(file)))) {
      // Format version
      String version = stream.readUTF();
      // Only the current version string is accepted. SneakyThrows rethrows the IOException
      // unchecked, so callers get no checked exception.
      if (!version.equals(FORMAT_VERSION)) {
        throw new IOException("Wrong version of binary file");
      }
      // This flag is true when the grid was saved from an ObstructionGrid. It is handed to each
      // Column as its simplified flag.
      boolean simple = stream.readBoolean();
      origin = new Projection(stream.readDouble(), stream.readDouble());
      // The file stores degree sizes (lon, lat) before meter sizes (lon, lat), which is not the
      // order the fields are declared in.
      cellSizeLonDegrees = stream.readDouble();
      cellSizeLatDegrees = stream.readDouble();
      cellSizeLonMeters = stream.readDouble();
      cellSizeLatMeters = stream.readDouble();
      zThickness = stream.readDouble();
      duration = stream.readLong();
      gridWidth = stream.readInt();
      gridHeight = stream.readInt();
      bubbleCorrection = stream.readFloat();
      // The cell count comes before the cells, matching save. A repeated (x, y) overwrites the
      // earlier column.
      int cellCount = stream.readInt();
      for (int i = 0; i < cellCount; ++i) {
        int x = stream.readInt();
        int y = stream.readInt();
        CellKey cellKey = new CellKey(x, y);
        cells.put(cellKey, new Column(stream, x, y, bubbleCorrection, simple, this));
      }
    }
  }

  /**
   * Construct a grid from the given parameters.
   *
   * @param origin geographical origin of the grid
   * @param gridWidth grid dimension in longitude direction
   * @param gridHeight grid dimension in latitude direction
   * @param cellSizeLonMeters cell size in longitude direction
   * @param cellSizeLatMeters cell size in latitude direction
   * @param zThickness cell size in depth direction
   * @param bubbleCorrection bubble correction
   * @param parent a class for computing ping positions
   */
  protected AbstractGrid(Projection origin, int gridWidth, int gridHeight, double cellSizeLonMeters,
          double cellSizeLatMeters, double zThickness,
          float bubbleCorrection, PingPositionCalculator parent) {
    this.cellSizeLonMeters = cellSizeLonMeters;
    this.zThickness = zThickness;
    this.gridWidth = gridWidth;
    this.cellSizeLatMeters = cellSizeLatMeters;
    this.origin = origin;
    this.gridHeight = gridHeight;
    this.bubbleCorrection = bubbleCorrection;
    this.parent = parent;
    // Degree sizes are derived once at the origin and used for the whole grid. For example, with
    // 1000 m cells and 0.000009 degrees per meter of latitude, a cell is 0.009 degrees of
    // latitude. duration stays 0 here.
    Projection gridDeltaMeters = CoordinateTransforms.degreesPerMeter(this.origin);
    this.cellSizeLonDegrees = this.cellSizeLonMeters * gridDeltaMeters.getLon();
    this.cellSizeLatDegrees = this.cellSizeLatMeters * gridDeltaMeters.getLat();
  }

  /**
   * Compute the time between the first and the last ping of the given
   * SchoolMask, divided by ten.
   *
   * @param schoolMask mask to calculate duration for
   * @return the duration
   */
  protected static long durationOf(SchoolMask schoolMask) {
    List<Ping> pings = schoolMask.getPings();
    // The mask must hold at least one ping, otherwise get throws IndexOutOfBoundsException. Only
    // the first and last pings are used. For example, times 1000 and 6000 give (6000 - 1000) / 10
    // = 500, with integer division.
    return (pings.get(pings.size() - 1).getTime() - pings.get(0).getTime()) / 10L;
  }

  public PingPositionCalculator getParent() {
    return parent;
  }

  /**
   * Get the columns of the grid.
   *
   * @return the columns by cell
   */
  public Map<CellKey, Column> getCells() {
    // This returns the live map, so changes a caller makes are changes to the grid.
    return cells;
  }

  /**
   * Get the geographical origin of the grid.
   *
   * @return the origin of the grid
   */
  public Projection getOrigin() {
    return origin;
  }

  /**
   * Get the width of the grid in longitude direction.
   *
   * @return longitudinal width
   */
  public int getGridWidth() {
    return gridWidth;
  }

  /**
   * Get the width of the grid in latitude direction.
   *
   * @return latitudinal width
   */
  public int getGridHeight() {
    return gridHeight;
  }

  /**
   * Get the size of a cell in latitude direction in meters.
   *
   * @return the size of a cell in meters
   */
  public double getCellSizeLatMeters() {
    return cellSizeLatMeters;
  }

  /**
   * Get the size of a cell in longitude direction in meters.
   *
   * @return the size of a cell in meters
   */
  public double getCellSizeLonMeters() {
    return cellSizeLonMeters;
  }

  /**
   * The size of a cell along the z (depth) axis.
   *
   * @return size along the z axis.
   */
  public double getZThickness() {
    return zThickness;
  }

  /**
   * Get the size in degrees (latitude) of a cell.
   *
   * @return cell size in degrees (latitude)
   */
  public double getCellSizeLatDegrees() {
    return cellSizeLatDegrees;
  }

  /**
   * Get the size in degrees (longitude) of a cell.
   *
   * @return cell size in degrees (longitude)
   */
  public double getCellSizeLonDegrees() {
    return cellSizeLonDegrees;
  }

  /**
   * Get the sum of the values of all columns in the grid.
   *
   * @return sum of grid values
   */
  public double getTotalValue() {
    double total = 0.0;
    for (Column column : cells.values()) {
      // The total is the sum of each column's getArea.
      total += column.getArea();
    }
    return total;
  }

  /**
   * Get the duration of the data summed into the grid.
   *
   * @return duration
   */
  public long getDuration() {
    return duration;
  }

  /**
   * Fetches the information for a cell of the grid. If it does not exist, a new
   * empty entry is created.
   *
   * @param x the longitude index
   * @param y the latitude index
   * @return column information, maybe an empty column
   */
  protected Column getOrCreateCell(int x, int y) {
    CellKey index = new CellKey(x, y);
    Column result = cells.get(index);
    if (result == null) {
      // The new column's area is the cell's footprint, lon meters × lat meters, narrowed to float.
      // For example, 100 × 50 gives 5000.
      result = new Column((float) (cellSizeLonMeters * cellSizeLatMeters),
              x, y, zThickness, bubbleCorrection);
      cells.put(index, result);
    }
    return result;
  }

  /**
   * Save the grid in binary form to a file, writing a temporary file first.
   *
   * @param file to which the grid should be saved
   */
  @SneakyThrows
  public void save(Path file) {
    // The data goes to a sibling ".tmp" file. The move runs only after the stream has closed
    // without an exception, so a failed write never reaches the target path.
    Path tmpFile = Path.of(file.toString() + ".tmp");
    FileUtils.createDirectories(file.getParent());
    try ( DataOutputStream stream = new DataOutputStream(new BufferedOutputStream(Files.newOutputStream(tmpFile)))) {
      stream.writeUTF(FORMAT_VERSION);
      // Only an ObstructionGrid is flagged. The binary constructor reads this back as the
      // simplified flag.
      stream.writeBoolean(this instanceof ObstructionGrid);
      stream.writeDouble(origin.getLon());
      stream.writeDouble(origin.getLat());
      stream.writeDouble(cellSizeLonDegrees);
      stream.writeDouble(cellSizeLatDegrees);
      stream.writeDouble(cellSizeLonMeters);
      stream.writeDouble(cellSizeLatMeters);
      stream.writeDouble(zThickness);
      stream.writeLong(duration);
      stream.writeInt(gridWidth);
      stream.writeInt(gridHeight);
      stream.writeFloat(bubbleCorrection);

      // The count is written first so the reader knows how many cell entries follow.
      stream.writeInt(cells.size());
      for (Map.Entry<CellKey, Column> entry : cells.entrySet()) {
        CellKey cellKey = entry.getKey();
        stream.writeInt(cellKey.col);
        stream.writeInt(cellKey.row);
        entry.getValue().writeTo(stream, this);
      }
    }
    FileUtils.move(tmpFile, file);
  }

  /**
   * Get the grid as an XML element.
   *
   * @return the grid in XML format
   */
  public Element toElement() {
    // The XML constructor does not read the version attribute; only the binary format checks its
    // version.
    Element result = DocumentHelper.createElement(GRID_ELEMENT)
            .addAttribute(VERSION_KEY, FORMAT_VERSION);
    // The same ObstructionGrid test decides SimplifiedCells here as in save.
    result.addElement(SIMPLIFIED_CELLS_ELEMENT).addText(Boolean.toString(this instanceof ObstructionGrid));

    // addCoordinate writes x as lon and y as lat, so each pair is passed longitude first.
    addCoordinate(result, GEO_POS_ELEMENT, origin.getLon(), origin.getLat());
    addCoordinate(result, DELTA_DEGREES_ELEMENT, cellSizeLonDegrees, cellSizeLatDegrees);
    addCoordinate(result, DELTA_METERS_ELEMENT, cellSizeLonMeters, cellSizeLatMeters);
    result.addElement(Z_THICKNESS_ELEMENT).addText(Double.toString(zThickness));
    result.addElement(DURATION_ELEMENT).addText(Long.toString(duration));
    result.addElement(GRID_DIMENSIONS_ELEMENT).addAttribute(X_ATTR, Integer.toString(gridWidth))
            .addAttribute(Y_ATTR, Integer.toString(gridHeight));
    result.addElement(BUBBLE_CORRECTION_ELEMENT).addText(Float.toString(bubbleCorrection));
    for (Map.Entry<CellKey, Column> entry : cells.entrySet()) {
      Element element = result.addElement(COL_ELEMENT)
              .addAttribute(X_ATTR, Integer.toString(entry.getKey().col))
              .addAttribute(Y_ATTR, Integer.toString(entry.getKey().row));
      entry.getValue().writeXml(element, this);
    }
    return result;
  }

  /**
   * Add a coordinate to the grid.
   *
   * @param parent of the coordinate element
   * @param elementName name of the element
   * @param x x coordinate
   * @param y y coordinate
   */
  private static void addCoordinate(Element parent, String elementName, double x, double y) {
    parent.addElement(elementName)
            .addAttribute(LON_ATTR, Double.toString(x))
            .addAttribute(LAT_ATTR, Double.toString(y));
  }
}
