/*
 * Holds the grid columns that one thread has filled. It maps each Cell to a Column, creating
 * columns on first use, and mergeFrom folds another cache's columns and per-depth statistics into
 * this one.
 */
package no.torteno.promus.lsss.grid;

import java.util.HashMap;
import java.util.Map;

class TileCache
{
    final Map<Cell, Column> tiles;
    final GridTask context;
    
    TileCache(GridTask ctx) {
        this.context = ctx;
        tiles = new HashMap<>();
    }

    /**
     * New columns take the owner's minDepth and depthStep, and later calls with an equal key
     * return the same instance.
     */
    final Column tileAt(Cell key) {
        Column tile = tiles.get(key);
        if (tile == null) {
            tile = new Column(0, key.column(), key.row(), context.owner.minDepth, context.owner.depthStep);
            tiles.put(key, tile);
        }
        return tile;
    }
    
    /**
     * Columns and SampleStats that are missing here are taken over by reference, so the other
     * cache afterwards shares those objects with this one. Where both caches hold stats for the
     * same depth index, the stats are combined with merge.
     */
    final void mergeFrom(TileCache other) {
        for (Map.Entry<Cell, Column> thisTile : other.tiles.entrySet()) {
            Cell key = thisTile.getKey();
            Column otherTile = thisTile.getValue();
            Column col = this.tiles.get(key);
            if (col == null) {
                this.tiles.put(key, otherTile);
                continue;
            }
            
            for (Map.Entry<Integer, SampleStats> tcell : otherTile.getCells().entrySet()) {
                Integer cellindex = tcell.getKey();
                SampleStats samples = tcell.getValue();
                SampleStats thisStat = col.getCells().get(cellindex);
                if (thisStat == null) {
                    col.getCells().put(cellindex, samples);
                    continue;
                }
                thisStat.merge(samples);
            }
        }
    }
}
