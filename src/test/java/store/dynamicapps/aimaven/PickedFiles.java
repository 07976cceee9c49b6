package store.dynamicapps.aimaven;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

import java.io.ByteArrayInputStream;
import java.util.HashMap;
import java.util.Map;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

/**
 * Files the document picker hands back, as a host's documents provider would: content Uris whose
 * display name and size the app queries and whose bytes it reads.
 */
final class PickedFiles extends ContentProvider {
    static final String AUTHORITY = "test.picked.files";
    /**
     * Rows are keyed by the Uri string and nothing removes them, so they last for the whole test
     * process.
     */
    private static final Map<String, Object[]> ROWS = new HashMap<>();

    /** A picked file; size is what the provider reports, the bytes are what reading it gives. */
    static Uri add(String displayName, long size, byte[] bytes) {
        // Registered on every add so that a resolver query for this authority reaches this
        // provider.
        Robolectric.setupContentProvider(PickedFiles.class, AUTHORITY);
        // The id is the row count at that moment: the first file is .../document/0 and the next is
        // /1.
        Uri uri = Uri.parse("content://" + AUTHORITY + "/document/" + ROWS.size());
        ROWS.put(uri.toString(), new Object[] {displayName, size});
        // Reads go through the shadow resolver, so each open gets a fresh stream over the same
        // array.
        Shadows.shadowOf(RuntimeEnvironment.getApplication().getContentResolver())
                .registerInputStreamSupplier(uri, () -> new ByteArrayInputStream(bytes));
        return uri;
    }

    static Uri add(String displayName, byte[] bytes) {
        return add(displayName, bytes.length, bytes);
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
        // An unknown Uri gives an empty cursor rather than null.
        MatrixCursor cursor = new MatrixCursor(new String[] {"_display_name", "_size"});
        Object[] row = ROWS.get(uri.toString());
        if (row != null) {
            cursor.addRow(row);
        }
        return cursor;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        return 0;
    }
}
