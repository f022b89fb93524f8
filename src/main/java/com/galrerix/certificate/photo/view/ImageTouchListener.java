/*
 * Lets the user drag, pinch-zoom and twist-rotate a picture inside an ImageView, and offers three
 * preset placements: fit and centre, fit with an extra zoom, and fill. All of them write one
 * shared working matrix and push it to the view. A gesture snapshots the view's current image
 * matrix when it starts, and each move rebuilds the working matrix from that snapshot. The result
 * is always relative to where the gesture began rather than piling up step by step. The presets
 * reset the working matrix, so the next gesture starts from the preset's placement.
 */
package com.galrerix.certificate.photo.view;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.drawable.BitmapDrawable;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

@SuppressLint("ClickableViewAccessibility")
public class ImageTouchListener implements View.OnTouchListener {

    /**
     * Gesture state: 0 means idle, so moves are ignored until a new first finger comes down.
     */
    private final static String TAG = ImageTouchListener.class.getSimpleName();
    private static final int DRAG = 1; //移动
    private static final int ZOOM = 2; //缩放
    private final PointF startPoint = new PointF();
    private final ImageView imageView;
    /**
     * Working matrix, rebuilt on each move or preset and set on the view after every touch event.
     */
    private final Matrix matrix = new Matrix();
    /**
     * Snapshot of the view's image matrix at gesture start; moves apply their deltas on top of it.
     */
    private final Matrix currentMatrix = new Matrix();
    private int mode = 0;//移动或缩放状态
    private float startDis;//开始距离
    private PointF midPoint; //中间点
    private double startAngle;//开始角度

    /**
     * Registering here means only constructing the listener is needed; MATRIX scale type makes the
     * view draw with the matrix set through setImageMatrix.
     */
    public ImageTouchListener(ImageView imageView) {
        this.imageView = imageView;
        imageView.setOnTouchListener(this);
        imageView.setScaleType(ImageView.ScaleType.MATRIX);
    }

    //取旋转角度
    private double angle(MotionEvent event) {
        // Vector from pointer 1 to pointer 0; atan2 gives degrees in -180..180, and the event must
        // hold at least two pointers.
        double delta_x = event.getX(0) - event.getX(1);
        double delta_y = event.getY(0) - event.getY(1);
        double radians = Math.atan2(delta_y, delta_x);
        return (float) Math.toDegrees(radians);
    }

    //计算两点间距离
    private float distance(MotionEvent event) {
        float x = event.getX(1) - event.getX(0);
        float y = event.getY(1) - event.getY(0);
        return (float) Math.sqrt(x * x + y * y);
    }

    //计算两点之间中心点
    private PointF mid(MotionEvent event) {
        float midX = (event.getX(1) + event.getX(0)) / 2;
        float midY = (event.getY(1) + event.getY(0)) / 2;
        return new PointF(midX, midY);
    }

