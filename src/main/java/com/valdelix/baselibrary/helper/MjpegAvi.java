/*
 * Writes and reads Motion-JPEG AVI files. Writer first puts a header with zero counts, then
 * appends each JPEG or PCM chunk and keeps an index entry for it. Its close appends 'idx1' and
 * overwrites the header in place with the real counts and frame time; this works because the
 * header's length depends only on whether there is sound. Reader checks the RIFF 'AVI ' start,
 * walks the chunks once to find the frame time and every '00dc' chunk, and then reads any frame by
 * its offset.
 */
package com.valdelix.baselibrary.helper;

import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.List;

/**
 * Motion-JPEG in an AVI file (RIFF 'AVI '): the videos that FunctionHelper records and
 * VideoPlayFilterActivity plays. Stream 0 is the picture ('00dc' chunks, one JPEG each); with
 * sound, stream 1 is 16-bit mono PCM ('01wb' chunks). The headers are written again with the real
 * counts when the file is closed, followed by the 'idx1' index that players use to seek.
 */
public class MjpegAvi {

    /**
     * Samples a second; at 16-bit mono this is 32000 bytes a second.
     */
    public static final int AUDIO_RATE = 16000;

    public static class Writer implements Closeable {
        private final RandomAccessFile file;
        private final boolean audio;
        private final int width;
        private final int height;
        private final long startTime = System.currentTimeMillis();
        /**
         * One entry per chunk: its stream (0 picture, 1 sound), its offset from moviStart, and its
         * unpadded length.
         */
        private final List<long[]> index = new ArrayList<>();
        /**
         * Position of the 'movi' fourcc, from which idx1 offsets count; without sound the header
         * is 224 bytes, so moviStart is 220 and the first chunk, at 224, gets offset 4.
         */
        private final int moviStart;
        private int frames;
        private long audioBytes;
        /**
         * The largest chunk so far, written as the suggested buffer size.
         */
        private int maxChunk;

        public Writer(File f, int width, int height, boolean audio) throws IOException {
            this.width = width;
            this.height = height;
            this.audio = audio;
            file = new RandomAccessFile(f, "rw");
            file.setLength(0);
            // A placeholder header of 10 frames a second with zero counts, which close writes
            // again.
            file.write(header(1000000 / 10));
            moviStart = (int) file.length() - 4;
        }

        public synchronized void addFrame(byte[] jpeg) throws IOException {
            chunk("00dc", jpeg, jpeg.length);
            frames++;
        }

        public synchronized void addAudio(byte[] pcm, int len) throws IOException {
            chunk("01wb", pcm, len);
            audioBytes += len;
        }

        private void chunk(String id, byte[] data, int len) throws IOException {
            // Each chunk goes at the end of the file, wherever the file pointer last was.
            long pos = file.length();
            file.seek(pos);
            file.write(le(8).put(fourcc(id)).putInt(len).array());
            file.write(data, 0, len);
            // An odd length gets one pad byte so chunks stay on even offsets; the size field and
            // the index keep the true length.
            if ((len & 1) != 0) {
                file.write(0);
            }
            index.add(new long[]{id.equals("00dc") ? 0 : 1, pos - moviStart, len});
            maxChunk = Math.max(maxChunk, len);
        }

        /**
         * Writes the index and the real header; the frame time is the recording's time over its
         * frames.
         */
        @Override
        public synchronized void close() throws IOException {
            try {
                // end is taken before the index, so the 'movi' size written below covers the
                // fourcc and the chunks but not 'idx1'.
                long end = file.length();
                file.seek(end);
                ByteBuffer idx = le(8 + 16 * index.size()).put(fourcc("idx1")).putInt(16 * index.size());
                for (long[] e : index) {
                    // 0x10 marks each entry as a key frame; each MJPEG frame stands on its own.
                    idx.put(fourcc(e[0] == 0 ? "00dc" : "01wb")).putInt(0x10).putInt((int) e[1]).putInt((int) e[2]);
                }
                file.write(idx.array());
                long elapsed = (System.currentTimeMillis() - startTime) * 1000;
                // For example, 20 s and 200 frames give 20000000 / 200 = 100000 µs, 10 frames a
                // second; with no frames it stays 100000.
                int usPerFrame = frames > 0 ? (int) Math.max(1, elapsed / frames) : 100000;
                file.seek(0);
                file.write(header(usPerFrame));
                file.seek(4);
                // The RIFF size is everything after its own 8-byte header, taken after the index
                // was added.
                file.write(le(4).putInt((int) file.length() - 8).array());
                file.seek(moviStart - 4);
                file.write(le(4).putInt((int) (end - moviStart)).array());
            } finally {
                file.close();
            }
        }

