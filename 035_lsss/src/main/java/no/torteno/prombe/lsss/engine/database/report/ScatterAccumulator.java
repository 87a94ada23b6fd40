package no.torteno.prombe.lsss.engine.database.report;

import javax.swing.JDialog;
import javax.swing.JOptionPane;

import no.torteno.lsss.database.tables.hibernate.AcousticCategory;
import no.torteno.lsss.database.tables.hibernate.Observation;
import no.torteno.lsss.database.tables.hibernate.Purpose;
import no.torteno.lsss.database.tables.hibernate.Survey;
import no.torteno.prombe.lsss.engine.database.tables.hibernate.Scatter2D;
import no.torteno.prombe.lsss.engine.database.tables.hibernate.ScatterData2D;

/** Accumulates data from distinct tables for inclusion in report. */
class ScatterAccumulator {

    /** Maximum number of acoustic categories in database. */
    private static final int MAX_CATEGORIES = 5;
    
    private static final int MIN_SPECIES = 1;
    
    /** Maximum number of theta channels in database */
    private static final int MAX_THETA_CHANNELS = 26;

    /** Maximum number of range channels in database */
    private static final int MAX_RANGE_CHANNELS = 1001;


    private final Survey survey;
    private Observation           observation;
    private Scatter2D             scatter;
    private int categoryCount = 0;
    /**
     * A category's position in this array is its first index into svGrid and countGrid.
     */
    private AcousticCategory categories[] = new AcousticCategory[MAX_CATEGORIES];
    private float[][][] svGrid;
    private float depthCorrection;
    private int[][][]    countGrid;
    private short scatterType;
    private int    minThetaIndex;
    private int    maxThetaIndex;
    private int            thetaOffset;
    private int    minRangeIndex;
    private int    maxRangeIndex;
    private float  rangeResolution;

    ScatterAccumulator(Survey survey) {
        this.survey = (survey);

        // Only PELAGIC_2D data is supported for the time being
        scatterType =
            no.torteno.prombe.lsss.engine.database.tables.ScatterType2D.PELAGIC_2D.getCode();

        // Each dimension has one slot more than its limit. Theta channels 0..26 and range channels
        // 0..1001 are valid, and the category dimension leaves room for the total row at index
        // categoryCount. Each grid holds 6 x 27 x 1002 = 162324 cells.
        svGrid    = new float[MAX_CATEGORIES + 1]
                             [MAX_THETA_CHANNELS + 1]
                             [MAX_RANGE_CHANNELS + 1];
        // One purpose per category, at the same index as in categories.
        purposes = new Purpose[MAX_CATEGORIES];
        countGrid = new int  [MAX_CATEGORIES + 1]
                             [MAX_THETA_CHANNELS + 1]
                             [MAX_RANGE_CHANNELS + 1];
    }

    Survey getSurvey() {
        return survey;
    }

    /** Stores observation data record.
     * @param observation  Observation object
     */
    void setObservation(Observation observation) {
        this.observation = observation;
    }

    Observation getObservation() {
        return observation;
    }

    public void setScatter(Scatter2D scatter) {
        // Rows of other scatter types are ignored and leave the previous scatter and theta offset
        // in place.
        if (scatter.getCompId().getScatterType2D()==this.scatterType) {
            this.scatter = scatter;
            setThetaOffset(scatter);
        }
    }

    Scatter2D getScatter() {
        return scatter;
    }

