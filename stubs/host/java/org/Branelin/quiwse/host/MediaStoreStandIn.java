// Stands in for the device's media store (the platform provider for authority "media"): audio
// media of the internal and external volumes in SQLite, with albums, artists, genres and genre
// members as views over them.
package org.Branelin.quiwse.host;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class MediaStoreStandIn extends ContentProvider {
    private static final int MEDIA = 1;
    private static final int MEDIA_ID = 2;
    private static final int ALBUMS = 3;
    private static final int ARTISTS = 4;
    private static final int GENRES = 5;
    private static final int MEMBERS = 6;
    private static final String[] TABLES = {null, "audio", "audio", "albums", "artists", "genres", "members"};
    private static final UriMatcher matcher = new UriMatcher(UriMatcher.NO_MATCH);

    static {
        // Only these six audio URI shapes are known, and any other URI throws
        // IllegalArgumentException in scope. The platform media store also serves images, video,
        // files and more.
        matcher.addURI("media", "*/audio/media", MEDIA);
        matcher.addURI("media", "*/audio/media/#", MEDIA_ID);
        matcher.addURI("media", "*/audio/albums", ALBUMS);
        matcher.addURI("media", "*/audio/artists", ARTISTS);
        matcher.addURI("media", "*/audio/genres", GENRES);
        matcher.addURI("media", "*/audio/genres/#/members", MEMBERS);
    }

    private SQLiteDatabase db;

    public static MediaStoreStandIn register() {
        return Robolectric.setupContentProvider(MediaStoreStandIn.class, "media");
    }

    /** Adds an external music row for file, writing a silent MP3 of that duration if it is missing. */
    public static Uri addMusic(File file, String title, String artist, String album, String genre, long duration)
            throws IOException {
        return add(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, MediaStore.Audio.Media.IS_MUSIC, file, title,
                artist, album, genre, duration);
    }

    /** Adds a row to the volume of volumeUri with the flag column (is_music, is_ringtone, ...) set. */
    public static Uri add(Uri volumeUri, String flag, File file, String title, String artist, String album,
                          String genre, long duration) throws IOException {
        if (!file.exists()) {
            file.getParentFile().mkdirs();
            try (FileOutputStream out = new FileOutputStream(file)) {
                out.write(WebStandIn.mp3((int) (duration / 1000)));
            }
        }
        ContentValues values = new ContentValues();
        values.put(MediaStore.Audio.Media.DATA, file.getAbsolutePath());
        values.put(MediaStore.Audio.Media.TITLE, title);
        values.put(MediaStore.Audio.Media.ARTIST, artist);
        values.put(MediaStore.Audio.Media.ALBUM, album);
        values.put(MediaStore.Audio.Media.GENRE, genre);
        values.put(MediaStore.Audio.Media.DURATION, duration);
        values.put(flag, 1);
        return RuntimeEnvironment.getApplication().getContentResolver().insert(volumeUri, values);
    }

    @Override
    public boolean onCreate() {
        db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE audio (_id INTEGER PRIMARY KEY AUTOINCREMENT, volume TEXT, _data TEXT,"
                + " _display_name TEXT, title TEXT, title_key TEXT, artist TEXT, artist_id INTEGER, artist_key TEXT,"
                + " album TEXT, album_id INTEGER, album_key TEXT, genre TEXT, genre_id INTEGER, duration INTEGER,"
                + " is_ringtone INTEGER DEFAULT 0, is_alarm INTEGER DEFAULT 0, is_notification INTEGER DEFAULT 0,"
                + " is_music INTEGER DEFAULT 0, date_added INTEGER, mime_type TEXT DEFAULT 'audio/mpeg', _size INTEGER)");
        db.execSQL("CREATE VIEW albums AS SELECT album_id AS _id, volume, album, album_key, artist,"
                + " COUNT(*) AS numsongs FROM audio GROUP BY volume, album_id");
        db.execSQL("CREATE VIEW artists AS SELECT artist_id AS _id, volume, artist, artist_key,"
                + " COUNT(DISTINCT album_id) AS number_of_albums, COUNT(*) AS number_of_tracks FROM audio"
                + " GROUP BY volume, artist_id");
        db.execSQL("CREATE VIEW genres AS SELECT genre_id AS _id, volume, genre AS name FROM audio"
                + " WHERE genre_id IS NOT NULL GROUP BY volume, genre_id");
        db.execSQL("CREATE VIEW members AS SELECT *, _id AS audio_id FROM audio WHERE genre_id IS NOT NULL");
        return true;
    }

    /** The table the URI names, the condition it adds (volume, row or genre id), then that condition's args. */
    private static String[] scope(Uri uri) {
        int match = matcher.match(uri);
        if (match < 0) {
            throw new IllegalArgumentException("Unknown URI " + uri);
        }
        List<String> path = uri.getPathSegments();
        if (match == MEDIA_ID || match == MEMBERS) {
            return new String[]{TABLES[match], match == MEDIA_ID ? "volume=? AND _id=?" : "volume=? AND genre_id=?",
                    path.get(0), path.get(3)};
        }
        return new String[]{TABLES[match], "volume=?", path.get(0)};
    }

    private static String where(String[] scope, String selection) {
        return DatabaseUtils.concatenateWhere(selection, scope[1]);
    }

    private static String[] args(String[] scope, String[] selectionArgs) {
        return DatabaseUtils.appendSelectionArgs(selectionArgs, Arrays.copyOfRange(scope, 2, scope.length));
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        String[] scope = scope(uri);
        return db.query(scope[0], projection, where(scope, selection), args(scope, selectionArgs), null, null,
                sortOrder);
    }

    @Override
    public String getType(Uri uri) {
        // Returns null for every URI except a single audio row. The platform media store also
        // returns a type for directory URIs such as the audio media list.
        if (matcher.match(uri) != MEDIA_ID) {
            return null;
        }
        try (Cursor c = query(uri, new String[]{MediaStore.Audio.Media.MIME_TYPE}, null, null, null)) {
            return c.moveToFirst() ? c.getString(0) : null;
        }
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        ContentValues v = new ContentValues(values);
        File file = new File(v.getAsString(MediaStore.Audio.Media.DATA));
        String name = file.getName();
        putDefault(v, MediaStore.Audio.Media.DISPLAY_NAME, name);
        putDefault(v, MediaStore.Audio.Media.TITLE, name.replaceFirst("\\.[^.]*$", ""));
        putDefault(v, MediaStore.Audio.Media.ARTIST, MediaStore.UNKNOWN_STRING);
        putDefault(v, MediaStore.Audio.Media.ALBUM, MediaStore.UNKNOWN_STRING);
        putDefault(v, MediaStore.Audio.Media.SIZE, file.length());
        putDefault(v, MediaStore.Audio.Media.DATE_ADDED, System.currentTimeMillis() / 1000);
        v.put("volume", uri.getPathSegments().get(0));
        for (String column : new String[]{"title", "artist", "album"}) {
            // The _key columns hold the lower-cased name, whereas the platform media store stores
            // a collation key made from the name.
            v.put(column + "_key", v.getAsString(column).toLowerCase());
        }
        for (String column : new String[]{"artist", "album", "genre"}) {
            if (v.getAsString(column) != null) {
                // Rows sharing a name share its id; a new name takes the next free one.
                v.put(column + "_id", DatabaseUtils.longForQuery(db, "SELECT IFNULL((SELECT " + column
                        + "_id FROM audio WHERE " + column + "=?), (SELECT IFNULL(MAX(" + column
                        + "_id), 0) + 1 FROM audio))", new String[]{v.getAsString(column)}));
            }
        }
        long id = db.insert("audio", null, v);
        return id < 0 ? null : ContentUris.withAppendedId(uri, id);
    }

    private static void putDefault(ContentValues v, String column, Object value) {
        if (v.get(column) == null) {
            v.put(column, String.valueOf(value));
        }
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        String[] scope = scope(uri);
        return db.update(scope[0], values, where(scope, selection), args(scope, selectionArgs));
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        String[] scope = scope(uri);
        return db.delete(scope[0], where(scope, selection), args(scope, selectionArgs));
    }
}