        private byte[] header(int usPerFrame) {
            // Video stream list: the 'strl' fourcc, an strh chunk of 8 + 56 bytes and an strf
            // chunk of 8 + 40; the sound list's strf is 8 + 18.
            int strl = 4 + 64 + 48;
            int audioStrl = 4 + 64 + 26;
            // hdrl counts its fourcc, the 64-byte avih chunk and each stream list with its 8-byte
            // LIST header: 192 bytes without sound and 294 with, giving headers of 224 and 326
            // bytes.
            int hdrl = 4 + 64 + 8 + strl + (audio ? 8 + audioStrl : 0);
            ByteBuffer b = le(12 + 8 + hdrl + 12);
            b.put(fourcc("RIFF")).putInt(0).put(fourcc("AVI "));
            b.put(fourcc("LIST")).putInt(hdrl).put(fourcc("hdrl"));
            // avih: the frame time, flag 0x10 for an index, the frame count, the stream count and
            // the suggested buffer.
            b.put(fourcc("avih")).putInt(56).putInt(usPerFrame).putInt(0).putInt(0).putInt(0x10)
                    .putInt(frames).putInt(0).putInt(audio ? 2 : 1).putInt(maxChunk)
                    .putInt(width).putInt(height).putInt(0).putInt(0).putInt(0).putInt(0);
            b.put(fourcc("LIST")).putInt(strl).put(fourcc("strl"));
            // The frame rate is rate 1000000 over scale usPerFrame, and length is the frame count.
            b.put(fourcc("strh")).putInt(56).put(fourcc("vids")).put(fourcc("MJPG")).putInt(0)
                    .putInt(0).putInt(0).putInt(usPerFrame).putInt(1000000).putInt(0).putInt(frames)
                    .putInt(maxChunk).putInt(-1).putInt(0)
                    .putShort((short) 0).putShort((short) 0).putShort((short) width).putShort((short) height);
            b.put(fourcc("strf")).putInt(40).putInt(40).putInt(width).putInt(height).putShort((short) 1)
                    .putShort((short) 24).put(fourcc("MJPG")).putInt(width * height * 3)
                    .putInt(0).putInt(0).putInt(0).putInt(0);
            if (audio) {
                b.put(fourcc("LIST")).putInt(audioStrl).put(fourcc("strl"));
                // Scale 2 and rate 32000 give 16000 samples a second, and length counts 2-byte
                // samples.
                b.put(fourcc("strh")).putInt(56).put(fourcc("auds")).putInt(0).putInt(0)
                        .putInt(0).putInt(0).putInt(2).putInt(AUDIO_RATE * 2).putInt(0).putInt((int) (audioBytes / 2))
                        .putInt(AUDIO_RATE * 2).putInt(-1).putInt(2)
                        .putShort((short) 0).putShort((short) 0).putShort((short) 0).putShort((short) 0);
                // PCM with one channel at 16000 Hz, 32000 bytes a second, blocks of 2 bytes, 16
                // bits per sample.
                b.put(fourcc("strf")).putInt(18).putShort((short) 1).putShort((short) 1).putInt(AUDIO_RATE)
                        .putInt(AUDIO_RATE * 2).putShort((short) 2).putShort((short) 16).putShort((short) 0);
            }
            // Size 4 covers only 'movi'; close writes the real size once the chunks are in.
            b.put(fourcc("LIST")).putInt(4).put(fourcc("movi"));
            return b.array();
        }
    }

    /**
     * Reads the picture of a Motion-JPEG AVI file frame by frame.
     */
    public static class Reader implements Closeable {
        private final RandomAccessFile file;
        private final List<long[]> frames = new ArrayList<>();
        /**
         * Kept when the file has no avih.
         */
        private int usPerFrame = 100000;

        public Reader(File f) throws IOException {
            file = new RandomAccessFile(f, "r");
            // The RIFF size is skipped, and scan goes by the file's real length instead.
            if (!"RIFF".equals(readFourcc()) || (file.skipBytes(4) < 4) || !"AVI ".equals(readFourcc())) {
                file.close();
                throw new IOException("not an AVI file: " + f);
            }
            scan(file.length());
        }

        /**
         * Walks the chunks; descends into LIST 'hdrl' and 'movi' and keeps the '00dc' chunks.
         */
        private void scan(long end) throws IOException {
            // A chunk needs room for its 8-byte header, so a shorter tail is ignored.
            while (file.getFilePointer() + 8 <= end) {
                String id = readFourcc();
                long size = readInt() & 0xffffffffL;
                long data = file.getFilePointer();
                if (id.equals("LIST")) {
                    String type = readFourcc();
                    // Other lists are passed over by the seek below, like any other chunk.
                    if (type.equals("hdrl") || type.equals("movi") || type.equals("strl")) {
                        // A list is walked no further than its outer end, so a size larger than
                        // the file stays bounded.
                        scan(Math.min(end, data + size));
                    }
                } else if (id.equals("avih")) {
                    // The first avih field is the frame time in microseconds.
                    usPerFrame = readInt();
                } else if (id.equals("00dc")) {
                    frames.add(new long[]{data, size});
                }
                // The next chunk starts past the data and the pad byte of an odd size.
                file.seek(data + size + (size & 1));
            }
        }

        public int getFrameCount() {
            return frames.size();
        }

        /**
         * Microseconds from one frame to the next.
         */
        public int getUsPerFrame() {
            return usPerFrame;
        }

        /**
         * Synchronized because seek and read share the file's single pointer.
         */
        public synchronized byte[] getFrame(int i) throws IOException {
            long[] f = frames.get(i);
            byte[] data = new byte[(int) f[1]];
            file.seek(f[0]);
            file.readFully(data);
            return data;
        }

        @Override
        public void close() throws IOException {
            file.close();
        }

        private String readFourcc() throws IOException {
            byte[] b = new byte[4];
            file.readFully(b);
            return new String(b, "US-ASCII");
        }

        private int readInt() throws IOException {
            byte[] b = new byte[4];
            file.readFully(b);
            return ByteBuffer.wrap(b).order(ByteOrder.LITTLE_ENDIAN).getInt();
        }
    }

    /**
     * RIFF integers are little-endian.
     */
    private static ByteBuffer le(int size) {
        return ByteBuffer.allocate(size).order(ByteOrder.LITTLE_ENDIAN);
    }

    private static byte[] fourcc(String s) {
        return s.getBytes(java.nio.charset.StandardCharsets.US_ASCII);
    }
}
