/*
 * Base for the Robolectric editor tests: it writes a real photo file, launches the editing
 * activity on it with an ACTION_EDIT intent, and gives helpers that click, tap strip items, pick
 * menu items, press back and send touches, each followed by a short run of the main looper. The
 * editor field is set only by open, so every other helper needs open to have run first; subclasses
 * also read private state through field.
 */
package com.IxdaZa.photoeditor.threedphoto;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.IxdaZa.photoeditor.threedphoto.util.LayoutUtils;
import com.IxdaZa.photoeditor.threedphoto.util.TextStickerView;

import org.junit.Rule;
import org.junit.rules.TemporaryFolder;
import org.robolectric.Robolectric;
import org.robolectric.fakes.RoboMenuItem;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import jp.co.cyberagent.android.gpuimage.GPUImageView;

/**
 * Opens the editor on a photo that it writes, and runs its controls as a user does.
 */
public abstract class EditorTest {
    /**
     * A fresh folder for each test, deleted afterwards, so photo files never carry over between
     * tests.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    protected Secure_PhotoEdit_Activity_Master_ editor;

    /** A 1600x1200 JPEG of 40 px black and white squares, or a text file named .jpg. */
    protected File writePhoto(boolean image) throws Exception {
        File photo = folder.newFile();
        try (FileOutputStream out = new FileOutputStream(photo)) {
            if (!image) {
                out.write("not an image".getBytes());
                return photo;
            }
            Bitmap bitmap = Bitmap.createBitmap(1600, 1200, Bitmap.Config.ARGB_8888);
            for (int y = 0; y < 1200; y++) {
                for (int x = 0; x < 1600; x++) {
                    // The pattern alternates on (x / 40 + y / 40) % 2, so pixel (0, 0) is black
                    // and (40, 0) is white, giving sharp edges that a blur visibly changes.
                    bitmap.setPixel(x, y, (x / 40 + y / 40) % 2 == 0 ? 0xff000000 : 0xffffffff);
                }
            }
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
        }
        return photo;
    }

    protected Secure_PhotoEdit_Activity_Master_ open(File photo) {
        Intent intent = new Intent(Intent.ACTION_EDIT, Uri.fromFile(photo));
        // setup() drives the activity to its resumed, visible state, so its views can be found
        // once this returns.
        editor = Robolectric.buildActivity(Secure_PhotoEdit_Activity_Master_.class, intent).setup().get();
        idle();
        return editor;
    }

    protected void open() throws Exception {
        open(writePhoto(true));
    }

    protected void idle() {
        // Advances the paused main looper's clock by 20 ms, running whatever was posted to be due
        // by then.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
    }

    protected void click(int id) {
        editor.findViewById(id).performClick();
        idle();
    }

    /** Lets the main looper and background tasks run until the condition holds. */
    protected void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Gives up after 100 rounds of 50 ms, about 5 s, without failing; the caller's assertions
        // then report it.
        for (int n = 0; n < 100 && !condition.getAsBoolean(); n++) {
            Thread.sleep(50);
            idle();
        }
    }

    protected GPUImageView gpuView() {
        return editor.findViewById(R.id.gpuview);
    }

    protected String title() {
        return ((TextView) editor.findViewById(R.id.toolbar_title)).getText().toString();
    }

    /** Taps the item at position in the strip. */
    protected void tapItem(int stripId, int position) {
        RecyclerView strip = editor.findViewById(stripId);
        // findViewHolderForAdapterPosition gives null for an item not laid out, so the position
        // must be on screen.
        strip.findViewHolderForAdapterPosition(position).itemView.performClick();
        idle();
    }

    protected void menu(int id) {
        // Calls the handler directly with a fake item of that id, without a real menu.
        editor.onOptionsItemSelected(new RoboMenuItem(id));
        idle();
    }

    protected void back() {
        // Only the down event is sent, straight to onKeyDown.
        editor.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        idle();
    }

    /** Sends a touch through the activity, at (x, y) in the view's own coordinates. */
    protected void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        // Activity touch events use window coordinates, so the view's window offset is added to
        // the local point; meta state 0 means no modifier keys.
        MotionEvent event = MotionEvent.obtain(now, now, action, x + LayoutUtils.getOffsetX(view), y + LayoutUtils.getOffsetY(view), 0);
        // Going through the activity uses the real touch routing, so overlapping views decide who
        // takes the event.
        editor.dispatchTouchEvent(event);
        event.recycle();
        idle();
    }

    /** A tap: down and up at the same place. */
    protected void tap(View view, float x, float y) {
        touch(view, MotionEvent.ACTION_DOWN, x, y);
        touch(view, MotionEvent.ACTION_UP, x, y);
    }

    protected List<TextStickerView> stickers() {
        List<TextStickerView> stickers = new ArrayList<>();
        // Only direct children of the photo panel are checked, in child order.
        ViewGroup panel = editor.findViewById(R.id.rlphoto);
        for (int i = 0; i < panel.getChildCount(); i++) {
            if (panel.getChildAt(i) instanceof TextStickerView) {
                stickers.add((TextStickerView) panel.getChildAt(i));
            }
        }
        return stickers;
    }

    protected <T> T field(String name) throws Exception {
        return field(editor, name);
    }

    /** A private field that owner's own class declares. */
    @SuppressWarnings("unchecked")
    protected static <T> T field(Object owner, String name) throws Exception {
        // getDeclaredField sees only the runtime class itself, not its superclasses, so inherited
        // fields aren't found.
        Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return (T) field.get(owner);
    }
}
