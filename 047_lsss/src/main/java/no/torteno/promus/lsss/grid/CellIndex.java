package no.torteno.promus.lsss.grid;

import no.torteno.tools.query.IntRange;
import no.torteno.tools.query.Query;

/**
 * Grid coordinates
 *
 *
 */
public class CellIndex {

  private final int col;
  private final int row;
  private final Query<Integer> range;

  /**
   * Constructor
   * @param col index
   * @param row index
   * @param start range start
   * @param end range end
   */
  public CellIndex(int col, int row, int start, int end) {
    this.col = col;
    this.row = row;
    // IntRange is used as a Query<Integer> through a raw cast. start and end are passed on
    // unchanged.
    this.range = (Query) new IntRange(start, end);
  }

  /**
   * Get col index
   *
   * @return the col index
   */
  public int getCol() {
    return col;
  }

  /**
   * Get row index
   *
   * @return the row index
   */
  public int getRow() {
    return row;
  }

  /**
   * @return the range
   */
  public Query<Integer> getRange() {
    return range;
  }

}
