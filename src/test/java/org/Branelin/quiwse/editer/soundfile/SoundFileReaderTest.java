/*
 * Builds a tiny MP3 in memory: a 30-byte ID3 tag, then five mono frames whose global_gain fields
 * hold 40, 90, 140, 190 and 240. It saves the MP3 to a temporary file and checks the gains, 44100
 * Hz and 1152 samples per frame that SoundFileReader reports. It then checks that writeFile copies
 * out exactly the bytes of a frame range.
 */
package org.Branelin.quiwse.editer.soundfile;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SoundFileReaderTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void readsMp3FrameGainsAndWritesAFrameRange() throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // ID3v2 header with a syncsafe size of 20, so the tag is 10 + 20 = 30 bytes and the first
        // frame starts at offset 30.
        bytes.write(new byte[] {'I', 'D', '3', 3, 0, 0, 0, 0, 0, 20});
        bytes.write(new byte[20]);
        for (int i = 0; i < 5; i++) {
            // MPEG-1 Layer III, 128 kbps, 44.1 kHz, mono: 417 bytes; global_gain at side-info bits 39-46
            byte[] frame = new byte[417];
            frame[0] = (byte) 0xFF;
            frame[1] = (byte) 0xFB;
            frame[2] = (byte) 0x90;
            frame[3] = (byte) 0xC4;
            int gain = 40 + 50 * i;
            // The 8-bit gain straddles a byte boundary: its top bit is the low bit of frame[8] and
            // its other seven bits fill the top of frame[9]; for 240, frame[8] = 1 and frame[9] =
            // 0xE0.
            frame[8] = (byte) (gain >> 7);
            frame[9] = (byte) (gain << 1);
            bytes.write(frame);
        }
        File mp3 = folder.newFile("song.mp3");
        try (FileOutputStream out = new FileOutputStream(mp3)) {
            bytes.writeTo(out);
        }

        SoundFileReader reader = SoundFileReader.read(mp3.getPath(), null);
        assertArrayEquals(new int[] {40, 90, 140, 190, 240}, reader.getFrameGains());
        assertEquals(44100, reader.getSampleRate());
        assertEquals(1152, reader.getSamplesPerFrame());

        File cut = new File(folder.getRoot(), "cut.mp3");
        reader.writeFile(cut, 1, 3);
        // Frame i starts at 30 + 417 * i, so the expected cut is frames 1, 2 and 3, bytes 447 up
        // to 1698.
        assertArrayEquals(Arrays.copyOfRange(bytes.toByteArray(), 30 + 417, 30 + 4 * 417), Files.readAllBytes(cut.toPath()));
    }
}
