// The host's part (Robolectric is the host): a stand-in for the device's MediaStore provider.
// Robolectric's own MediaStore fake refuses the _data column the app inserts, so tests and the
// start register this one with Robolectric.setupContentProvider(MediaStoreProvider.class, "media").
package in.elnevan.MotionPicture.host;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * A legacy MediaStore for the "media" authority, kept in memory: insert keeps the row with all its
 * values (its _data path too) and answers content://media/external/.../ID; query answers the rows
 * of a table or the one row of an id; openFile opens the row's _data path.
 */
public class MediaStoreProvider extends ContentProvider {

    /** Rows by id; each row remembers the table path it was inserted into. */
    private final Map<Long, ContentValues> rows = new LinkedHashMap<>();
    private final Map<Long, String> tables = new LinkedHashMap<>();
    private long nextId = 1;

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public synchronized Uri insert(Uri uri, ContentValues values) {
        long id = nextId++;
        ContentValues row = new ContentValues(values);
        row.put(MediaStore.MediaColumns._ID, id);
        rows.put(id, row);
        tables.put(id, uri.getPath());
        return ContentUris.withAppendedId(uri, id);
    }

    /** The rows a uri names: one row for .../ID, else every row of the table. */
    private List<ContentValues> rowsOf(Uri uri) {
        List<ContentValues> found = new ArrayList<>();
        String last = uri.getLastPathSegment();
        if (last != null && last.matches("\\d+")) {
            long id = Long.parseLong(last);
            String table = uri.getPath().substring(0, uri.getPath().lastIndexOf('/'));
            if (table.equals(tables.get(id))) {
                found.add(rows.get(id));
            }
        } else {
            for (Map.Entry<Long, ContentValues> e : rows.entrySet()) {
                if (uri.getPath().equals(tables.get(e.getKey()))) {
                    found.add(e.getValue());
                }
            }
        }
        return found;
    }

    @Override
    public synchronized Cursor query(Uri uri, String[] projection, String selection,
                                     String[] selectionArgs, String sortOrder) {
        // selection, selectionArgs and sortOrder are ignored in this stub, so a table query gives
        // all its rows in insert order; Android's MediaStore filters and sorts by them.
        List<ContentValues> found = rowsOf(uri);
        if (projection == null) {
            List<String> columns = new ArrayList<>();
            for (ContentValues row : found) {
                for (String key : row.keySet()) {
                    if (!columns.contains(key)) {
                        columns.add(key);
                    }
                }
            }
            projection = columns.toArray(new String[0]);
        }
        MatrixCursor cursor = new MatrixCursor(projection);
        for (ContentValues row : found) {
            Object[] values = new Object[projection.length];
            for (int i = 0; i < projection.length; i++) {
                values[i] = row.get(projection[i]);
            }
            cursor.addRow(values);
        }
        return cursor;
    }

    @Override
    public synchronized ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        List<ContentValues> found = rowsOf(uri);
        if (found.isEmpty() || found.get(0).getAsString(MediaStore.MediaColumns.DATA) == null) {
            throw new FileNotFoundException("No file for " + uri);
        }
        File file = new File(found.get(0).getAsString(MediaStore.MediaColumns.DATA));
        return ParcelFileDescriptor.open(file, ParcelFileDescriptor.parseMode(mode));
    }

    @Override
    public String getType(Uri uri) {
        List<ContentValues> found = rowsOf(uri);
        return found.isEmpty() ? null : found.get(0).getAsString(MediaStore.MediaColumns.MIME_TYPE);
    }

    /** The app never updates or deletes media rows, so nothing changes here. */
    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        // This stub changes nothing and gives 0, unlike Android's MediaStore, which updates
        // matching rows and returns their count.
        return 0;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }
}
