/*
 * Keeps an ordered list of stickers, each a drawable with its own matrix that maps its intrinsic
 * bounds into the view. Drawing runs first to last, so later stickers sit on top, and hit-testing
 * runs last to first, so the topmost wins. ACTION_DOWN picks currentSticker, and later events edit
 * only its matrix: moves translate it by the pointer delta, and a second finger snapshots the
 * matrix and rescales from that snapshot. createBitmap renders the same list without the selection
 * frame.
 */
package com.galrerix.certificate.photo.view.stickers;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * Draws drawable stickers over the photo. One finger drags the touched sticker, two fingers scale
 * it about their midpoint. Touches that hit no sticker go to the listener set with
 * setMyOnTouchListener. A locked view handles no touches and draws no selection frame.
 */
public class StickerView extends View {

    public interface MyOnTouchListener {
        void onTouch(MotionEvent event);
    }

    /**
     * The matrix maps drawable coordinates, 0 up to the intrinsic size, to view coordinates.
     */
    public static class Sticker {
        Drawable drawable;
        final Matrix matrix = new Matrix();

        Sticker(Drawable drawable) {
            this.drawable = drawable;
        }

        RectF mappedBounds() {
            // The axis-aligned box of the transformed sticker, used for the selection frame.
            RectF rect = new RectF(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
            matrix.mapRect(rect);
            return rect;
        }

        boolean contains(float x, float y) {
            // Maps the touch back into drawable space, so the test matches the sticker exactly at
            // any scale or offset. If the matrix can't be inverted, inverse stays identity and the
            // raw point is tested.
            Matrix inverse = new Matrix();
            matrix.invert(inverse);
            float[] p = {x, y};
            inverse.mapPoints(p);
            return p[0] >= 0 && p[1] >= 0 && p[0] <= drawable.getIntrinsicWidth() && p[1] <= drawable.getIntrinsicHeight();
        }

        void draw(Canvas canvas) {
            // save and restore stop one sticker's matrix from affecting the next sticker or the
            // frame.
            canvas.save();
            canvas.concat(matrix);
            // Bounds are set on every draw because updateStickerByIndex can swap the drawable; the
            // matrix does all the placement.
            drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
            drawable.draw(canvas);
            canvas.restore();
        }
    }

    private final List<Sticker> stickers = new ArrayList<>();
    private final Paint framePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * A snapshot of the sticker's matrix taken when the second finger goes down. Each pinch move
     * rescales from this snapshot, so scale factors don't compound.
     */
    private final Matrix startMatrix = new Matrix();
    private Sticker currentSticker;
    private MyOnTouchListener myOnTouchListener;
    private boolean locked;
    /**
     * lastX and lastY are the previous pointer position, used for drag deltas. startDistance is
     * the finger gap at pinch start, set to 0 when a finger lifts, which stops scaling. midX and
     * midY are the fixed pinch centre.
     */
    private float lastX, lastY, startDistance, midX, midY;

    public StickerView(Context context) {
        this(context, null);
    }

    public StickerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public StickerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        framePaint.setStyle(Paint.Style.STROKE);
        framePaint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
        framePaint.setColor(Color.WHITE);
    }

    /** Adds a sticker fitted to the view's width and standing on its bottom edge. */
    public void addSticker(Drawable drawable) {
        if (drawable == null) return;
        Sticker sticker = new Sticker(drawable);
        // At least 1, so a drawable with no intrinsic size (-1) or a size of 0 can't divide by
        // zero.
        int dw = Math.max(1, drawable.getIntrinsicWidth());
        int dh = Math.max(1, drawable.getIntrinsicHeight());
        // Before layout the view size is 0, so the sticker keeps an identity matrix and draws at
        // its intrinsic size in the top-left corner.
        if (getWidth() > 0 && getHeight() > 0) {
            // Example: a 1080x1920 view and a 540x600 drawable give min(2.0, 3.2) = 2, so the
            // sticker is 1080x1200, placed at x 0 and y 720, flush with the bottom.
            float scale = Math.min((float) getWidth() / dw, (float) getHeight() / dh);
            sticker.matrix.postScale(scale, scale);
            sticker.matrix.postTranslate((getWidth() - dw * scale) / 2f, getHeight() - dh * scale);
        }
        stickers.add(sticker);
        invalidate();
    }

