// The start command's host: plays the device under Robolectric. It sets up the stand-ins (web,
// media store, contacts, the bound player service), launches the app's launcher activity, prints
// what the home screen shows and writes a screenshot to target/run-app.png. Its name is one
// Surefire skips, so it is no test.
package org.Branelin.quiwse.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;

import org.Branelin.quiwse.download.DownloadContract;
import org.Branelin.quiwse.download.DownloadService;
import org.Branelin.quiwse.player.PlaybackService;
import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RunApp {
    public static void main(String[] args) {
        Result result = JUnitCore.runClasses(RunApp.class);
        result.getFailures().forEach(f -> { System.err.println(f.getTestHeader()); System.err.println(f.getTrace()); });
        System.out.println(result.wasSuccessful() ? "app started OK" : "app start FAILED");
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    @SuppressWarnings("unchecked")
    public void launch() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        WebStandIn.start();
        MediaStoreStandIn.register();
        ContactsStandIn.register();
        File music = new File(Environment.getExternalStorageDirectory(), "Music");
        // The library lists leave out songs of 5 s or less.
        MediaStoreStandIn.addMusic(new File(music, "morning.mp3"), "Morning", "Mila Stone", "Blue Coast", "Pop", 6000);
        MediaStoreStandIn.addMusic(new File(music, "evening.mp3"), "Evening", "The Nomads", "Long Miles", "Rock", 7000);
        // One finished download for My Downloads.
        ContentValues done = new ContentValues();
        done.put("mimetype", "audio/mpeg");
        done.put("_data", new File(music, "morning.mp3").getAbsolutePath());
        done.put("uri", Uri.fromFile(new File(music, "morning.mp3")).toString());
        done.put("title", "Morning");
        done.put("artist", "Mila Stone");
        done.put("lastmod", System.currentTimeMillis());
        app.getContentResolver().insert(DownloadContract.contentUri, done);
        MediaStoreStandIn.add(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                MediaStore.Audio.Media.IS_RINGTONE, new File(music, "bell.mp3"), "Bell", "Mila Stone",
                "Tones", null, 2000);
        ContactsStandIn.addContact("John Smith", true, false);
        // Started once, the download service follows the queue provider's changes.
        Robolectric.buildService(DownloadService.class).create();
        PlaybackService service = Robolectric.buildService(PlaybackService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app.getPackageName(), PlaybackService.class.getName()), service.onBind(new Intent()));

        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(launch.getComponent().getClassName());
        Activity activity = Robolectric.buildActivity(cls, launch).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("started " + activity.getComponentName().flattenToShortString() + " \"" + activity.getTitle() + "\"");
        print(activity.getWindow().getDecorView());
        View root = activity.getWindow().getDecorView();
        Bitmap bmp = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bmp));
        try (FileOutputStream out = new FileOutputStream("target/run-app.png")) {
            bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screenshot target/run-app.png");
        WebStandIn.stop();
    }

    private static void print(View v) {
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            System.out.println("  [" + ((TextView) v).getText() + "]");
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                print(((ViewGroup) v).getChildAt(i));
            }
        }
    }
}
