/*
 * A sticker overlay: setBitmap supplies the picture, the view centres it once it has a size, and
 * onDraw paints it scaled about (centerX, centerY) into getContentRect(). On a focusable sticker,
 * onTouchEvent picks move or resize on the down by hit-testing the handle and frame, then updates
 * the centre or the scale on each move until any other action ends the drag. All hit tests rebuild
 * getFrame() from the current centre, scale and margin on every call. The text, colour, font,
 * align and circle fields are only stored here for whoever rebuilds the bitmap.
 */
package com.IxdaZa.photoeditor.threedphoto.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;

/**
 * A full-size overlay that draws one bitmap (sticker, snap, caption or rendered text) over the
 * photo, and keeps the text settings it was made from for a later edit.
 * <p>
 * Focus marks the selected sticker. A focused sticker draws a frame a little outside its content,
 * an edit button on the frame's top left corner and a resize handle on its bottom right corner.
 * The body is the frame's margin around the content; the content itself is getContentRect(). A
 * focused sticker moves when dragged inside its frame and scales when its handle is dragged; an
 * unfocused one lets touches through.
 */
public class TextStickerView extends View {
    /**
     * Drag modes chosen on ACTION_DOWN and kept until the gesture ends.
     */
    private static final int NONE = 0;
    private static final int MOVE = 1;
    private static final int RESIZE = 2;

    /**
     * Fixed at construction; tells callers whether this sticker takes tints through applyColor.
     */
    private final boolean colorTarget;
    private final Paint bitmapPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
    private final Paint framePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint editPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint handlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /** Space between the content and the frame. */
    private final int margin;
    /** Half the width of the band around the frame line that counts as the border. */
    private final int borderWidth;
    private final int buttonRadius;
    /**
     * Null until setBitmap; with none the view draws nothing and ignores touches, and
     * getContentRect must not be called.
     */
    private Bitmap bitmap;
    private float centerX;
    private float centerY;
    /**
     * Multiplies the bitmap's own pixel size; 1 draws it at that size.
     */
    private float scale = 1f;
    /** False until the sticker is centred in the view, which needs the view's size. */
    private boolean placed;
    private String text = "";
    private String color;
    private String font;
    private int align = 1;
    private int circle;
    private boolean edit;
    private int dragMode = NONE;
    /**
     * The last touch position, stored after every handled event, so a move adds only the change
     * since the previous one.
     */
    private float lastX;
    private float lastY;
    /**
     * Scale and finger-to-centre distance when a resize starts; the new scale grows with the ratio
     * of the current distance to this one.
     */
    private float startScale;
    private float startDistance;

    public TextStickerView(Context context, boolean colorTarget) {
        super(context);
        this.colorTarget = colorTarget;
        margin = DimensionUtils.dpToPx(context, 8);
        borderWidth = DimensionUtils.dpToPx(context, 4);
        buttonRadius = DimensionUtils.dpToPx(context, 12);
        framePaint.setStyle(Paint.Style.STROKE);
        framePaint.setStrokeWidth(DimensionUtils.dpToPx(context, 2));
        framePaint.setColor(Color.WHITE);
        editPaint.setColor(Color.rgb(0x42, 0xa5, 0xf5));
        handlePaint.setColor(Color.rgb(0xff, 0x98, 0x00));
    }

    /**
     * With place true, a new bitmap is put in the middle at its own size; else the bitmap is
     * swapped and the sticker keeps its place and scale.
     */
    public void setBitmap(Bitmap bitmap, boolean place) {
        this.bitmap = bitmap;
        // Clearing placed lets placeInMiddle centre the sticker now if the view is laid out, or
        // later from onSizeChanged if not.
        if (place) {
            scale = 1f;
            placed = false;
            placeInMiddle();
        }
        invalidate();
    }

