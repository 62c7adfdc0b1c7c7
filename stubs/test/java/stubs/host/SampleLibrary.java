// Stand-in for the device's media library as a whole (media scanner, MediaStore and the audio
// decoders): loads stubs/sample-library.json (read from the file system, relative to the working
// directory, which is the project root under surefire and for the start) into MediaStoreProvider,
// writes each song's file (sparse, of the listed size) and each album's art (a PNG of the listed
// colour) to disk, and tells Robolectric's ShadowMediaPlayer and ShadowMediaMetadataRetriever each
// file's duration and tags. Robolectric resets all of this between tests: call install in each.
package stubs.host;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.media.MediaMetadataRetriever;
import android.os.Environment;
import android.provider.MediaStore;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.imageio.ImageIO;

public final class SampleLibrary {
    /** The data file, relative to the project root. */
    public static final String DATA_FILE = "stubs/sample-library.json";
    /** A removable card's root, as "/storage/XXXX-XXXX" under the app's cache dir. */
    private static final String CARD_ROOT = "storage/0F1E-2D3C";

    /** One installed song. */
    public static final class Track {
        public final long id;
        public final long albumId;
        public final String title;
        public final String artist;
        public final String album;
        public final String path;
        public final int duration;

        Track(long id, long albumId, String title, String artist, String album, String path, int duration) {
            this.id = id;
            this.albumId = albumId;
            this.title = title;
            this.artist = artist;
            this.album = album;
            this.path = path;
            this.duration = duration;
        }
    }

    private SampleLibrary() {
    }

    public static List<Track> install(Context context) throws IOException {
        return install(context, new File(DATA_FILE));
    }

    /** Installs the library of dataFile; returns its songs in the file's order. */
    public static List<Track> install(Context context, File dataFile) throws IOException {
        try {
            JSONObject library = new JSONObject(
                    new String(Files.readAllBytes(dataFile.toPath()), StandardCharsets.UTF_8));
            return install(context, library.getJSONArray("albums"), library.getJSONArray("songs"));
        } catch (JSONException e) {
            throw new IOException(dataFile + ": " + e.getMessage(), e);
        }
    }

    private static List<Track> install(Context context, JSONArray albums, JSONArray songs)
            throws IOException, JSONException {
        File device = Environment.getExternalStorageDirectory();
        File card = new File(context.getCacheDir(), CARD_ROOT);
        MediaStoreProvider provider =
                Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStore.AUTHORITY);
        SQLiteDatabase db = provider.database();

        for (int i = 0; i < albums.length(); i++) {
            JSONObject album = albums.getJSONObject(i);
            long id = album.getLong("id");
            int count = 0;
            int minYear = Integer.MAX_VALUE;
            int maxYear = 0;
            for (int j = 0; j < songs.length(); j++) {
                JSONObject song = songs.getJSONObject(j);
                if (song.getLong("album_id") == id) {
                    count++;
                    minYear = Math.min(minYear, song.getInt("year"));
                    maxYear = Math.max(maxYear, song.getInt("year"));
                }
            }
            ContentValues row = new ContentValues();
            row.put("_id", id);
            row.put("album", album.getString("album"));
            row.put("artist", album.getString("artist"));
            if (!album.isNull("art")) {
                File art = new File(device, "Android/data/com.android.providers.media/albumthumbs/" + id + ".png");
                writePng(art, java.awt.Color.decode(album.getString("art")).getRGB());
                row.put("album_art", art.getAbsolutePath());
            }
            row.put("numsongs", count);
            if (count > 0) {
                row.put("minyear", minYear);
                row.put("maxyear", maxYear);
            }
            db.insertOrThrow(MediaStoreProvider.ALBUMS_TABLE, null, row);
        }