    /** Swaps the drawable of the sticker at index, keeping its position and scale. */
    public void updateStickerByIndex(int index, Drawable drawable) {
        if (drawable == null || index < 0 || index >= stickers.size()) return;
        // The old matrix stays, so a drawable with a different intrinsic size shows at a different
        // on-screen size.
        stickers.get(index).drawable = drawable;
        invalidate();
    }

    public void removeAllStickers() {
        stickers.clear();
        // The selection is cleared too, so neither the frame nor touch edits refer to a removed
        // sticker.
        currentSticker = null;
        invalidate();
    }

    public boolean isNoneSticker() {
        return stickers.isEmpty();
    }

    public Sticker getCurrentSticker() {
        return currentSticker;
    }

    public boolean isLocked() {
        return locked;
    }

    public void setLocked(boolean locked) {
        this.locked = locked;
        invalidate();
    }

    public void setMyOnTouchListener(MyOnTouchListener listener) {
        this.myOnTouchListener = listener;
    }

    /** The stickers alone on a transparent bitmap the size of the view. */
    public Bitmap createBitmap() {
        // Size is clamped to 1 because Bitmap.createBitmap rejects a zero width or height, which
        // the view has before layout.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, getWidth()), Math.max(1, getHeight()), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        for (Sticker sticker : stickers) {
            sticker.draw(canvas);
        }
        return bitmap;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        for (Sticker sticker : stickers) {
            sticker.draw(canvas);
        }
        if (!locked && currentSticker != null) {
            canvas.drawRect(currentSticker.mappedBounds(), framePaint);
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning false while locked lets touches reach views beneath, and the touch listener
        // gets nothing.
        if (locked) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Each new gesture starts with no selection. If nothing is hit, currentSticker
                // stays null and the whole gesture goes to the listener.
                currentSticker = null;
                // Checks the topmost sticker first, since later stickers draw over earlier ones.
                for (int i = stickers.size() - 1; i >= 0; i--) {
                    if (stickers.get(i).contains(event.getX(), event.getY())) {
                        currentSticker = stickers.get(i);
                        break;
                    }
                }
                lastX = event.getX();
                lastY = event.getY();
                invalidate();
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                // Only the second finger on a selected sticker starts a pinch; a third finger
                // leaves the snapshot unchanged.
                if (currentSticker != null && event.getPointerCount() == 2) {
                    startDistance = distance(event);
                    midX = (event.getX(0) + event.getX(1)) / 2f;
                    midY = (event.getY(0) + event.getY(1)) / 2f;
                    startMatrix.set(currentSticker.matrix);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (currentSticker == null) break;
                // With two or more fingers, the sticker only scales and never drags. Scale is
                // relative to the snapshot: fingers 200 px apart at the start and 300 px now scale
                // it by 1.5 about the starting midpoint.
                if (event.getPointerCount() >= 2) {
                    if (startDistance > 0) {
                        float scale = distance(event) / startDistance;
                        currentSticker.matrix.set(startMatrix);
                        currentSticker.matrix.postScale(scale, scale, midX, midY);
                    }
                } else {
                    currentSticker.matrix.postTranslate(event.getX() - lastX, event.getY() - lastY);
                }
                // Updated in both branches, so dragging resumes from the current point and not
                // from where the pinch began.
                lastX = event.getX();
                lastY = event.getY();
                invalidate();
                break;
            case MotionEvent.ACTION_POINTER_UP:
                // Ends the pinch. If two or more fingers remain, further moves neither scale nor
                // drag.
                startDistance = 0;
                // Continue dragging with the finger that stays down.
                int remaining = event.getActionIndex() == 0 ? 1 : 0;
                lastX = event.getX(remaining);
                lastY = event.getY(remaining);
                break;
            default:
                break;
        }
        // With no sticker selected, the listener gets every event of the gesture, moves included.
        // A gesture that selected a sticker is never passed on.
        if (currentSticker == null && myOnTouchListener != null) {
            myOnTouchListener.onTouch(event);
        }
        // Always true, so the view keeps receiving the rest of the gesture.
        return true;
    }

    /**
     * Measures the gap between the first two pointers only.
     */
    private static float distance(MotionEvent event) {
        float x = event.getX(1) - event.getX(0);
        float y = event.getY(1) - event.getY(0);
        return (float) Math.sqrt(x * x + y * y);
    }
}
