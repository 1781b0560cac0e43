package org.Branelin.quiwse.editer.config;

public class EditorSettings {

    /** Length of the volume ramp at the start of playback, in seconds. */
    public static int fadeInSeconds = 2;

    /** Length of the volume ramp before the end marker, in seconds. */
    public static int fadeOutSeconds = 2;
}
