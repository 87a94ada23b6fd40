/*
 * Base for grids that map (column, row) cells to Column objects, holding the shared geometry:
 * origin, cell size, layer thickness, value scale, projection and a time value. Subclasses add
 * data through columnAt, which creates a column on first use with the cell's area and the grid's
 * thickness and scale. write and the stream constructor use the same field order. The leading
 * tracker flag tells each column which bin type to read back.
 */
package no.torteno.promus.lsss.grid;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import no.torteno.korona.data.ping.Ping;
import no.torteno.promus.ping.PingMaskSet;
import no.torteno.korona.data.util.transform.PingTransform;
import no.torteno.promus.lsss.school.SchoolMask;
import no.torteno.tools.geo.GeoPoint;
import no.torteno.tools.geo.GeoMath;

/**
 * A grid is a two-dimensional lat-lon grid with cells of some sorts.
 *
 */
public abstract class Grid {

   protected final GeoPoint origin;
   protected final double cellHeight;
   protected final double cellWidth;
   protected final double layerThickness;
   /**
    * Not final: the stream constructor reads it and subclasses set it, for example from timeSpan.
    */
   protected long time;
   protected final double heightMetres;
   protected final double widthMetres;
   protected final int columns;
   protected final int rows;
   protected final PingTransform projection;
   /**
    * Filled lazily by columnAt and by the stream constructor.
    */
   protected Map<Cell, Column> cells = new HashMap<Cell, Column>();
   protected final float scale;

   protected Grid( GeoPoint origin, int columns, int rows, double cellWidth, double cellHeight, double layerThickness,
           float scale, PingTransform projection ) {
      this.cellWidth = cellWidth;
      this.layerThickness = layerThickness;
      this.columns = columns;
      this.cellHeight = cellHeight;
      this.origin = origin;
      this.rows = rows;
      this.scale = scale;
      this.projection = projection;
      GeoPoint r = GeoMath.scaleAt( this.origin );

      // Metre sizes use the scale factors at the origin only. Example: cellWidth 0.5 and r.getX()
      // 2000 give widthMetres 1000.
      widthMetres = cellWidth * r.getX();
      heightMetres = this.cellHeight * r.getY();
   }

   public PingTransform getProjection() {
      return projection;
   }

   /**
    * Creates a grid with the information found in a data stream,
    * which may be a file, a socket, whatever.
    *
    * @param dis the stream to read from
    */
   protected Grid( DataInputStream dis, PingTransform proj ) {
      try {
         this.projection = proj;
         // Read order must match write: tracker flag, origin x and y, metre sizes, cell sizes,
         // layer thickness, time, columns, rows, scale, then the cell count and each cell.
         boolean tracker = dis.readBoolean();
         origin = new GeoPoint( dis.readDouble(), dis.readDouble() );
         // Metre sizes come from the stream rather than being recomputed from the origin.
         widthMetres = dis.readDouble();
         heightMetres = dis.readDouble();
         cellWidth = dis.readDouble();
         cellHeight = dis.readDouble();
         layerThickness = dis.readDouble();
         time = dis.readLong();
         columns = dis.readInt();
         rows = dis.readInt();
         scale = dis.readFloat();

         int size = dis.readInt();
         for ( int i = 0; i < size; i++ ) {
            int col = dis.readInt();
            int row = dis.readInt();
            Cell cell = new Cell( col, row );
            // The grid's thickness is passed as the default for columns stored without their own.
            Column column = new Column( dis, col, row, scale, tracker, layerThickness );
            cells.put( cell, column );
         }

      } catch ( Throwable t ) {
         // Rethrows unchanged, so a checked IOException leaves the constructor unwrapped.
         throw rethrow( t );
      }

   }

   public Map<Cell, Column> getCells() {
      // Live map; callers see, and can change, the grid's columns.
      return cells;
   }

   public GeoPoint getOrigin() {
      return origin;
   }

   public int getColumns() {
      return columns;
   }

   public int getRows() {
      return rows;
   }

   public double getCellHeight() {
      return cellHeight;
   }

   public double getCellWidth() {
      return cellWidth;
   }

   public double getLayerThickness() {
      return layerThickness;
   }

   /**
    *
    * @return the sum of the column areas
    */
   public double totalArea() {
      double res = 0;
      for ( Column column : cells.values() ) {
         res += column.getArea();
      }
      return res;
   }

   public long getTime() {
      return time;
   }

   public double getHeightMetres() {
      return heightMetres;
   }

   public double getWidthMetres() {
      return widthMetres;
   }

   /**
    * @param row
    * @param col
    * @return not-<code>null</code> the column at row <code>row</code> and column <code>col</code>,
    */
   protected Column columnAt( int col, int row ) {
      Cell cell = new Cell( col, row );
      Column column = cells.get( cell );
      if ( column == null ) {
         // A new column's area is cellWidth * cellHeight in the grid's cell units, not the metre
         // sizes.
         column = new Column( (float) ( cellWidth * cellHeight ), col, row, layerThickness, scale );
         cells.put( cell, column );
      }
      return column;
   }

   public void write( DataOutputStream dos ) {
      try {
         // Readers use this flag to choose TrackBin or ObservedBin for every column.
         boolean tracker = this instanceof Tracker;
         dos.writeBoolean( tracker );
         dos.writeDouble( origin.getX() );
         dos.writeDouble( origin.getY() );
         dos.writeDouble( widthMetres );
         dos.writeDouble( heightMetres );
         dos.writeDouble( cellWidth );
         dos.writeDouble( cellHeight );
         dos.writeDouble( layerThickness );
         dos.writeLong( time );
         dos.writeInt( columns );
         dos.writeInt( rows );
         dos.writeFloat( scale );

         // Cells come out in hash map order. Reading does not depend on that order, because each
         // entry carries its own column and row.
         dos.writeInt( cells.size() );
         for ( Map.Entry<Cell, Column> e : cells.entrySet() ) {
            Cell cell = e.getKey();
            dos.writeInt( cell.column() );
            dos.writeInt( cell.row() );
            e.getValue().write( dos, this );
         }
      } catch ( Throwable t ) {
         throw rethrow( t );
      }
   }

   protected static long timeSpan( SchoolMask ms ) {
      List<PingMaskSet> pings = ms.getPings();
      // Difference between the last and first ping dates, divided by 10. List.getFirst and getLast
      // throw NoSuchElementException when the mask has no pings.
      return ( pings.getLast().getPingNtDate() - pings.getFirst().getPingNtDate() ) / 10L;
   }

   private static <T extends Throwable> RuntimeException rethrow( Throwable t ) throws T {
      throw (T) t;
   }
}
