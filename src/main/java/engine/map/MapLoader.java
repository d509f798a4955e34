package engine.map;

import engine.core.Resource;
import engine.core.Utils;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;

/**
 * Reads a /r5 map file: byte layers; per layer short rows, short cols, then rows x cols cells of
 * {short frame (-1 = empty), byte flags}, row by row.
 */
public class MapLoader {

    /** The cells as [layer][row][col]; on a read error the layers read so far are returned. */
    public static Tile[][][] load(Resource res) {
        DataInputStream in = new DataInputStream(new ByteArrayInputStream(res.getBytes()));
        Tile[][][] layers = null;
        try {
            // The layer count is a signed byte, so a file holds at most 127 layers.
            layers = new Tile[in.readByte()][][];
            for (int layer = 0; layer < layers.length; layer++) {
                int rows = in.readShort();
                int cols = in.readShort();
                Tile[][] cells = new Tile[rows][cols];
                for (int row = 0; row < rows; row++) {
                    for (int col = 0; col < cols; col++) {
                        cells[row][col] = new Tile(in.readShort(), in.readByte());
                    }
                }
                // A layer is stored only once all its cells are read, so after a read error its
                // slot and later ones stay null.
                layers[layer] = cells;
            }
            in.close();
        } catch (IOException e) {
            Utils.printError(e);
        }
        // Null only when even the layer count could not be read.
        return layers;
    }
}
