package org.Branelin.quiwse.editer.soundfile;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Splits an MP3 (MPEG audio Layer III) or a 16-bit PCM WAV file into frames: the level of each
 * frame for the waveform, and a range of whole frames written out as a new file of the same format.
 */
public class SoundFileReader {
    private static final int[] MPEG1_BITRATES = {0, 32, 40, 48, 56, 64, 80, 96, 112, 128, 160, 192, 224, 256, 320};
    private static final int[] MPEG2_BITRATES = {0, 8, 16, 24, 32, 40, 48, 56, 64, 80, 96, 112, 128, 144, 160};
    private static final int[] SAMPLE_RATES = {44100, 48000, 32000};
    /** Samples per channel in one WAV frame. */
    private static final int WAV_FRAME_SAMPLES = 1024;

    private final byte[] data;
    private final boolean wav;
    private int sampleRate;
    private int samplesPerFrame;
    private int channels;
    /** Offset, length and level of each frame. */
    private final List<int[]> frames = new ArrayList<int[]>();

    private SoundFileReader(byte[] data, boolean wav) {
        this.data = data;
        this.wav = wav;
    }

    public static String[] getSupportedExtensions() {
        return new String[] {"mp3", "wav"};
    }

    /**
     * Returns null for a file whose extension is not supported. The listener gets the fraction
     * read so far; when it returns false reading stops with the frames found until then.
     */
    public static SoundFileReader read(String path, ProgressListener listener) throws IOException {
        String name = path.toLowerCase(Locale.US);
        if (!name.endsWith(".mp3") && !name.endsWith(".wav")) {
            return null;
        }
        File file = new File(path);
        byte[] data = new byte[(int) file.length()];
        try (DataInputStream in = new DataInputStream(new FileInputStream(file))) {
            in.readFully(data);
        }
        SoundFileReader reader = new SoundFileReader(data, name.endsWith(".wav"));
        if (reader.wav) {
            reader.readWav(listener);
        } else {
            reader.readMp3(listener);
        }
        return reader;
    }

    private void readMp3(ProgressListener listener) {
        int pos = 0;
        // An ID3v2 tag is skipped by its syncsafe size.
        if (data.length > 10 && data[0] == 'I' && data[1] == 'D' && data[2] == '3') {
            pos = 10 + ((data[6] & 0x7F) << 21 | (data[7] & 0x7F) << 14 | (data[8] & 0x7F) << 7 | (data[9] & 0x7F));
        }
        while (pos + 4 <= data.length) {
            int h1 = data[pos + 1] & 0xFF;
            int h2 = data[pos + 2] & 0xFF;
            int version = (h1 >> 3) & 3; // 3 MPEG-1, 2 MPEG-2, 0 MPEG-2.5
            int bitrateIndex = h2 >> 4;
            int rateIndex = (h2 >> 2) & 3;
            // Anything but a Layer III frame header is skipped a byte at a time.
            if ((data[pos] & 0xFF) != 0xFF || (h1 & 0xE6) != 0xE2 || version == 1 || bitrateIndex == 0
                    || bitrateIndex == 15 || rateIndex == 3) {
                pos++;
                continue;
            }
            boolean mpeg1 = version == 3;
            sampleRate = SAMPLE_RATES[rateIndex] >> (mpeg1 ? 0 : version == 2 ? 1 : 2);
            samplesPerFrame = mpeg1 ? 1152 : 576;
            int bitrate = (mpeg1 ? MPEG1_BITRATES : MPEG2_BITRATES)[bitrateIndex] * 1000;
            int length = (mpeg1 ? 144 : 72) * bitrate / sampleRate + ((h2 >> 1) & 1);
            if (pos + length > data.length) {
                break;
            }
            boolean mono = (data[pos + 3] & 0xFF) >> 6 == 3;
            // The side info follows the header (and its CRC); global_gain of granule 0, channel 0
            // comes after main_data_begin, the private bits, scfsi, part2_3_length and big_values.
            int gainBit = (pos + ((h1 & 1) == 0 ? 6 : 4)) * 8 + (mpeg1 ? (mono ? 39 : 41) : (mono ? 30 : 31));
            int gain = ((data[gainBit / 8] & 0xFF) << 8 | (data[gainBit / 8 + 1] & 0xFF)) >> (8 - gainBit % 8) & 0xFF;
            frames.add(new int[] {pos, length, gain});
            pos += length;
            if (listener != null && !listener.reportProgress((double) pos / data.length)) {
                break;
            }
        }
    }