        List<Track> tracks = new ArrayList<>();
        for (int i = 0; i < songs.length(); i++) {
            JSONObject song = songs.getJSONObject(i);
            File root = "card".equals(song.optString("storage")) ? card : device;
            File file = new File(root, song.getString("file"));
            file.getParentFile().mkdirs();
            // The file is given only the listed length and holds no audio, so a real decoder could
            // not read it. Its duration and tags come only from the ShadowMediaPlayer and
            // ShadowMediaMetadataRetriever entries below.
            try (RandomAccessFile out = new RandomAccessFile(file, "rw")) {
                out.setLength(song.getLong("size"));
            }
            String path = file.getAbsolutePath();
            String album = albumName(albums, song.getLong("album_id"));

            ContentValues row = new ContentValues();
            row.put("_id", song.getLong("id"));
            row.put("title", song.getString("title"));
            row.put("artist", song.getString("artist"));
            row.put("album", album);
            row.put("album_id", song.getLong("album_id"));
            row.put("album_artist", song.getString("album_artist"));
            row.put("genre", song.getString("genre"));
            row.put("_data", path);
            row.put("duration", song.getInt("duration"));
            // date_added comes from the data file, whereas the device records it when the file
            // enters the media database.
            row.put("date_added", song.getLong("date_added"));
            row.put("year", song.getInt("year"));
            row.put("track", song.getInt("track"));
            row.put("mime_type", song.getString("mime_type"));
            row.put("_size", song.getLong("size"));
            // Every song is marked as music here; the device's scanner leaves is_music off for
            // files such as ringtones and notification sounds.
            row.put("is_music", 1);
            db.insertOrThrow(MediaStoreProvider.AUDIO_TABLE, null, row);

            // Robolectric's player takes this duration and a preparation delay of 0 for the path
            // instead of decoding the file.
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path),
                    new ShadowMediaPlayer.MediaInfo(song.getInt("duration"), 0));
            addTag(path, MediaMetadataRetriever.METADATA_KEY_TITLE, song.getString("title"));
            addTag(path, MediaMetadataRetriever.METADATA_KEY_ARTIST, song.getString("artist"));
            addTag(path, MediaMetadataRetriever.METADATA_KEY_ALBUM, album);
            addTag(path, MediaMetadataRetriever.METADATA_KEY_ALBUMARTIST, song.getString("album_artist"));
            addTag(path, MediaMetadataRetriever.METADATA_KEY_GENRE, song.getString("genre"));
            addTag(path, MediaMetadataRetriever.METADATA_KEY_YEAR, song.getString("year"));
            addTag(path, MediaMetadataRetriever.METADATA_KEY_CD_TRACK_NUMBER, song.getString("track"));
            // The number of tracks (streams) in the file, as a decoder reports it: one audio track.
            addTag(path, MediaMetadataRetriever.METADATA_KEY_NUM_TRACKS, "1");
            addTag(path, MediaMetadataRetriever.METADATA_KEY_DURATION, song.getString("duration"));
            addTag(path, MediaMetadataRetriever.METADATA_KEY_MIMETYPE, song.getString("mime_type"));

            tracks.add(new Track(song.getLong("id"), song.getLong("album_id"), song.getString("title"),
                    song.getString("artist"), album, path, song.getInt("duration")));
        }
        return Collections.unmodifiableList(tracks);
    }

    private static String albumName(JSONArray albums, long id) throws JSONException {
        for (int i = 0; i < albums.length(); i++) {
            if (albums.getJSONObject(i).getLong("id") == id) {
                return albums.getJSONObject(i).getString("album");
            }
        }
        throw new JSONException("no album " + id);
    }

    /** An empty tag is absent, as a decoder reports it (null). */
    private static void addTag(String path, int key, String value) {
        if (!value.isEmpty()) {
            ShadowMediaMetadataRetriever.addMetadata(path, key, value);
        }
    }

    private static void writePng(File file, int rgb) throws IOException {
        BufferedImage image = new BufferedImage(96, 96, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < 96; x++) {
            for (int y = 0; y < 96; y++) {
                image.setRGB(x, y, rgb);
            }
        }
        file.getParentFile().mkdirs();
        ImageIO.write(image, "png", file);
    }
}
