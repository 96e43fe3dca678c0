/*
 * Checks the on-disk tile cache: a tile is written only when caching is on, it is read back from
 * nested folders, and the map layer serves a cached tile without contacting its server.
 */
package com.frame.gis.map;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.File;

public class TileCacheTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void aTileIsKeptOnlyWithCachingOnAndTheLayerServesItFromTheCache() throws Exception {
        String dir = folder.getRoot().getPath();
        byte[] tile = {1, 2, 3};
        // With caching off nothing is written, so the read finds nothing.
        TileCache.writeTile(false, dir, tile, 3, 4, 5);
        assertNull(TileCache.readTile(dir, 3, 4, 5));

        TileCache.writeTile(true, dir, tile, 3, 4, 5);
        // The three numbers become nested folders holding a .tile file.
        assertTrue(new File(dir, "3/4/5.tile").isFile());
        assertArrayEquals(tile, TileCache.readTile(dir, 3, 4, 5));
        assertNull(TileCache.readTile("", 3, 4, 5));

        // read from the cache, so no request leaves for the (unreachable) tile server
        GoogleMapLayer layer = new GoogleMapLayer(1, false, dir);
        assertArrayEquals(tile, layer.getTile(3, 4, 5));
        // Levels 20 and -1 give an empty array rather than null.
        assertEquals(0, layer.getTile(20, 0, 0).length);
        assertEquals(0, layer.getTile(-1, 0, 0).length);
    }
}
