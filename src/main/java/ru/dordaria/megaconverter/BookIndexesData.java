/*
 * Reads a book's block index file into an int array and answers lookups on it. The file holds
 * big-endian ints in pairs, one pair per block: the first is the block's byte offset in the data
 * file, the second its attribute flags. load must return normally before lookups; until then, or
 * after a failed load, every lookup but isLoaded throws a RuntimeException.
 */
package ru.dordaria.megaconverter;

import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;

import ru.dordaria.utils.BufferedInputStream;
import ru.dordaria.utils.Utils;

/**
                * Provider data. Index of blocks
                */
public class BookIndexesData {

    private int[] indexes;
    private boolean loaded;

    public void load(String fileName) throws IOException {
        loaded = false;
        FileConnection fc = null;
        DataInputStream dis = null;

        fc = (FileConnection) Connector.open(fileName, Connector.READ);
        // If no exception is thrown, then the URI is valid, but the file may or may not exist.

        if (!fc.exists()) {
            fc.close();
            throw new IOException( "BookIndexesData.load(): Index file not found:" + fileName );
        }

        // Only the multiple-of-4 rule is checked; an odd int count passes, and getIndexesCount
        // then ignores the last int.
        int length = (int) fc.fileSize();
        if (length % 4 != 0) {
            // length of index must be multiple of 4 bytes
            // with correct index file length 4 * 2 * blockCount
            fc.close();
            throw new IOException( "BookIndexesData.load(): Incorrect index file format: size % 4 != 0: " + fileName );
        }


        // A 32-byte file gives 8 ints, which is 4 blocks with ids 0 to 3.
        indexes = new int[ length / 4 ];

        dis = new DataInputStream(new BufferedInputStream(fc.openInputStream()));

        try {
            for (int i = 0; i < indexes.length; ++i) {
                indexes[i] = dis.readInt();
            }
        } finally {
            Utils.closeInputStream(dis);
            Utils.closeFileConnection(fc);
        }

        // Set only after every int is read, so an exception from readInt leaves loaded false.
        loaded = true;
    }

    public int getIndexesCount() {
        if (loaded) return indexes.length >> 1;

        throw new RuntimeException( "BookIndexesData.getBlockOffset(): indexes data is not initialized" );
    }

    /**
     * Block i's offset is at 2i and its flags at 2i + 1; block 3 uses indexes[6] and indexes[7].
     */
    public int getBlockOffset(int index) {
        if (loaded) return indexes[index << 1];

        throw new RuntimeException( "BookIndexesData.getBlockOffset(): indexes data is not initialized" );
    }

    public int getBlockAttributeFlags(int index) {
        if (loaded) return indexes[ (index << 1) + 1 ];

        throw new RuntimeException( "BookIndexesData.getBlockAttributeFlags(): indexes data is not initialized" );
    }

    public boolean isLoaded() {
        return loaded;
    }

    public boolean isBlockIdValid(int i) {
        boolean isValid = false;
        if (loaded) {
            // Valid ids run from 0 to getIndexesCount() - 1.
            if ( i >= 0 && i < getIndexesCount() ) {
                isValid = true;
            }
            return isValid;
        }
        throw new RuntimeException( "BookIndexesData.isBlockIdValid(): indexes data is not initialized" );
    }

    int getLastValidBlockId() {
        if (loaded) {
            return getIndexesCount() - 1;
        }
        throw new RuntimeException( "BookIndexesData.getLastValidBlockId(): indexes data is not initialized" );
    }
}
