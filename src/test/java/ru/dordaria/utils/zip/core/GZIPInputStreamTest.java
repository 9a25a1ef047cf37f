/*
 * Round-trips data through the JDK's GZIPOutputStream and this package's GZIPInputStream, and
 * checks that the output matches byte for byte. gzip sets the compression level and strategy on
 * the stream's protected Deflater, so each case produces a chosen DEFLATE block type, which
 * firstBlockType reads back from the compressed bytes. gunzip mixes single-byte reads and 777-byte
 * chunk reads. Other cases add optional header fields, or damage the trailer, a block header, a
 * stored length, the end of the stream or the magic number, and expect an IOException.
 */
package ru.dordaria.utils.zip.core;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Random;
import java.util.zip.Deflater;
import java.util.zip.GZIPOutputStream;

import org.junit.jupiter.api.Test;

class GZIPInputStreamTest {

    static byte[] gzip(byte[] data, final int level, final int strategy) throws IOException {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        // The initializer runs after GZIPOutputStream's constructor has written the header but
        // before any data is deflated, so the level and strategy apply to every block.
        GZIPOutputStream gz = new GZIPOutputStream(bos) {
            { def.setLevel(level); def.setStrategy(strategy); }
        };
        gz.write(data);
        gz.close();
        return bos.toByteArray();
    }

    static byte[] gunzip(byte[] gz) throws IOException {
        GZIPInputStream in = new GZIPInputStream(new ByteArrayInputStream(gz));
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[777];
        // One read() first, so both the single-byte and the array read paths are used.
        int first = in.read();
        if (first >= 0) out.write(first);
        for (int n; (n = in.read(buf, 0, buf.length)) >= 0;) out.write(buf, 0, n);
        // After the array read returns -1, a further read must still give -1.
        assertEquals(-1, in.read());
        in.close();
        return out.toByteArray();
    }

    /** Text with repeats near and ~32 KiB back, so matches use the whole window. */
    static byte[] text(int size) {
        // The fixed seed gives the same text on every run; the Cyrillic words take two UTF-8 bytes
        // per letter, so the byte count exceeds size.
        Random r = new Random(1);
        String[] w = {"книга ", "глава ", "the ", "reader ", "\n", "p. ", "dordaria "};
        StringBuilder sb = new StringBuilder();
        while (sb.length() < size) sb.append(w[r.nextInt(w.length)]).append(r.nextInt(50000));
        return sb.toString().getBytes(java.nio.charset.StandardCharsets.UTF_8);
    }

    /**
     * Byte 10 is the first byte after the plain 10-byte header; bit 0 is BFINAL and bits 1–2 are
     * BTYPE, so 0x05 gives (5 >> 1) & 3 = 2 (dynamic).
     */
    static int firstBlockType(byte[] gz) { return (gz[10] >> 1) & 3; }

    @Test
    void inflatesEachBlockKind() throws IOException {
        byte[] random = new byte[150000];
        new Random(2).nextBytes(random);
        byte[] big = text(300000);
        byte[] small = "hello, hello, hello world".getBytes();
        // Each row holds the data, the level, the strategy and the expected first block type.
        Object[][] cases = {
            {random, 0, 0, 0}, // stored, several 64 KiB blocks
            {big, 0, 0, 0},
            {random, 6, 0, 0}, // zlib itself falls back to stored
            {small, 6, 0, 1}, // fixed Huffman
            {small, 6, Deflater.HUFFMAN_ONLY, 1},
            {new byte[0], 6, 0, 1},
            {big, 1, 0, 2}, // dynamic, several blocks
            {big, 9, 0, 2},
            {big, 6, Deflater.HUFFMAN_ONLY, 2}, // dynamic, literals only
        };
        for (Object[] c : cases) {
            byte[] data = (byte[]) c[0];
            byte[] gz = gzip(data, (Integer) c[1], (Integer) c[2]);
            assertEquals(c[3], firstBlockType(gz), "block kind");
            assertArrayEquals(data, gunzip(gz));
        }
    }

    @Test
    void skipsOptionalHeaderFields() throws IOException {
        byte[] data = text(5000);
        byte[] gz = gzip(data, 6, 0);
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        // The flags set FHCRC (2), FEXTRA (4), FNAME (8) and FCOMMENT (16); after mtime, XFL and
        // OS comes XLEN = 3 (little-endian 3, 0) and then three extra bytes.
        b.write(new byte[] {0x1f, (byte) 0x8b, 8, 2 | 4 | 8 | 16, 0, 0, 0, 0, 0, 3, 3, 0, 'x', 'y', 'z'});
        b.write("name.fb2\0comment\0".getBytes());
        // Two header CRC bytes; the test expects them to be skipped without a check.
        b.write(new byte[] {0x12, 0x34});
        b.write(gz, 10, gz.length - 10);
        assertArrayEquals(data, gunzip(b.toByteArray()));
    }

    @Test
    void rejectsDamagedData() throws IOException {
        byte[] data = text(20000);
        byte[] good = gzip(data, 6, 0);
        byte[] crc = good.clone();
        // The trailer is a little-endian CRC32 and then ISIZE, so length − 8 is the CRC's low byte
        // and length − 1 is ISIZE's high byte.
        crc[crc.length - 8] ^= 1;
        byte[] size = good.clone();
        size[size.length - 1] ^= 1;
        byte[] type = good.clone();
        // OR-ing in 6 sets both BTYPE bits, which gives the reserved type 3.
        type[10] |= 6; // block type 3
        byte[] stored = gzip(data, 0, 0);
        // At level 0, byte 10 is the stored block header, bytes 11–12 hold LEN and bytes 13–14
        // hold NLEN; this flip changes LEN by 256.
        stored[12] ^= 1; // LEN no longer matches NLEN
        byte[] cut = java.util.Arrays.copyOf(good, good.length / 2);
        byte[] magic = good.clone();
        magic[1] = 0;
        for (byte[] bad : new byte[][] {crc, size, type, stored, cut, magic}) {
            assertThrows(IOException.class, () -> gunzip(bad));
        }
        // The message thrown by Inflater.readBlockHeader must reach the caller.
        IOException e = assertThrows(IOException.class, () -> gunzip(type));
        assertTrue(e.getMessage().contains("invalid block type"), e.getMessage());
    }
}