    /** Adds a ScatterData object to the internal structure.
     * @param data Data object to add
     */
    public void addData(ScatterData2D data) {
        short nation      = data.getCompId().getNation();
        short platform    = data.getCompId().getPlatform();
        int acousCategory = data.getCompId().getAcousticCategory();

        // Ignore all data that is not assigned to a threshold interval
        if (acousCategory == 0) {
            return;
        }

        // Check that the current scatter data record is 2D
        if (data.getCompId().getScatterType2D() == this.scatterType) {
            // Locate position of i index in table
            int i = findCategoryIndex(nation, platform,
                                      acousCategory);
            // No candidate found
            if (i < 0) {
                // Data of a category not loaded through addCategory is dropped.
                return;
            }

            // Determine indices for current theta and range
            int iTheta = data.getCompId().getThetaIndex();
            // The spans are extended before the bounds check below, so indices outside the grid
            // still widen them.
            int iR     = data.getCompId().getRangeIndex();

            // Extends the theta index span unless it would exceed
            // the number of theta channels
            updateThetaRange(Math.min(minThetaIndex,iTheta),
                             Math.max(maxThetaIndex,iTheta));

            // Extends the range index span unless it would exceed
            // the number of range channels
            updateRangeSpan(Math.min(minRangeIndex,iR),
                            Math.max(maxRangeIndex,iR));

            // Converts the indices to grid channels
            int chTheta = toThetaChannel(iTheta);
            // Range indices are used directly as channels, with no offset.
            int chR     = iR;
            
            // Skips indices outside the grid
            if (chTheta < 0 || chR < 0) {
                // toThetaChannel never returns a negative value, so only a negative range index
                // ends here. Theta indices at or below the offset all fall into channel 0.
                return;
            } else if (chTheta > 26 || chR > 1001) {
            	System.out.print("Should never happen (A)!  i="+i);
                System.out.print("   thetaIndex="+iTheta + "  chTheta="+chTheta +" (MAX=26)");
                System.out.println("   chR="+iR + "  chR="+chR +" (MAX=1001)");
                return;
            }
            // The per-category cell sums the Sv of its category, while the total row at index
            // categoryCount sums all categories. With 3 categories, the totals go to index 3.
            svGrid[i][chTheta][chR] += data.getSv();    
            svGrid[categoryCount][chTheta][chR] += data.getSv();
            countGrid[i][chTheta][chR] +=1; 
            countGrid[categoryCount][chTheta][chR] +=1;
        }
    }

    /** Get the accumulated SV values.
     * @return SV values per category, theta channel and range channel
     */
    public float[][][] getSvGrid() {
        return svGrid;
    }

    /** Clears the internal grid, disregarding any detected SV values.
     */
    public void clearGrid() {
        // Setting min to Integer.MAX_VALUE and max to 0 makes the first addData set both bounds to
        // that row's index. Both svGrid and countGrid are zeroed.
        maxThetaIndex =  0;
        minThetaIndex = Integer.MAX_VALUE;
        maxRangeIndex =  0;
        minRangeIndex = Integer.MAX_VALUE;
        for (int i = 0; i <= MAX_CATEGORIES; i++) {
            for (int iTCh = 0; iTCh <= MAX_THETA_CHANNELS; iTCh++) {
                for (int iRCh = 0; iRCh <= MAX_RANGE_CHANNELS; iRCh++) {
                    svGrid[i][iTCh][iRCh] = 0.0f;
                    countGrid[i][iTCh][iRCh] = 0;
                }
            }
        }
    }

    int getFirstIndex() {
    	return 0;
    }

    /** Gets the acoustic category at the specified index.
     * @param i Index of acoustic category in table
     * @return the acoustic category
     */
    AcousticCategory getCategory(int i) {
        // Valid for 0 to categoryCount - 1.
        return categories[i];
    }

    /** Gets the accumulated SV values per acoustic category, theta channel and range channel.
     * @return Accumulated SV values in a 3D array */
    float[][][] getSvValues() {
        return svGrid;
    }

    /** Returns scatter type for current data.
     * @return scatter type
     */
    public short getScatterType() {
        return scatterType;
    }

    public short getPurposeOf(int cat) {
        // Every purpose below categoryCount must have been set. Returns -1 when no purpose
        // matches.
        for (int k=0; k<(categoryCount); k++) {
            if (purposes[k].getCompId().getAcousticCategory()==cat) {
                return purposes[k].getPurpose();
            }
        }
        return -1;
    }    

    public void addPurpose(Purpose purpose) {
        // Stores at the slot of the most recently added category, so it must follow addCategory.
        // With no category, the index is -1 and the store fails.
        purposes[(categoryCount) -1] = purpose;
    }

    public void resetCategories() {
    	// Only the count is reset; later additions overwrite the old entries.
    	categoryCount = 0;
    }

    public void addCategory(AcousticCategory category) {
        // Categories beyond MAX_CATEGORIES are silently dropped.
        if (categoryCount < MAX_CATEGORIES) {
            categories[categoryCount] = category;
            categoryCount++;
        }
    }

