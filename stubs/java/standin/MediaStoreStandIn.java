// Stand-in for the device's media store (authority "media").
package standin;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.BitmapFactory;
import android.media.ExifInterface;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.util.DataSource;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stands in for the device's media store (the ContentProvider of authority "media"), which
 * Robolectric does not have. It serves the image, video and audio files found under one folder
 * (each sub-folder is an album) as rows of content://media/VOLUME/images|video|audio/media[/ID],
 * with the columns the app reads, and opens their files. Sizes, durations and rotations come from
 * the files themselves (MP4/3GP boxes, WAV and MP3 headers, picture headers); a sidecar
 * "NAME.properties" beside a file may set any column instead (e.g. duration=2500). Video and audio
 * facts are also handed to Robolectric's MediaMetadataRetriever under the row's uri and path, and
 * each row's uri opens as a stream of its file.
 * Register it with {@link #register(File)}.
 */
public class MediaStoreStandIn extends ContentProvider {
    static final List<String> IMAGES = Arrays.asList("jpg", "jpeg", "png", "gif", "webp", "bmp");
    static final List<String> VIDEOS = Arrays.asList("mp4", "m4v", "3gp", "3gpp", "3g2", "3gpp2",
            "wmv", "mkv", "webm", "mov");
    static final List<String> AUDIOS = Arrays.asList("mp3", "wav", "m4a", "aac", "ogg", "flac");
    static final Pattern TERM = Pattern.compile(
            "\\s*(\\w+)\\s*(=|==|!=|<>|>=|<=|>|<)\\s*('[^']*'|\\?|-?\\d+)\\s*", Pattern.CASE_INSENSITIVE);

    public File folder;

    /** Registers a stand-in for authority "media" that serves the files under folder. */
    public static MediaStoreStandIn register(File folder) {
        MediaStoreStandIn provider = Robolectric.setupContentProvider(MediaStoreStandIn.class, "media");
        provider.folder = folder;
        return provider;
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
                        String sortOrder) {
        String table = table(uri);
        List<Map<String, Object>> rows = new ArrayList<>();
        // Rows are rebuilt from the folder on every query, with ids numbered in path order, so
        // adding a file can shift the ids of other files; the device's media store keeps an item's
        // _id once it has been assigned.
        for (Map<String, Object> row : rows()) {
            if (row.get("table").equals(table) && (!isItem(uri)
                    || String.valueOf(row.get("_id")).equals(uri.getLastPathSegment()))
                    && matches(row, selection, selectionArgs)) {
                rows.add(row);
            }
        }
        sort(rows, sortOrder);
        if (projection == null) {
            projection = rows.isEmpty() ? new String[]{"_id", "_data"}
                    : rows.get(0).keySet().stream().filter(k -> !k.equals("table")).toArray(String[]::new);
        }
        MatrixCursor cursor = new MatrixCursor(projection);
        for (Map<String, Object> row : rows) {
            Object[] values = new Object[projection.length];
            for (int i = 0; i < projection.length; i++) {
                values[i] = row.get(projection[i]);
            }
            cursor.addRow(values);
            shareMetadata(row);
            shareStream(row);
        }
        return cursor;
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        // The mode argument is ignored and every file opens read-only here, whereas the device's
        // media store can open items for writing.
        for (Map<String, Object> row : rows()) {
            if (isItem(uri) && row.get("table").equals(table(uri))
                    && String.valueOf(row.get("_id")).equals(uri.getLastPathSegment())) {
                return ParcelFileDescriptor.open(new File((String) row.get("_data")),
                        ParcelFileDescriptor.MODE_READ_ONLY);
            }
        }
        throw new FileNotFoundException(uri.toString());
    }

    @Override
    public String getType(Uri uri) {
        Cursor cursor = query(uri, new String[]{"mime_type"}, null, null, null);
        try {
            return isItem(uri) && cursor.moveToFirst() ? cursor.getString(0) : null;
        } finally {
            cursor.close();
        }
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // Inserts, deletes and updates always throw in this stub, while the device's media store
        // accepts them from apps that hold the needed access.
        throw new UnsupportedOperationException("the media store stand-in is read-only");
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("the media store stand-in is read-only");
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("the media store stand-in is read-only");
    }

    /** "images", "video" or "audio" from content://media/VOLUME/TABLE/media[/ID]. */
    static String table(Uri uri) {
        List<String> segments = uri.getPathSegments();
        return segments.size() > 1 ? segments.get(1) : "";
    }

    static boolean isItem(Uri uri) {
        return uri.getPathSegments().size() > 3;
    }

    /** One row per media file under the folder, ids numbered in path order. */
    List<Map<String, Object>> rows() {
        List<File> files = new ArrayList<>();
        collect(folder, files);
        files.sort(Comparator.comparing(File::getAbsolutePath));
        List<Map<String, Object>> rows = new ArrayList<>();
        for (int i = 0; i < files.size(); i++) {
            rows.add(row(i + 1, files.get(i)));
        }
        return rows;
    }

    static void collect(File dir, List<File> out) {
        File[] children = dir == null ? null : dir.listFiles();
        if (children == null) {
            return;
        }
        for (File child : children) {
            if (child.isDirectory()) {
                collect(child, out);
            } else if (!kind(child).isEmpty()) {
                out.add(child);
            }
        }
    }

    static String extension(File file) {
        String name = file.getName();
        return name.substring(name.lastIndexOf('.') + 1).toLowerCase(Locale.US);
    }

    static String kind(File file) {
        String ext = extension(file);
        return IMAGES.contains(ext) ? "images" : VIDEOS.contains(ext) ? "video" : AUDIOS.contains(ext) ? "audio" : "";
    }

    static Map<String, Object> row(long id, File file) {
        String kind = kind(file);
        String ext = extension(file);
        File parent = file.getAbsoluteFile().getParentFile();
        String name = file.getName();
        Map<String, Object> row = new LinkedHashMap<>();
        row.put("table", kind);
        row.put("_id", id);
        row.put("_data", file.getAbsolutePath());
        row.put("_display_name", name);
        row.put("title", name.contains(".") ? name.substring(0, name.lastIndexOf('.')) : name);
        row.put("_size", file.length());
        row.put("mime_type", (kind.equals("images") ? "image/" : kind.equals("video") ? "video/" : "audio/")
                + (ext.equals("jpg") ? "jpeg" : ext.equals("mp3") ? "mpeg" : ext));
        // date_added is the file's modification time here, whereas the device's media store
        // records when the file was added to it.
        row.put("date_added", file.lastModified() / 1000L);
        row.put("date_modified", file.lastModified() / 1000L);
        row.put("datetaken", file.lastModified());
        row.put("bucket_id", String.valueOf(parent.getAbsolutePath().toLowerCase(Locale.US).hashCode()));
        row.put("bucket_display_name", parent.getName());
        if (kind.equals("images")) {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            // a stream of our own: decodeFile's closing needs java.io internals in native graphics
            try (InputStream in = new BufferedInputStream(new FileInputStream(file))) {
                BitmapFactory.decodeStream(in, null, options);
            } catch (IOException e) {
                throw new IllegalStateException("unreadable " + file, e);
            }
            row.put("width", Math.max(options.outWidth, 0));
            row.put("height", Math.max(options.outHeight, 0));
            row.put("orientation", exifRotation(file));
        } else {
            long[] facts = ext.equals("wav") ? wavFacts(file) : ext.equals("mp3") ? mp3Facts(file) : isoFacts(file);
            row.put("duration", facts[0]);
            if (kind.equals("video")) {
                row.put("width", (int) facts[1]);
                row.put("height", (int) facts[2]);
                row.put("resolution", facts[1] + "x" + facts[2]);
                row.put("orientation", (int) facts[3]);
            } else {
                row.put("artist", "<unknown>");
                row.put("album", parent.getName());
                row.put("album_id", (long) parent.getAbsolutePath().hashCode());
                row.put("is_music", 1);
                row.put("is_ringtone", 0);
                row.put("is_alarm", 0);
                row.put("is_notification", 0);
                row.put("is_podcast", 0);
            }
        }
        File sidecar = new File(file.getPath() + ".properties");
        if (sidecar.isFile()) {
            Properties properties = new Properties();
            try (InputStream in = new FileInputStream(sidecar)) {
                properties.load(in);
            } catch (IOException e) {
                throw new IllegalStateException("unreadable " + sidecar, e);
            }
            for (String key : properties.stringPropertyNames()) {
                Object old = row.get(key);
                String value = properties.getProperty(key).trim();
                row.put(key, old instanceof Long ? (Object) Long.valueOf(value)
                        : old instanceof Integer ? (Object) Integer.valueOf(value) : value);
            }
            if (kind.equals("video")) {
                row.put("resolution", row.get("width") + "x" + row.get("height"));
            }
        }
        return row;
    }

    /** The EXIF turn of a JPEG (read as a plain stream: a file name would come back to this provider). */
    static int exifRotation(File file) {
        if (!extension(file).startsWith("jp")) {
            return 0;
        }
        try (InputStream in = new BufferedInputStream(new FileInputStream(file))) {
            int orientation = new ExifInterface(in).getAttributeInt(
                    ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            return orientation == ExifInterface.ORIENTATION_ROTATE_90 ? 90
                    : orientation == ExifInterface.ORIENTATION_ROTATE_180 ? 180
                    : orientation == ExifInterface.ORIENTATION_ROTATE_270 ? 270 : 0;
        } catch (Exception e) {
            return 0;
        }
    }

    /** duration ms, width, height, rotation from the moov box of an MP4/3GP/MOV/M4A file. */
    static long[] isoFacts(File file) {
        long[] facts = new long[4];
        try (RandomAccessFile in = new RandomAccessFile(file, "r")) {
            walkBoxes(in, 0, in.length(), facts);
        } catch (IOException e) {
            // not an ISO media file: no facts unless a sidecar gives them
        }
        return facts;
    }

    static void walkBoxes(RandomAccessFile in, long start, long end, long[] facts) throws IOException {
        long pos = start;
        while (pos + 8 <= end) {
            in.seek(pos);
            long size = in.readInt() & 0xFFFFFFFFL;
            byte[] typeBytes = new byte[4];
            in.readFully(typeBytes);
            String type = new String(typeBytes, "ISO-8859-1");
            long header = 8;
            if (size == 1) {
                size = in.readLong();
                header = 16;
            } else if (size == 0) {
                size = end - pos;
            }
            if (size < header) {
                return;
            }
            long body = pos + header;
            if (type.equals("moov") || type.equals("trak")) {
                walkBoxes(in, body, pos + size, facts);
            } else if (type.equals("mvhd")) {
                int version = in.read();
                in.skipBytes(3 + (version == 1 ? 16 : 8));
                long timescale = in.readInt() & 0xFFFFFFFFL;
                long duration = version == 1 ? in.readLong() : in.readInt() & 0xFFFFFFFFL;
                facts[0] = timescale > 0 ? duration * 1000L / timescale : 0;
            } else if (type.equals("tkhd") && facts[1] == 0) {
                int version = in.read();
                in.skipBytes(3 + (version == 1 ? 32 : 20) + 16);
                int[] matrix = new int[9];
                for (int i = 0; i < 9; i++) {
                    matrix[i] = in.readInt();
                }
                long width = (in.readInt() & 0xFFFFFFFFL) >> 16;
                long height = (in.readInt() & 0xFFFFFFFFL) >> 16;
                if (width > 0 && height > 0) {
                    facts[1] = width;
                    facts[2] = height;
                    facts[3] = (Math.round(Math.toDegrees(Math.atan2(matrix[1], matrix[0]))) + 360) % 360;
                }
            }
            pos += size;
        }
    }

    /** duration ms of a RIFF/WAVE file from its fmt byte rate and data size. */
    static long[] wavFacts(File file) {
        long[] facts = new long[4];
        try (RandomAccessFile in = new RandomAccessFile(file, "r")) {
            long byteRate = 0;
            long pos = 12;
            while (pos + 8 <= in.length()) {
                in.seek(pos);
                byte[] id = new byte[4];
                in.readFully(id);
                long size = Integer.reverseBytes(in.readInt()) & 0xFFFFFFFFL;
                String chunk = new String(id, "ISO-8859-1");
                if (chunk.equals("fmt ")) {
                    in.skipBytes(8);
                    byteRate = Integer.reverseBytes(in.readInt()) & 0xFFFFFFFFL;
                } else if (chunk.equals("data") && byteRate > 0) {
                    facts[0] = Math.min(size, in.length() - pos - 8) * 1000L / byteRate;
                    break;
                }
                pos += 8 + size + (size & 1);
            }
        } catch (IOException e) {
            // not a WAVE file
        }
        return facts;
    }

    static final int[] MP3_KBPS = {0, 32, 40, 48, 56, 64, 80, 96, 112, 128, 160, 192, 224, 256, 320};
    static final int[] MP3_RATES = {44100, 48000, 32000};

    /** duration ms of an MPEG-1 layer III file: Xing/Info frame count, else its first frame's bit rate. */
    static long[] mp3Facts(File file) {
        long[] facts = new long[4];
        try (RandomAccessFile in = new RandomAccessFile(file, "r")) {
            byte[] head = new byte[10];
            in.readFully(head);
            long pos = 0;
            if (head[0] == 'I' && head[1] == 'D' && head[2] == '3') {
                pos = 10 + ((head[6] & 0x7F) << 21 | (head[7] & 0x7F) << 14 | (head[8] & 0x7F) << 7 | (head[9] & 0x7F));
            }
            for (; pos + 4 <= in.length(); pos++) {
                in.seek(pos);
                int header = in.readInt();
                int kbpsIndex = (header >> 12) & 0xF;
                int rateIndex = (header >> 10) & 0x3;
                if ((header & 0xFFFE0000) != 0xFFFA0000 || kbpsIndex == 0 || kbpsIndex == 15 || rateIndex == 3) {
                    continue;
                }
                int rate = MP3_RATES[rateIndex];
                boolean mono = ((header >> 6) & 0x3) == 3;
                in.seek(pos + 4 + (mono ? 17 : 32));
                byte[] tag = new byte[8];
                in.readFully(tag);
                String xing = new String(tag, 0, 4, "ISO-8859-1");
                if ((xing.equals("Xing") || xing.equals("Info")) && (tag[7] & 1) != 0) {
                    long frames = in.readInt() & 0xFFFFFFFFL;
                    facts[0] = frames * 1152L * 1000L / rate;
                } else {
                    facts[0] = (in.length() - pos) * 8L / MP3_KBPS[kbpsIndex];
                }
                break;
            }
        } catch (IOException e) {
            // not an MP3 file
        }
        return facts;
    }

    /** Lets MediaMetadataRetriever report the same facts for the row's uri and path. */
    static void shareMetadata(Map<String, Object> row) {
        String table = (String) row.get("table");
        if (table.equals("images")) {
            return;
        }
        String uri = "content://media/external/" + table + "/media/" + row.get("_id");
        for (String source : new String[]{uri, (String) row.get("_data")}) {
            DataSource dataSource = DataSource.toDataSource(source);
            ShadowMediaMetadataRetriever.addMetadata(dataSource, MediaMetadataRetriever.METADATA_KEY_DURATION,
                    String.valueOf(row.get("duration")));
            if (table.equals("video")) {
                ShadowMediaMetadataRetriever.addMetadata(dataSource, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH,
                        String.valueOf(row.get("width")));
                ShadowMediaMetadataRetriever.addMetadata(dataSource, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT,
                        String.valueOf(row.get("height")));
                ShadowMediaMetadataRetriever.addMetadata(dataSource, MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION,
                        String.valueOf(row.get("orientation")));
            }
        }
    }

    /**
     * Opens the row's uri as a plain file stream: the stream of a file descriptor (openFile) can
     * only be closed with java.io opened to Robolectric, which native graphics mode lacks.
     */
    void shareStream(Map<String, Object> row) {
        File file = new File((String) row.get("_data"));
        Uri uri = Uri.parse("content://media/external/" + row.get("table") + "/media/" + row.get("_id"));
        Shadows.shadowOf(getContext().getContentResolver()).registerInputStreamSupplier(uri, () -> {
            try {
                return new FileInputStream(file);
            } catch (FileNotFoundException e) {
                throw new IllegalStateException(e);
            }
        });
    }

    /** Supports the selections the app uses: terms "column op value" joined by AND. */
    static boolean matches(Map<String, Object> row, String selection, String[] args) {
        if (selection == null || selection.trim().isEmpty()) {
            return true;
        }
        int arg = 0;
        // Only "column op value" terms joined by AND are understood. OR, LIKE, IN, IS NULL,
        // functions and any other SQL throw IllegalArgumentException here, and parentheses are
        // dropped rather than grouped. The device's media store runs the whole selection as an SQL
        // WHERE clause.
        for (String term : selection.split("(?i)\\s+AND\\s+")) {
            Matcher m = TERM.matcher(term.replaceAll("[()]", ""));
            if (!m.matches()) {
                throw new IllegalArgumentException("selection not supported by the stand-in: " + selection);
            }
            String value = m.group(3).equals("?") ? args[arg++] : m.group(3).replace("'", "");
            Object actual = row.get(m.group(1));
            int cmp;
            try {
                cmp = Double.compare(Double.parseDouble(String.valueOf(actual)), Double.parseDouble(value));
            } catch (NumberFormatException e) {
                cmp = String.valueOf(actual).compareTo(value);
            }
            String op = m.group(2);
            boolean ok = op.startsWith("=") ? cmp == 0 : op.equals("!=") || op.equals("<>") ? cmp != 0
                    : op.equals(">") ? cmp > 0 : op.equals("<") ? cmp < 0 : op.equals(">=") ? cmp >= 0 : cmp <= 0;
            if (!ok) {
                return false;
            }
        }
        return true;
    }

    /** Sorts by "column [ASC|DESC]"; no order keeps the ids' order. */
    static void sort(List<Map<String, Object>> rows, String sortOrder) {
        if (sortOrder == null || sortOrder.trim().isEmpty()) {
            return;
        }
        // Only the first word is used as the column, and only the second word chooses the
        // direction. For "title ASC, _id DESC" the rows are sorted by title ascending and the rest
        // is ignored, while the device's media store hands the whole ORDER BY to SQL.
        String[] parts = sortOrder.trim().split("\\s+");
        Comparator<Map<String, Object>> order = (a, b) -> {
            Object x = a.get(parts[0]);
            Object y = b.get(parts[0]);
            return x instanceof Number && y instanceof Number
                    ? Double.compare(((Number) x).doubleValue(), ((Number) y).doubleValue())
                    : String.valueOf(x).compareTo(String.valueOf(y));
        };
        rows.sort(parts.length > 1 && parts[1].equalsIgnoreCase("DESC") ? order.reversed() : order);
    }
}
