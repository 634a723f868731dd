/*
 * Checks how stickers are added to the photo panel and handled there: asset stickers and captions
 * come from the selection strip, and text stickers come from the text panel. Touch tests cover
 * selecting, dragging, scaling, tinting and editing. Geometry is asserted as content rectangles in
 * panel pixels, each centred on (160, 160) when added. Colours are read by drawing a sticker into
 * a bitmap and taking the pixel at its content's centre. Touches go to the panel view, and pause
 * separates taps that must not be taken as a double tap.
 */
package com.IxdaZa.photoeditor.threedphoto;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.IxdaZa.photoeditor.threedphoto.adapter.ColorSwatchAdapter;
import com.IxdaZa.photoeditor.threedphoto.util.TextStickerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class StickerTextTest extends EditorTest {

    /**
     * The panel that receives every touch below; its coordinates are those of the content
     * rectangles.
     */
    private View panel() {
        return editor.findViewById(R.id.rlphoto);
    }

    /** Lets more than the double tap's 300 ms pass. */
    private void pause() {
        // Advances the main looper's clock by 400 ms, running anything posted for that time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
    }

    /** The colour the sticker draws at its content's centre. */
    private static int centreColor(TextStickerView sticker) {
        // The whole sticker view is drawn; the content rectangle lies inside it, past the frame
        // and handles.
        Bitmap drawn = Bitmap.createBitmap(sticker.getWidth(), sticker.getHeight(), Bitmap.Config.ARGB_8888);
        sticker.draw(new Canvas(drawn));
        Rect content = sticker.getContentRect();
        return drawn.getPixel(content.centerX(), content.centerY());
    }

    /**
     * The newest sticker is at the end of the list; an empty list throws
     * IndexOutOfBoundsException.
     */
    private TextStickerView last() {
        List<TextStickerView> stickers = stickers();
        return stickers.get(stickers.size() - 1);
    }

    @Test
    public void stickersAreAddedInTheMiddleAtHalfTheScreenWidth() throws Exception {
        open();
        click(R.id.icsnap);
        assertEquals("Stickers", title());
        // The strip lists one snap asset, then two stickers, so item 1 is the first sticker.
        assertArrayEquals(new String[]{"stickers/thumb_snap_00001.png", "stickers/thumb_sticker_00001.png", "stickers/thumb_sticker_00002.png"}, field("assetList"));
        tapItem(R.id.rvselect, 1);
        assertEquals("stickers/thumb_sticker_00001.png", last().getTag());
        // 160 wide by 80 high around (160, 160): 160 − 80 = 80 to 240 across, 160 − 40 = 120 to
        // 200 down.
        assertEquals(new Rect(80, 120, 240, 200), last().getContentRect());
        assertEquals(0xfffdd835, centreColor(last()));
        tapItem(R.id.rvselect, 2);
        // A tall asset: 80 by 160, so the longer side is 160 in each case.
        assertEquals(new Rect(120, 80, 200, 240), last().getContentRect());
        tapItem(R.id.rvselect, 0);
        assertEquals("stickers/thumb_snap_00001.png", last().getTag());
        assertEquals(new Rect(80, 80, 240, 240), last().getContentRect());
        // The snap asset is not a colour target.
        assertFalse(last().isColorTarget());
    }

    @Test
    public void captionsAreColourable() throws Exception {
        open();
        click(R.id.icabc);
        assertEquals("Captions", title());
        tapItem(R.id.rvselect, 0);
        assertEquals("texts/thumb_text_00001.png", last().getTag());
        // A caption is 160 by 64, centred the same way, and can be tinted.
        assertEquals(new Rect(80, 128, 240, 192), last().getContentRect());
        assertTrue(last().isColorTarget());
    }

    @Test
    public void textPanelMakesATextSticker() throws Exception {
        open();
        click(R.id.ictext);
        assertEquals("Add text", title());
        assertEquals(View.VISIBLE, editor.findViewById(R.id.rltext).getVisibility());
        EditText input = editor.findViewById(R.id.edtext);
        TextView preview = editor.findViewById(R.id.afltext);
        assertEquals("", input.getText().toString());
        // The panel opens empty, with the input focused for typing.
        assertTrue(input.isFocused());
        input.setText("Hi");
        // The preview follows the input's text.
        assertEquals("Hi", preview.getText().toString());
        click(R.id.ivchangefont);
        RecyclerView choices = editor.findViewById(R.id.rvtext);
        // Two fonts are offered, and after the colour button the same list holds 20 colours.
        assertEquals(2, choices.getAdapter().getItemCount());
        tapItem(R.id.rvtext, 0);
        click(R.id.ivchangecolor);
        assertEquals(20, choices.getAdapter().getItemCount());
        tapItem(R.id.rvtext, 2);
        // Colour item 2 gives 0xffe60012 in the preview.
        assertEquals(0xffe60012, preview.getCurrentTextColor());
        // Each alignment tap moves left, right, centre, then back to left, a cycle of three.
        int[] gravities = {Gravity.LEFT, Gravity.RIGHT, Gravity.CENTER_HORIZONTAL, Gravity.LEFT};
        for (int gravity : gravities) {
            click(R.id.ivalign);
            assertEquals(gravity, preview.getGravity() & Gravity.HORIZONTAL_GRAVITY_MASK);
        }
        click(R.id.ivcircle);
        // The circle button sets the preview's shadow radius to 1.6.
        assertEquals(1.6f, preview.getShadowRadius(), 1e-5);
        menu(R.id.menu_crop);
        assertEquals(View.GONE, editor.findViewById(R.id.rltext).getVisibility());
        assertEquals(1, stickers().size());
        TextStickerView sticker = last();
        assertEquals("Hi", sticker.getText());
        // The sticker keeps the colour as a lower-case hex string, the font as an asset path, and
        // the alignment as code 2 once the cycle is back at left.
        assertEquals("#e60012", sticker.getColor());
        assertEquals("fonts/DejaVuSerif.ttf", sticker.getFont());
        assertEquals(2, sticker.getAlign());
        assertEquals(1, sticker.getCircle());
        // The sticker is as wide as the preview it was made from.
        assertEquals(preview.getWidth(), sticker.getContentRect().width());

        // A second open and confirm adds no sticker, and a back press drops the typed "Gone"; the
        // count stays 1.
        click(R.id.ictext);
        menu(R.id.menu_crop);
        click(R.id.ictext);
        input.setText("Gone");
        back();
        assertEquals(View.GONE, editor.findViewById(R.id.rltext).getVisibility());
        assertEquals(1, stickers().size());
    }

    @Test
    public void touchesSelectMoveScaleAndEditStickers() throws Exception {
        open();
        click(R.id.icsnap);
        tapItem(R.id.rvselect, 1);
        TextStickerView sticker = last();
        // A single tap on the sticker's centre selects it.
        tap(panel(), 160, 160);
        assertTrue(sticker.isFocusable());
        // Without this pause the next down would complete a double tap.
        pause();
        touch(panel(), MotionEvent.ACTION_DOWN, 160, 160);
        touch(panel(), MotionEvent.ACTION_MOVE, 180, 170);
        touch(panel(), MotionEvent.ACTION_UP, 180, 170);
        // The drag moves it by (20, 10): (80, 120, 240, 200) becomes (100, 130, 260, 210).
        assertEquals(new Rect(100, 130, 260, 210), sticker.getContentRect());
        // the handle sits on the frame's corner, 8 px out from the content
        touch(panel(), MotionEvent.ACTION_DOWN, 268, 218);
        // The handle sits (88, 48) from the centre (180, 170); moving it to 1.5 times that scales
        // by 1.5 about the centre, 160 by 80 becoming 240 by 120, so 180 ± 120 and 170 ± 60.
        touch(panel(), MotionEvent.ACTION_MOVE, 180 + 88 * 1.5f, 170 + 48 * 1.5f);
        touch(panel(), MotionEvent.ACTION_UP, 180 + 88 * 1.5f, 170 + 48 * 1.5f);
        assertEquals(new Rect(60, 110, 300, 230), sticker.getContentRect());
        // A tap on empty panel clears the selection.
        tap(panel(), 10, 10);
        assertFalse(sticker.isFocusable());

        // a caption over the sticker: its edit button puts swatches in the strip, a swatch tints it
        click(R.id.icabc);
        tapItem(R.id.rvselect, 0);
        TextStickerView caption = last();
        pause();
        // At (160, 160) the caption lies over the sticker; the edit button tapped next is the
        // caption's.
        tap(panel(), 160, 160);
        pause();
        // The caption's content starts at (80, 128), so its corner button is 8 px out, at (72,
        // 120).
        tap(panel(), 72, 120);
        RecyclerView strip = editor.findViewById(R.id.rvselect);
        assertTrue(strip.getAdapter() instanceof ColorSwatchAdapter);
        // Swatch 2 is the same 0xffe60012 as text colour 2.
        View swatch = strip.findViewHolderForAdapterPosition(2).itemView;
        tap(swatch, swatch.getWidth() / 2f, swatch.getHeight() / 2f);
        assertTrue(caption.isFocusable());
        assertEquals(0xffe60012, centreColor(caption));
        // the sticker is not colourable
        pause();
        // The sticker is now (60, 110, 300, 230); (70, 220) is inside it but outside the caption's
        // (80, 128, 240, 192).
        tap(panel(), 70, 220);
        assertTrue(sticker.isFocusable());
        pause();
        // The sticker's corner button, 8 px out from (60, 110).
        tap(panel(), 52, 102);
        tapItem(R.id.rvselect, 2);
        assertEquals(0xfffdd835, centreColor(sticker));

        // a text sticker: a double tap, or its edit button, opens the panel with its settings
        click(R.id.ictext);
        EditText input = editor.findViewById(R.id.edtext);
        input.setText("Hi");
        // One alignment tap from the start gives left.
        click(R.id.ivalign);
        menu(R.id.menu_crop);
        TextStickerView text = last();
        pause();
        // Two taps with no pause between them fall within the double-tap time.
        tap(panel(), 160, 150);
        tap(panel(), 160, 150);
        assertEquals(View.VISIBLE, editor.findViewById(R.id.rltext).getVisibility());
        assertEquals("Edit text", title());
        assertEquals("Hi", input.getText().toString());
        // The reopened panel restores the sticker's left alignment.
        assertEquals(Gravity.LEFT, ((TextView) editor.findViewById(R.id.afltext)).getGravity() & Gravity.HORIZONTAL_GRAVITY_MASK);
        input.setText("Yo");
        click(R.id.ivcircle);
        menu(R.id.menu_crop);
        // Editing changed the existing sticker in place instead of adding one.
        assertEquals(3, stickers().size());
        assertEquals("Yo", text.getText());
        assertEquals(1, text.getCircle());
        assertFalse(text.isActive());
        // the edit button sits on the frame's corner, 8 px out from the content's (0, 100)
        tap(panel(), 2, 92);
        assertEquals(View.VISIBLE, editor.findViewById(R.id.rltext).getVisibility());
        assertEquals("Yo", input.getText().toString());
        // emptied, the edit changes nothing, and the next text is a new sticker
        input.setText("");
        menu(R.id.menu_crop);
        assertFalse(text.isActive());
        click(R.id.ictext);
        input.setText("New");
        menu(R.id.menu_crop);
        // Only the new text is added; the old sticker keeps "Yo".
        assertEquals(4, stickers().size());
        assertEquals("Yo", text.getText());
    }
}
