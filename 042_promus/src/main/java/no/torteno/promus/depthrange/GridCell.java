/*
 * One grid cell holding its merged value and sample count; a value of zero counts as empty.
 */
package no.torteno.promus.depthrange;

class GridCell {

    float value = 0f;
    int count = 0;

    public void clear() {
        count = 0;
        value = 0;
    }

    @Override
    public String toString() {
        return "val = " + value + " count = " + count;
    }
    
}