    private void readWav(ProgressListener listener) throws IOException {
        ByteBuffer buffer = ByteBuffer.wrap(data).order(ByteOrder.LITTLE_ENDIAN);
        int pos = 12;
        while (pos + 8 <= data.length) {
            String id = new String(data, pos, 4, "US-ASCII");
            int size = buffer.getInt(pos + 4);
            if (id.equals("fmt ")) {
                if (buffer.getShort(pos + 8) != 1 || buffer.getShort(pos + 22) != 16) {
                    throw new IOException("Only 16-bit PCM WAV is supported");
                }
                channels = buffer.getShort(pos + 10);
                sampleRate = buffer.getInt(pos + 12);
            } else if (id.equals("data")) {
                break;
            }
            pos += 8 + size + (size & 1);
        }
        if (channels == 0) {
            throw new IOException("No PCM format chunk");
        }
        samplesPerFrame = WAV_FRAME_SAMPLES;
        int frameBytes = WAV_FRAME_SAMPLES * channels * 2;
        int end = pos + 8 + Math.min(buffer.getInt(pos + 4), data.length - pos - 8);
        for (int offset = pos + 8; offset < end; offset += frameBytes) {
            int length = Math.min(frameBytes, end - offset);
            // The frame's level is the root mean square of its samples.
            double sum = 0;
            for (int i = offset; i + 1 < offset + length; i += 2) {
                sum += (double) buffer.getShort(i) * buffer.getShort(i);
            }
            frames.add(new int[] {offset, length, (int) Math.sqrt(sum / (length / 2))});
            if (listener != null && !listener.reportProgress((double) (offset + length) / end)) {
                break;
            }
        }
    }

    public int getNumFrames() {
        return frames.size();
    }

    public int[] getFrameGains() {
        int[] gains = new int[frames.size()];
        for (int i = 0; i < gains.length; i++) {
            gains[i] = frames.get(i)[2];
        }
        return gains;
    }

    public int getSampleRate() {
        return sampleRate;
    }

    public int getSamplesPerFrame() {
        return samplesPerFrame;
    }

    /** Writes frames startFrame to startFrame + numFrames - 1, a WAV with its own header. */
    public void writeFile(File outputFile, int startFrame, int numFrames) throws IOException {
        int end = Math.min(startFrame + numFrames, frames.size());
        int length = 0;
        for (int i = startFrame; i < end; i++) {
            length += frames.get(i)[1];
        }
        try (FileOutputStream out = new FileOutputStream(outputFile)) {
            if (wav) {
                ByteBuffer header = ByteBuffer.allocate(44).order(ByteOrder.LITTLE_ENDIAN);
                header.put("RIFF".getBytes("US-ASCII")).putInt(36 + length).put("WAVEfmt ".getBytes("US-ASCII"))
                        .putInt(16).putShort((short) 1).putShort((short) channels).putInt(sampleRate)
                        .putInt(sampleRate * channels * 2).putShort((short) (channels * 2)).putShort((short) 16)
                        .put("data".getBytes("US-ASCII")).putInt(length);
                out.write(header.array());
            }
            for (int i = startFrame; i < end; i++) {
                out.write(data, frames.get(i)[0], frames.get(i)[1]);
            }
        }
    }
}
