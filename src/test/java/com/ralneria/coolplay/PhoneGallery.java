package com.ralneria.coolplay;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.widget.GridView;
import android.widget.TextView;

import com.huantansheng.easyphotos.ui.AlbumActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.util.HashMap;
import java.util.Map;

import javax.imageio.ImageIO;

/**
 * The phone's media store with one item, its columns by name (a test-side stand-in for the gallery),
 * and the user picking its picture in the album screen.
 */
public class PhoneGallery extends ContentProvider {
    private static final Map<String, Object> item = new HashMap<>();

    /** The media store holds this one item: its columns as pairs of name and value. */
    static void holds(Object... columns) {
        item.clear();
        for (int i = 0; i < columns.length; i += 2) {
            item.put((String) columns[i], columns[i + 1]);
        }
        Robolectric.setupContentProvider(PhoneGallery.class, MediaStore.AUTHORITY);
    }

    /**
     * The media store holds this picture (id 1); its bytes are read through the addresses the screens
     * open it by (the album's content://media/external/images/media/1, and content://media/ + that
     * path as some forms make it).
     */
    static void holdsPicture(File picture) {
        holds(MediaStore.Images.Media._ID, 1L, MediaStore.Images.Media.DISPLAY_NAME, picture.getName(),
                MediaStore.Images.Media.DATA, picture.getPath(),
                MediaStore.Images.Media.MIME_TYPE, picture.getName().endsWith(".png") ? "image/png" : "image/jpeg",
                MediaStore.Images.Media.SIZE, picture.length(),
                MediaStore.Images.Media.DATE_MODIFIED, picture.lastModified() / 1000);
        for (String uri : new String[]{"content://media/external/images/media/1", "content://media//external/images/media/1"}) {
            shadowOf(RuntimeEnvironment.getApplication().getContentResolver()).registerInputStreamSupplier(
                    Uri.parse(uri), () -> {
                        try {
                            return new FileInputStream(picture);
                        } catch (FileNotFoundException e) {
                            throw new AssertionError(e);
                        }
                    });
        }
    }

    /** A small picture file (8 x 8 PNG). */
    static File writePng(File file) {
        file.getParentFile().mkdirs();
        BufferedImage image = new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB);
        image.setRGB(3, 3, 0xFF8800);
        try {
            assertTrue(ImageIO.write(image, "png", file));
        } catch (java.io.IOException e) {
            throw new AssertionError(e);
        }
        return file;
    }

    /**
     * In the album screen the given one started: picks the gallery's one picture (after the camera
     * cell) and taps the done button, whose text starts with the given one. Answers the album screen.
     */
    static AlbumActivity pickFromAlbum(Activity from, String done) {
        AlbumActivity album = TestEnv.start(from, AlbumActivity.class);
        GridView grid = TestEnv.find(album.getWindow().getDecorView(), GridView.class);
        TestEnv.waitFor(() -> grid.getAdapter().getCount() == 2);
        grid.performItemClick(null, 1, 1);
        TestEnv.find(album.getWindow().getDecorView(),
                v -> v instanceof TextView && ((TextView) v).getText().toString().startsWith(done)).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return album;
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
        MatrixCursor c = new MatrixCursor(projection);
        Object[] row = new Object[projection.length];
        for (int i = 0; i < projection.length; i++) {
            row[i] = item.get(projection[i]);
        }
        c.addRow(row);
        return c;
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        return ParcelFileDescriptor.open(new File((String) item.get(MediaStore.MediaColumns.DATA)),
                ParcelFileDescriptor.MODE_READ_ONLY);
    }

    @Override
    public String getType(Uri uri) {
        return (String) item.get(MediaStore.MediaColumns.MIME_TYPE);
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