    public int findCategoryIndex(int nation, int platform, int category) {
        // Returns the first matching position, or -1 when none matches.
        for (int i=0; i<categoryCount; i++) {
            if (categories[i].getCompId().getAcousticCategory()==category &&
            		categories[i].getCompId().getNation()==nation &&
            		categories[i].getCompId().getPlatform()==platform) {
            	return i;
            }
        }

        return -1;
    }

    private JDialog dialog = new JDialog();

    void warnIfTooManyRanges() {
        // Limits the range span to the number of range channels
        if ((maxRangeIndex - minRangeIndex + 1) > MAX_RANGE_CHANNELS) {
            JOptionPane.showConfirmDialog(dialog, 
            	"Not enough range channels to retrieve all data: max "+ MAX_RANGE_CHANNELS +" allowed"+
            	"\nChange range channel thickness and restore data to database to overcome problem", "", JOptionPane.CLOSED_OPTION);
            // Sets the upper bound to the minimum plus 1001; for example, a minimum of 10 gives a
            // maximum of 1011.
            maxRangeIndex = minRangeIndex + MAX_RANGE_CHANNELS;
            dialog.setVisible(true);
        }        
    }

    /** Updates the theta index range present in data.
     * @param min Min theta index in current data
     * @param max Max theta index in current data
     */
    private void updateThetaRange(int min, int max) {

        // When the span would exceed MAX_THETA_CHANNELS, neither bound changes, and a minimum of 0
        // is never stored. For example, min 3 and max 30 give a span of 28 and are ignored.
        if ((max-min+1) <= MAX_THETA_CHANNELS) {
            if (min > 0)
                minThetaIndex = min;
            maxThetaIndex = max;
        }
    }

    /** Gets the minimum theta index value present in the selected data.
     * @return minimum theta index in data
     */
    public int getMinThetaIndex() {
        return minThetaIndex;
    }

    /** Gets the maximum theta index value present in the selected data.
     * @return maximum theta index value in data
     */
    public int getMaxThetaIndex() {
        return maxThetaIndex;
    }

    public void setThetaOffset(Scatter2D sc) {
        // Example: thetaMin 10 and thetaDelta 2 give an offset of 4, so index 5 maps to channel 1
        // and index 4 or lower to channel 0.
        thetaOffset = Math.round((sc.getThetaMin()/sc.getThetaDelta()))-1;
    }

    public int toThetaChannel(int indx) {
    	return Math.max(indx-thetaOffset, 0);
    }

    public int fromThetaChannel(int indx) {
        // Channel 0 maps back to 0, not to the offset, so this inverts toThetaChannel only for
        // channels above 0.
        if (indx==0) return 0;
        return indx+thetaOffset;
    }

    /** Updates the range index range present in data.
     * @param min Min range index in current data
     * @param max Max range index in current data
     */
    private void updateRangeSpan(int min, int max) {
        // Same rule as updateThetaRange, applied with MAX_RANGE_CHANNELS.
        if ((max-min+1) <= MAX_RANGE_CHANNELS) {
            if (min > 0) {
                minRangeIndex = min;
            }
            maxRangeIndex = max;
        }
    }

    /** Gets the minimum range index value present in the selected data.
     * @return Minimum range index in data
     */
    public int getMinRangeIndex() {
        return minRangeIndex;
    }

    /** Gets the maximum range index value present in the selected data.
     * @return Maximum range index value in data
     */
    public int getMaxRangeIndex() {
        return maxRangeIndex;
    }

    /** 
     * @return Sample counts per acoustic category, theta channel and range channel.
     */
    public int[][][] getCountGrid() {
    	return countGrid;
    }

    /**
     * @return Database field: transducer_depth
     */
    double getTransducerDepth() {
        // Requires setScatter to have accepted a row first. The stored value is returned as is,
        // zero included; the zero case only prints a message.
        double dZ = scatter.getTransducerDepth();
        if(scatter.getTransducerDepth()==0) {
            System.out.print("ME70 transducer depth = " +
            		scatter.getTransducerDepth()+
            " (m) according to data files. Since that cannot be ");
            System.out.println("correct, the depth is corrected to  "+ dZ +" (m)!");
        }
        return dZ;
    }
    
    private Purpose[] purposes;

}
