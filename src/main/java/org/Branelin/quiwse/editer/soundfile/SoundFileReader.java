package org.Branelin.quiwse.editer.soundfile;

public class SoundFileReader {

    public static String[] getSupportedExtensions() {
        return new String[] {"mp3", "wav"};
    }

    public static SoundFileReader read(String path, ProgressListener listener) throws java.io.IOException {
        return null;
    }
}
