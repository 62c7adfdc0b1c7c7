// Stand-in for the device's MediaStore provider (authority "media"): answers queries on
// MediaStore.Audio.Media.EXTERNAL_CONTENT_URI and MediaStore.Audio.Albums.EXTERNAL_CONTENT_URI with
// their projection, selection, selection arguments and sort order, run on in-memory SQLite tables
// that SampleLibrary fills. Read-only.
package stubs.host;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.provider.MediaStore;

public final class MediaStoreProvider extends ContentProvider {
    static final String AUDIO_TABLE = "audio";
    static final String ALBUMS_TABLE = "albums";

    private static final int AUDIO = 1;
    private static final int ALBUMS = 2;

    private final UriMatcher matcher = new UriMatcher(UriMatcher.NO_MATCH);
    private SQLiteDatabase database;

    @Override
    public boolean onCreate() {
        matcher.addURI(MediaStore.AUTHORITY, "external/audio/media", AUDIO);
        matcher.addURI(MediaStore.AUTHORITY, "external/audio/albums", ALBUMS);
        database = SQLiteDatabase.create(null);
        database.execSQL("CREATE TABLE " + AUDIO_TABLE + " (_id INTEGER PRIMARY KEY, title TEXT,"
                + " artist TEXT, album TEXT, album_id INTEGER, album_artist TEXT, genre TEXT,"
                + " _data TEXT, duration INTEGER, date_added INTEGER, year INTEGER, track INTEGER,"
                + " mime_type TEXT, _size INTEGER, is_music INTEGER)");
        database.execSQL("CREATE TABLE " + ALBUMS_TABLE + " (_id INTEGER PRIMARY KEY, album TEXT,"
                + " artist TEXT, album_art TEXT, numsongs INTEGER, minyear INTEGER, maxyear INTEGER)");
        return true;
    }

    SQLiteDatabase database() {
        return database;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
            String sortOrder) {
        SQLiteQueryBuilder builder = new SQLiteQueryBuilder();
        switch (matcher.match(uri)) {
            case AUDIO:
                builder.setTables(AUDIO_TABLE);
                break;
            case ALBUMS:
                builder.setTables(ALBUMS_TABLE);
                break;
            // Only the two external audio collections match here. A single row's URI such as
            // external/audio/media/5, which the device's provider answers, gives null.
            default:
                return null;
        }
        return builder.query(database, projection, selection, selectionArgs, null, null, sortOrder);
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // The device's MediaStore accepts inserts, deletes and updates from a caller allowed to
        // write; here every write throws.
        throw new UnsupportedOperationException("read-only media library: " + uri);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("read-only media library: " + uri);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("read-only media library: " + uri);
    }
}
