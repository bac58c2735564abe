/*
 * Tests PublishActivity, the form for posting a notice with photos, against StandInServer and a
 * Gallery provider registered under MediaStore's authority. Setup copies two photos into the app's
 * files directory, points Gallery's rows at them, grants storage reading, calls
 * ShiWuActivityTest.registered and starts the server. The helpers fill, pick and picked drive the
 * form: fill sets the three text fields, pick opens the gallery panel and taps a grid cell, and
 * picked reads back the ImageEntry tagged on a thumbnail. Tests cover publishing and finding the
 * post in ShiWuActivity's list, removing a photo in the preview, refused or unreachable posts, and
 * the permission request.
 */
package com.alriza.bus;

import android.Manifest;
import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alriza.bus.entity.ImageEntry;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;

import standin.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The fixed 360x640dp screen gives the views a known size to lay out in.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class PublishActivityTest {

    /** The phone's gallery: two photos in its files. */
    public static class Gallery extends ContentProvider {
        static final String[] photos = new String[2];

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // The cursor has exactly the requested columns. Each photo becomes a row whose DATA
            // column is its path and whose other columns hold its 1-based index as text, so photo
            // 0 has "1" and photo 1 has "2". Selection, args and order are ignored, so every query
            // returns both rows in the same order.
            MatrixCursor cursor = new MatrixCursor(projection);
            for (int i = 0; i < photos.length; i++) {
                Object[] row = new Object[projection.length];
                for (int c = 0; c < projection.length; c++) {
                    row[c] = projection[c].equals(MediaStore.Images.Media.DATA) ? photos[i] : String.valueOf(i + 1);
                }
                cursor.addRow(row);
            }
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            // Every uri reports the PNG type, which matches both copied files.
            return "image/png";
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // Insert returns no uri, and delete and update report zero rows, so nothing can write
            // to this provider.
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

    @Before
    public void phone() throws Exception {
        ShiWuActivityTest.registered();
        File dir = RuntimeEnvironment.getApplication().getFilesDir();
        for (int i = 0; i < 2; i++) {
            // The files become IMG_1.png and IMG_2.png; REPLACE_EXISTING lets this setup copy over
            // files already left in the directory.
            File photo = new File(dir, "IMG_" + (i + 1) + ".png");
            Files.copy(Paths.get("stubs/data/shiwu/photo" + (i + 1) + ".png"), photo.toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
            Gallery.photos[i] = photo.getPath();
        }
        // Registered only after photos is filled, so the first query already returns both paths.
        Robolectric.setupContentProvider(Gallery.class, MediaStore.AUTHORITY);
        // Granted here so the gallery opens directly; theGalleryAsksForThePermissionFirst takes it
        // away again.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        StandInServer.start();
    }

    @After
    public void stop() {
        StandInServer.stop();
    }

    /**
     * Every call overwrites all three fields, so a later call replaces the earlier values rather
     * than adding to them.
     */
    static void fill(Activity publish, String unit, String phone, String content) {
        ((TextView) publish.findViewById(R.id.et_contact_name)).setText(unit);
        ((TextView) publish.findViewById(R.id.et_contact)).setText(phone);
        ((TextView) publish.findViewById(R.id.et_content)).setText(content);
    }

    /** Opens the gallery panel (once) and ticks its photo at that place (0 is the camera). */
    static void pick(Activity publish, int position) throws Exception {
        RecyclerView grid = publish.findViewById(R.id.rlv);
        // An empty adapter means the panel has not been opened yet; once opened it holds the
        // camera cell and both photos, hence 3.
        if (grid.getAdapter().getItemCount() == 0) {
            publish.findViewById(R.id.iv_phtoto).performClick();
            assertTrue(Phone.runUntil(() -> grid.getAdapter().getItemCount() == 3, 5));
        }
        RecyclerView.Adapter adapter = grid.getAdapter();
        // The cell is created and bound by hand for that position instead of being looked up among
        // laid-out children, so the click reaches the holder bound to exactly that item.
        RecyclerView.ViewHolder cell = adapter.createViewHolder(grid, adapter.getItemViewType(position));
        adapter.bindViewHolder(cell, position);
        cell.itemView.performClick();
    }

    static String picked(Activity publish, int i) {
        // Thumbnails sit in image_container in order, and each one carries the ImageEntry it shows
        // as its tag.
        return ((ImageEntry) ((LinearLayout) publish.findViewById(R.id.image_container)).getChildAt(i).getTag()).path;
    }

    @Test
    public void publishesANoticeWithAPhotoThatThenShowsInTheList() throws Exception {
        // The form is opened from the list's fab, so the list can later receive its result and
        // reload.
        ShiWuActivity list = ShiWuActivityTest.openList();
        list.findViewById(R.id.fab).performClick();
        Intent add = shadowOf(list).getNextStartedActivity();
        PublishActivity publish = Robolectric.buildActivity(PublishActivity.class, add).setup().get();
        fill(publish, "赵先生", "13912345678", "");
        // With empty content the ok button stays disabled, even though name and phone are filled.
        assertFalse(publish.findViewById(R.id.iv_ok).isEnabled());
        // The content typed here ends in a space, while the list is later searched for the text
        // without it.
        fill(publish, "赵先生", "13912345678", "在5路车上丢了一个红色书包 ");
        assertTrue(publish.findViewById(R.id.iv_ok).isEnabled());
        // Position 0 is the camera, so position 1 is the first photo, Gallery.photos[0].
        pick(publish, 1);
        assertEquals(Gallery.photos[0], picked(publish, 0));

        publish.findViewById(R.id.iv_ok).performClick();
        assertTrue(Phone.runUntil(publish::isFinishing, 10));
        assertEquals("发布成功", ShadowToast.getTextOfLatestToast());
        // The form's result code is handed to the list by hand because the two activities were
        // built separately, which makes the list load again.
        shadowOf(list).receiveResult(add, shadowOf(publish).getResultCode(), null);
        assertTrue(Phone.runUntil(() -> ShiWuActivityTest.row(list, "在5路车上丢了一个红色书包") != null, 10));
        View mine = ShiWuActivityTest.row(list, "在5路车上丢了一个红色书包");
        // The new row shows tv_shenhe and edit_parent, and iv_2 is gone because only one photo was
        // posted.
        assertEquals(View.VISIBLE, mine.findViewById(R.id.tv_shenhe).getVisibility());
        assertEquals(View.VISIBLE, mine.findViewById(R.id.edit_parent).getVisibility());
        assertEquals(View.GONE, mine.findViewById(R.id.iv_2).getVisibility());

        mine.findViewById(R.id.iv_1).performClick();
        Intent view = shadowOf(list).getNextStartedActivity();
        // The photo opens the viewer with the uploaded address, under the server's upload path.
        assertTrue(view.getStringExtra("data").startsWith("http://transit.example/upload/"));
        PhotoViewerActivity viewer = Robolectric.buildActivity(PhotoViewerActivity.class, view).setup().get();
        // The progress view going away marks the end of the image load.
        assertTrue(Phone.runUntil(() -> viewer.findViewById(R.id.progress_view).getVisibility() == View.GONE, 10));
    }

    @Test
    public void aPhotoRemovedInThePreviewStaysRemoved() throws Exception {
        PublishActivity publish = Robolectric.buildActivity(PublishActivity.class).setup().get();
        pick(publish, 1);
        LinearLayout thumbnails = publish.findViewById(R.id.image_container);
        // Tapping the thumbnail opens the PhotoActivity preview, whose result is passed back by
        // hand below.
        thumbnails.getChildAt(0).findViewById(R.id.iv).performClick();
        Intent preview = shadowOf(publish).getNextStartedActivity();
        PhotoActivity photo = Robolectric.buildActivity(PhotoActivity.class, preview).setup().get();
        photo.findViewById(R.id.iv_del).performClick();
        shadowOf(publish).receiveResult(preview, shadowOf(photo).getResultCode(), shadowOf(photo).getResultIntent());
        // Deleting in the preview and returning its result removes the only thumbnail.
        assertEquals(0, thumbnails.getChildCount());

        // Picking position 2 adds only the second photo; the removed one does not come back, so
        // exactly one thumbnail is left.
        pick(publish, 2);
        assertEquals(1, thumbnails.getChildCount());
        assertEquals(Gallery.photos[1], picked(publish, 0));
    }

    @Test
    public void aRefusedPostIsToldAsAFailure() throws Exception {
        PublishActivity publish = Robolectric.buildActivity(PublishActivity.class).setup().get();
        // Content of nothing but spaces, sent with the server running, ends in "发布失败" and the form
        // stays open.
        fill(publish, "赵先生", "13912345678", "   ");
        publish.findViewById(R.id.iv_ok).performClick();
        assertTrue(Phone.runUntil(() -> ShadowToast.getTextOfLatestToast() != null, 10));
        assertEquals("发布失败", ShadowToast.getTextOfLatestToast());
        assertFalse(publish.isFinishing());

        // With the server stopped, a valid post fails as well; the longer 20-second wait gives the
        // failed connection time to be reported.
        StandInServer.stop();
        // Clearing the toasts makes the next wait see only a new toast, not the one from the first
        // attempt.
        ShadowToast.reset();
        fill(publish, "赵先生", "13912345678", "在5路车上丢了一个红色书包");
        publish.findViewById(R.id.iv_ok).performClick();
        assertTrue(Phone.runUntil(() -> ShadowToast.getTextOfLatestToast() != null, 20));
        assertEquals("发布失败", ShadowToast.getTextOfLatestToast());
        assertFalse(publish.isFinishing());
    }

    @Test
    public void theGalleryAsksForThePermissionFirst() throws Exception {
        // This denies the permission granted in @Before, so opening the gallery has to request it
        // first.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        PublishActivity publish = Robolectric.buildActivity(PublishActivity.class).setup().get();
        publish.findViewById(R.id.iv_phtoto).performClick();
        assertEquals(Manifest.permission.READ_EXTERNAL_STORAGE, shadowOf(publish).getLastRequestedPermission().requestedPermissions[0]);
    }
}