    /**
     * Fits a bitmap that is larger than the view in either side, choosing the side that limits it.
     * For a 2000x1000 bitmap in a 1000x1000 view, the image ratio 2 exceeds 1, so scale is 0.5,
     * size 1000x500, dx 0, dy 250. Smaller bitmaps keep scale 1 and are only centred: 400x300 in
     * 1000x800 gives dx 300, dy 250. It needs a laid-out view: at 0x0 the scale works out to 0.
     */
    public void inParentCentre() {
        try {
            // A drawable that is not a BitmapDrawable throws here, before the reset, so the matrix
            // and view stay unchanged.
            Bitmap bitmap = ((BitmapDrawable) imageView.getDrawable()).getBitmap();
            float dx = 0, dy = 0;
            float scale = 1;
            matrix.reset();
            Log.d(TAG, "View Size: " + imageView.getWidth() + "x" + imageView.getHeight());
            Log.d(TAG, "Image Size: " + bitmap.getWidth() + "x" + bitmap.getHeight());
            if (bitmap.getWidth() > imageView.getWidth() || bitmap.getHeight() > imageView.getHeight()) {
                if (bitmap.getWidth() * 1.0f / bitmap.getHeight() > imageView.getWidth() * 1.0f / imageView.getHeight()) {
                    scale = imageView.getWidth() * 1.0f / bitmap.getWidth();
                } else {
                    scale = imageView.getHeight() * 1.0f / bitmap.getHeight();
                }
                Log.d(TAG, "Scale: scale=" + scale);
                matrix.postScale(scale, scale);
                dx = (imageView.getWidth() - bitmap.getWidth() * scale) / 2;
                dy = (imageView.getHeight() - bitmap.getHeight() * scale) / 2;
                Log.d(TAG, "Translate: dx=" + dx + ", dy=" + dy);
                matrix.postTranslate(dx, dy);
            } else {
                dx = (imageView.getWidth() - bitmap.getWidth()) / 2f;
                dy = (imageView.getHeight() - bitmap.getHeight()) / 2f;
                Log.d(TAG, "Translate: dx=" + dx + ", dy=" + dy);
                matrix.postTranslate(dx, dy);
            }
            imageView.setImageMatrix(matrix);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        int action = event.getAction();
        switch (action & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN: //单点触摸
                mode = DRAG;
                //记得要从View中取
                currentMatrix.set(imageView.getImageMatrix());
                startPoint.set(event.getX(), event.getY());
                break;
            case MotionEvent.ACTION_POINTER_DOWN: //双点触摸
                startDis = distance(event);//取两点间距离
                startAngle = angle(event);//取旋转角度
                //两点距离不能小于10
                if (startDis > 10f) {
                    mode = ZOOM;
                    // The pivot stays fixed at the gesture's starting midpoint even if the fingers
                    // slide.
                    midPoint = mid(event);
                    //记得要从View中获取
                    currentMatrix.set(imageView.getImageMatrix());
                }
                break;
            case MotionEvent.ACTION_POINTER_UP: //有手指离开屏幕,但屏幕还有触点
                // Lifting one of two fingers stops the gesture; the remaining finger does not
                // resume dragging until a new ACTION_DOWN.
                mode = 0;
                break;
            case MotionEvent.ACTION_MOVE:
                if (mode == DRAG) {
                    //单点触摸按照移动区理解
                    float dx = event.getX() - startPoint.x;
                    float dy = event.getY() - startPoint.y;
                    matrix.set(currentMatrix);
                    matrix.postTranslate(dx, dy);
                } else if (mode == ZOOM) {
                    float endDis = distance(event);// 结束距离
                    // Truncated to whole degrees.
                    int degree = (int) (angle(event) - startAngle);// 结束角度
                    if (endDis > 10f) { // 两个手指并拢在一起的时候像素大于10
                        // Ratio to the starting spread: fingers moving from 200 px to 300 px apart
                        // give 1.5, about the starting midpoint.
                        float scale = endDis / startDis;// 得到缩放倍数
                        matrix.set(currentMatrix);
                        matrix.postScale(scale, scale, midPoint.x, midPoint.y);

                        // Until the twist passes 5 degrees nothing rotates; past it, the whole
                        // angle is applied, so 6 degrees rotates by 6, not 1.
                        if (Math.abs(degree) > 5){//超过5度才能旋转
                            matrix.postRotate(degree, midPoint.x, midPoint.y);//旋转
                        }
                    }
                }
                break;
        }
        // Runs for every event, including ACTION_DOWN, so the view shows whatever the working
        // matrix holds.
        imageView.setImageMatrix(matrix);
        // Consuming every event keeps the later MOVE and POINTER events of the gesture coming to
        // this listener.
        return true;
    }

    /**
     * Scales so the bitmap's short side equals the view's long side, so the image covers the view
     * in both directions and is centred with the excess cropped. An 800x600 bitmap in a 1080x1920
     * view gets scale 1920/600 = 3.2, size 2560x1920, dx -740, dy 0.
     */
    public void tile() {
        try {
            Bitmap bitmap = ((BitmapDrawable) imageView.getDrawable()).getBitmap();
            float dx = 0, dy = 0, scale = 1;
            matrix.reset();
            Log.d(TAG, "View Size: " + imageView.getWidth() + "x" + imageView.getHeight());
            Log.d(TAG, "Image Size: " + bitmap.getWidth() + "x" + bitmap.getHeight());
            int bitmapShortSide = Math.min(bitmap.getWidth(), bitmap.getHeight());
            int viewLongSide = Math.max(imageView.getWidth(), imageView.getHeight());
            scale = viewLongSide*1.0f / bitmapShortSide;
            matrix.postScale(scale, scale);
            dx = (imageView.getWidth() - bitmap.getWidth() * scale) / 2;
            dy = (imageView.getHeight() - bitmap.getHeight() * scale) / 2;
            matrix.postTranslate(dx, dy);
            imageView.setImageMatrix(matrix);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same fit as the no-argument version, then multiplies by zoom and recentres the result. A fit
     * scale of 0.5 with zoom 0.8 gives 0.4; a bitmap that already fits uses zoom alone.
     */
    public void inParentCentre(float zoom) {
        try {
            Bitmap bitmap = ((BitmapDrawable) imageView.getDrawable()).getBitmap();
            float dx = 0, dy = 0, scale = 1;
            matrix.reset();
            Log.d(TAG, "View Size: " + imageView.getWidth() + "x" + imageView.getHeight());
            Log.d(TAG, "Image Size: " + bitmap.getWidth() + "x" + bitmap.getHeight());
            if (bitmap.getWidth() > imageView.getWidth() || bitmap.getHeight() > imageView.getHeight()) {
                if (bitmap.getWidth() * 1.0f / bitmap.getHeight() > imageView.getWidth() * 1.0f / imageView.getHeight()) {
                    scale = imageView.getWidth() * 1.0f / bitmap.getWidth();
                } else {
                    scale = imageView.getHeight() * 1.0f / bitmap.getHeight();
                }
                Log.d(TAG, "Scale: scale=" + scale);
            }
            scale *= zoom;
            matrix.postScale(scale, scale);
            dx = (imageView.getWidth() - bitmap.getWidth() * scale) / 2;
            dy = (imageView.getHeight() - bitmap.getHeight() * scale) / 2;
            Log.d(TAG, "Translate: dx=" + dx + ", dy=" + dy);
            matrix.postTranslate(dx, dy);
            imageView.setImageMatrix(matrix);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
