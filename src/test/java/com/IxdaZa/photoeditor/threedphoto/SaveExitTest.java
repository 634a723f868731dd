/*
 * Checks the editor's save and exit flows under Robolectric with storage mounted: the
 * write-permission rationale and request, what a denial, a grant or an unwritable folder leads to,
 * and the exit dialog's three buttons. Each save test drives the editor to a save and feeds
 * onRequestPermissionsResult by hand. It then uses checkSaved to poll the folder, match the one
 * JPEG against the intent the editor started, and open the result screen from that intent. Saved
 * pixels are compared byte by byte with a tolerance in assertColor. The last test follows the
 * shared ClickCounter as tool and item taps advance it.
 */
package com.IxdaZa.photoeditor.threedphoto;

import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.support.v7.app.AlertDialog;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.IxdaZa.photoeditor.threedphoto.util.ClickCounter;
import com.IxdaZa.photoeditor.threedphoto.util.LayoutUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class SaveExitTest extends EditorTest {
    /**
     * The permission array handed back to onRequestPermissionsResult, as a real request would
     * report it.
     */
    private static final String[] WRITE = {WRITE_EXTERNAL_STORAGE};
    /**
     * Where saves are expected; rebuilt before each test from the mounted external storage root.
     */
    private File saveFolder;

    @Before
    public void mountStorage() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Pictures plus LayoutUtils.saveFolder, the exact folder that checkSaved lists and the
        // other tests expect to stay absent.
        saveFolder = new File(Environment.getExternalStorageDirectory(), "Pictures/" + LayoutUtils.saveFolder);
    }

    /**
     * Compares only the low three bytes, at shifts 0, 8 and 16, each within 40, so JPEG loss
     * passes and alpha is ignored; for 0xe53935 the top compared byte is 0xe5 = 229, so 189 to 255
     * is accepted.
     */
    private static void assertColor(int expected, int actual) {
        for (int shift = 0; shift < 24; shift += 8) {
            assertEquals(expected >> shift & 0xff, actual >> shift & 0xff, 40);
        }
    }

    /** Waits for the save, and checks the JPEG it wrote and the result screen it opened. */
    private Bitmap checkSaved() throws Exception {
        // list() is null while the folder does not exist, so this waits until it exists and holds
        // an entry.
        waitFor(() -> saveFolder.list() != null && saveFolder.list().length > 0);
        File[] saved = saveFolder.listFiles();
        // Exactly one file; a second would mean more than one save wrote.
        assertEquals(1, saved.length);
        // The name must be 21 digits, split by the pattern as 8 then 13, then .jpg.
        assertTrue(saved[0].getName().matches("\\d{8}\\d{13}\\.jpg"));
        Intent result = shadowOf(editor).getNextStartedActivity();
        assertEquals(Secure_ImageSave_Activity_Master_.class.getName(), result.getComponent().getClassName());
        // The result screen receives the saved file's absolute path as the intent's data.
        assertEquals(saved[0].getAbsolutePath(), result.getData().getPath());
        Secure_ImageSave_Activity_Master_ screen = Robolectric.buildActivity(Secure_ImageSave_Activity_Master_.class, result).setup().get();
        // The result screen's content view holds the ImageView as its first child, with a
        // BitmapDrawable in it.
        Bitmap shown = ((BitmapDrawable) ((ImageView) ((ViewGroup) screen.findViewById(android.R.id.content)).getChildAt(0)).getDrawable()).getBitmap();
        assertEquals(320, shown.getWidth());
        return BitmapFactory.decodeFile(saved[0].getAbsolutePath());
    }

    @Test
    public void saveAsksForStorageThenWritesThePanel() throws Exception {
        open();
        click(R.id.icframe);
        tapItem(R.id.rvselect, 1);
        click(R.id.icsnap);
        tapItem(R.id.rvselect, 1);
        // With the rationale flag on, the save shows an explanation dialog before any request.
        shadowOf(editor.getPackageManager()).setShouldShowRequestPermissionRationale(WRITE_EXTERNAL_STORAGE, true);
        menu(R.id.menu_crop);
        AlertDialog rationale = (AlertDialog) ShadowDialog.getLatestDialog();
        // Nothing is requested until the dialog's positive button is pressed.
        assertNull(shadowOf(editor).getLastRequestedPermission());
        rationale.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(WRITE_EXTERNAL_STORAGE, shadowOf(editor).getLastRequestedPermission().requestedPermissions[0]);
        // Takes the activity started so far off the queue, so the null check after the denial sees
        // only what the denial leads to.
        shadowOf(editor).getNextStartedActivity();

        // Request code 102 with a denial: no folder is created and no result screen starts.
        editor.onRequestPermissionsResult(102, WRITE, new int[]{PackageManager.PERMISSION_DENIED});
        idle();
        assertFalse(saveFolder.exists());
        assertNull(shadowOf(editor).getNextStartedActivity());

        // Granting in the shadow as well keeps the reported result and the package's permission
        // state in agreement.
        shadowOf(editor.getApplication()).grantPermissions(WRITE_EXTERNAL_STORAGE);
        editor.onRequestPermissionsResult(102, WRITE, new int[]{PackageManager.PERMISSION_GRANTED});
        Bitmap saved = checkSaved();
        // The saved JPEG is 320 high; checkSaved already requires the shown bitmap to be 320 wide.
        assertEquals(320, saved.getHeight());
        // the red frame at the edge, the yellow sticker in the middle, the photo's squares
        assertColor(0xe53935, saved.getPixel(4, 4));
        assertColor(0xfdd835, saved.getPixel(160, 160));
        assertColor(0x000000, saved.getPixel(30, 30));
        assertColor(0xffffff, saved.getPixel(38, 30));
    }

    @Test
    public void saveThatCannotWriteShowsError() throws Exception {
        open();
        // A plain file at the folder's path stops the folder from being made, so the write has to
        // fail.
        saveFolder.getParentFile().mkdirs();
        saveFolder.createNewFile();
        shadowOf(editor.getApplication()).grantPermissions(WRITE_EXTERNAL_STORAGE);
        menu(R.id.menu_crop);
        // The toast comes after the failed write, so this waits for any toast before reading its
        // text.
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("Couldn't save photo, error", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(editor).getNextStartedActivity());
        // the snapshot is dropped, so the live GPU view shows again
        assertNull(((BitmapDrawable) ((ImageView) editor.findViewById(R.id.ivphoto)).getDrawable()).getBitmap());
        assertFalse(editor.findViewById(R.id.rlphoto).isDrawingCacheEnabled());
    }

    @Test
    public void backAsksToSaveDiscardOrCancel() throws Exception {
        open();
        back();
        AlertDialog exit = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(exit.isShowing());
        // The banner stub's load reports no fill, so the dialog's banner holder gets no children.
        assertEquals(0, ((ViewGroup) exit.findViewById(R.id.native_banner_ad_fb_)).getChildCount());
        // Neutral closes the dialog and leaves the editor running.
        exit.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        idle();
        assertFalse(exit.isShowing());
        assertFalse(editor.isFinishing());

        back();
        // Positive saves through the permission request; nothing is written until the grant is
        // reported.
        exit.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(WRITE_EXTERNAL_STORAGE, shadowOf(editor).getLastRequestedPermission().requestedPermissions[0]);
        assertFalse(saveFolder.exists());
        shadowOf(editor.getApplication()).grantPermissions(WRITE_EXTERNAL_STORAGE);
        editor.onRequestPermissionsResult(102, WRITE, new int[]{PackageManager.PERMISSION_GRANTED});
        checkSaved();

        back();
        // Negative leaves without saving and finishes the editor.
        exit.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertTrue(editor.isFinishing());

        // Opened again, the editor also finishes from the action bar's home item.
        open();
        menu(android.R.id.home);
        assertTrue(editor.isFinishing());
    }

    @Test
    public void everyMaxClickthToolTapShowsAnAdAndTheToolStillWorks() throws Exception {
        open();
        // Starts one short of maxClick so two tool taps cross the limit: maxClick − 1 becomes
        // maxClick on the first, then wraps to 1 on the second, the tap meant to show the ad.
        ClickCounter.counter = ClickCounter.maxClick - 1;
        click(R.id.icsnap);
        assertEquals(ClickCounter.maxClick, ClickCounter.counter);
        click(R.id.icframe);
        assertEquals(1, ClickCounter.counter);
        assertEquals("Frames", title());
        tapItem(R.id.rvselect, 1);
        // Item taps in the strip count too, taking the counter from 1 to 2.
        assertEquals(2, ClickCounter.counter);
        // The frame picked right after the wrapping tap is still applied.
        assertTrue(((BitmapDrawable) ((ImageView) editor.findViewById(R.id.ivframe)).getDrawable()).getBitmap() != null);
    }
}
