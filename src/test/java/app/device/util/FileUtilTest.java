/*
 * Registers a content provider under the authority test.files that answers a _data column. It then
 * checks that FileUtil resolves content Uris to that path. Row 7 yields the path and row 8 yields
 * null. getPathFromDocumentUri gives the same result for this non-document Uri.
 */
package app.device.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class FileUtilTest {

    /** Answers one row whose _data column is the file path, for the id at the end of the Uri. */
    public static class PathProvider extends ContentProvider {
        @Override public boolean onCreate() { return true; }
        @Override public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            MatrixCursor cursor = new MatrixCursor(new String[]{"_data"});
            // Only id 7 gets a row. Any other id returns an empty cursor that has just the _data
            // column, and FileUtil maps that to null.
            if ("7".equals(uri.getLastPathSegment())) {
                cursor.addRow(new Object[]{"/storage/emulated/0/Pictures/a.jpg"});
            }
            return cursor;
        }
        /**
         * The lookup does not use the remaining provider methods, so they return empty values.
         */
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    @Test
    public void contentUriResolvesToItsDataPathAndUnknownRowToNull() {
        // Registration must come before FileUtil queries the authority, or the resolver has no
        // provider to ask.
        Robolectric.setupContentProvider(PathProvider.class, "test.files");
        assertEquals("/storage/emulated/0/Pictures/a.jpg",
                FileUtil.getPathFromContentUri(RuntimeEnvironment.getApplication(), Uri.parse("content://test.files/images/7")));
        assertNull(FileUtil.getPathFromContentUri(RuntimeEnvironment.getApplication(), Uri.parse("content://test.files/images/8")));
        // A non-document Uri takes the same way through getPathFromDocumentUri.
        assertEquals("/storage/emulated/0/Pictures/a.jpg",
                FileUtil.getPathFromDocumentUri(RuntimeEnvironment.getApplication(), Uri.parse("content://test.files/images/7")));
    }
}