    private void placeInMiddle() {
        // getWidth() is 0 before layout, so centring waits; placed makes it happen once, so later
        // size changes don't move a sticker already placed.
        if (!placed && getWidth() > 0) {
            centerX = getWidth() / 2f;
            centerY = getHeight() / 2f;
            placed = true;
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        placeInMiddle();
    }

    /** The rectangle the bitmap is drawn in, in this view's coordinates. */
    public Rect getContentRect() {
        // Half sizes go either side of the centre and are rounded, so a 200x100 bitmap at scale
        // 1.5 centred at (160, 160) gives (10, 85, 310, 235).
        float halfWidth = bitmap.getWidth() * scale / 2;
        float halfHeight = bitmap.getHeight() * scale / 2;
        return new Rect(Math.round(centerX - halfWidth), Math.round(centerY - halfHeight), Math.round(centerX + halfWidth), Math.round(centerY + halfHeight));
    }

    private RectF getFrame() {
        // A negative inset grows the rectangle, so the frame sits margin pixels outside the
        // content on every side.
        RectF frame = new RectF(getContentRect());
        frame.inset(-margin, -margin);
        return frame;
    }

    public boolean isOnEditButton(int x, int y) {
        RectF frame = getFrame();
        // A disc of buttonRadius on the frame's top left corner, where onDraw paints the edit
        // button.
        return Math.hypot(x - frame.left, y - frame.top) <= buttonRadius;
    }

    public boolean isOnResizeHandle(int x, int y) {
        RectF frame = getFrame();
        // The same disc test on the bottom right corner, where the resize handle is drawn.
        return Math.hypot(x - frame.right, y - frame.bottom) <= buttonRadius;
    }

    /** On the band around the frame line, outside the two buttons. */
    public boolean isOnBorder(int x, int y) {
        // The band is the frame grown and shrunk by borderWidth, so it is 2 * borderWidth wide
        // across the frame line; the buttons win at the corners.
        RectF outer = getFrame();
        outer.inset(-borderWidth, -borderWidth);
        RectF inner = getFrame();
        inner.inset(borderWidth, borderWidth);
        return outer.contains(x, y) && !inner.contains(x, y) && !isOnEditButton(x, y) && !isOnResizeHandle(x, y);
    }

    /** Inside the frame but outside the content, the border and the two buttons. */
    public boolean isOnBody(int x, int y) {
        // With margin 8 dp and the border band reaching 4 dp inside the frame, the body is the 4
        // dp ring between the band's inner edge and the content.
        return getFrame().contains(x, y) && !getContentRect().contains(x, y) && !isOnBorder(x, y) && !isOnEditButton(x, y) && !isOnResizeHandle(x, y);
    }

    @Override
    public void setFocusable(boolean focusable) {
        // Focus is what shows the frame and allows dragging, so a change must redraw.
        super.setFocusable(focusable);
        invalidate();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning false lets the touch reach views below, so an unfocused or empty sticker is
        // transparent to input.
        if (!isFocusable() || bitmap == null) {
            return false;
        }
        int x = (int) event.getX();
        int y = (int) event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // The down area is the frame grown by borderWidth, so the outer half of the border
                // band also starts a move.
                RectF frame = getFrame();
                frame.inset(-borderWidth, -borderWidth);
                // The handle is tested first because its disc overlaps the frame's corner.
                if (isOnResizeHandle(x, y)) {
                    dragMode = RESIZE;
                    startScale = scale;
                    startDistance = (float) Math.hypot(x - centerX, y - centerY);
                } else if (frame.contains(x, y) || isOnEditButton(x, y)) {
                    dragMode = MOVE;
                } else {
                    // A view that returns false on the down gets no later events of that gesture,
                    // so a tap outside passes to the views below.
                    return false;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                // Example: a down 100 px from the centre at scale 1, then a move to 150 px away,
                // gives scale 1.5; the startDistance check avoids dividing by zero.
                if (dragMode == RESIZE && startDistance > 0) {
                    scale = startScale * (float) Math.hypot(x - centerX, y - centerY) / startDistance;
                } else if (dragMode == MOVE) {
                    // Raw float coordinates are used so slow drags don't lose fractions to the int
                    // casts above.
                    centerX += event.getX() - lastX;
                    centerY += event.getY() - lastY;
                }
                invalidate();
                break;
            // Up, cancel and any other action end the drag, and the event is still consumed.
            default:
                dragMode = NONE;
        }
        // Stored after the down as well, so the first move measures from the down position.
        lastX = event.getX();
        lastY = event.getY();
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (bitmap == null) {
            return;
        }
        // The whole bitmap is stretched into the scaled rectangle; bitmapPaint carries any tint
        // from applyColor.
        canvas.drawBitmap(bitmap, null, getContentRect(), bitmapPaint);
        if (isFocusable()) {
            RectF frame = getFrame();
            canvas.drawRect(frame, framePaint);
            // The circles sit on the frame corners, the same centres the hit tests use.
            canvas.drawCircle(frame.left, frame.top, buttonRadius, editPaint);
            canvas.drawCircle(frame.right, frame.bottom, buttonRadius, handlePaint);
        }
    }

    public boolean isColorTarget() {
        return colorTarget;
    }

    /** Tints the bitmap with the colour. */
    public void applyColor(int color) {
        // SRC_IN keeps the bitmap's alpha and replaces its colour, filling the sticker's shape
        // with one flat colour; the filter stays until replaced.
        bitmapPaint.setColorFilter(new PorterDuffColorFilter(color, PorterDuff.Mode.SRC_IN));
        invalidate();
    }

    /** Marks the sticker that the text panel is editing. */
    public void setEdit(boolean edit) {
        this.edit = edit;
    }

    public boolean isActive() {
        return edit;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getColor() {
        return color;
    }

    public void setColor(String color) {
        this.color = color;
    }

    public String getFont() {
        return font;
    }

    public void setFont(String font) {
        this.font = font;
    }

    /** 1 centre, 2 left, 3 right. */
    public int getAlign() {
        return align;
    }

    public void setAlign(int align) {
        this.align = align;
    }

    /** 1 with the white shadow, 0 without. */
    public int getCircle() {
        return circle;
    }

    public void setCircle(int circle) {
        this.circle = circle;
    }
}
