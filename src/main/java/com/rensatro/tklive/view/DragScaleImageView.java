/*
 * An image view that the user moves by dragging its middle, resizes by dragging an edge or corner,
 * or scales with two fingers, always inside its parent. On ACTION_DOWN the view copies its current
 * bounds into left/top/right/bottom and picks a touch region. Each ACTION_MOVE sends the
 * raw-screen delta to the helper for that region. The helper edits those four fields, clamping
 * against the parent size, the min/max sizes and the height/width ratio. handleDrag then notifies
 * the listener and calls layout with the same values, which the overridden layout accepts while it
 * rejects any other bounds.
 */
package com.rensatro.tklive.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewGroup;

import androidx.annotation.FloatRange;
import androidx.appcompat.widget.AppCompatImageView;

public class DragScaleImageView extends AppCompatImageView {

    /**
     * 触摸区域。
     */
    private static final class Region {
        /**
         * Only distinctness matters here; NONE is set after a second finger lifts, so later moves
         * match no case in handleDrag and leave the rectangle unchanged.
         */
        static final int NONE = 0;
        static final int TOP_LEFT = 17;
        static final int TOP_RIGHT = 18;
        static final int BOTTOM_LEFT = 19;
        static final int BOTTOM_RIGHT = 20;
        static final int TOP = 21;
        static final int LEFT = 22;
        static final int BOTTOM = 23;
        static final int RIGHT = 24;
        static final int INSIDE = 25;
        // 双指缩放
        static final int PINCH = 33;
    }

    /**
     * Rectangle being edited, in parent coordinates; all four at zero means "not recorded yet",
     * which makes layout fall back to normal behaviour.
     */
    private int left;
    private int top;
    private int right;
    private int bottom;

    /**
     * Raw screen position of the previous processed event, reset after every move so each delta is
     * incremental; screen coordinates are used because local coordinates shift as the view itself
     * moves.
     */
    private float downRawX;
    private float downRawY;
    /**
     * Current gesture mode, may switch to PINCH or NONE mid-gesture, while startRegion keeps the
     * region chosen at ACTION_DOWN for picking the end callback.
     */
    private int touchRegion;
    private int parentWidth;
    private int parentHeight;

    /**
     * Fractions of the parent size; 0 means unset, and onMeasure turns a fully set pair into pixel
     * limits.
     */
    private float maxWidthRatio;
    private float maxHeightRatio;
    private float minWidthRatio;
    private float minHeightRatio;

    /**
     * Pixel limits; onMeasure replaces a zero max pair with the parent size and a zero min pair
     * with 210 x 210.
     */
    private int maxWidth;
    private int maxHeight;
    private int minWidth;
    private int minHeight;

    /**
     * Starts at 1 so the division in the pinch case is defined; ACTION_POINTER_DOWN overwrites it
     * with the real finger distance.
     */
    private float lastPinchDistance = 1f;
    /**
     * Height divided by width, so every helper derives deltaY = deltaX * aspectRatio and deltaX =
     * deltaY / aspectRatio.
     */
    private float aspectRatio;

    /**
     * Time of ACTION_DOWN; ACTION_UP within 100 ms of it counts as a click.
     */
    private long lastTouchTime;

    private int startRegion;

    private DragScaleListener listener;

    public DragScaleImageView(Context context) {
        this(context, null);
    }

    public DragScaleImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DragScaleImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * 多点触摸时，计算手指间距。
     */
    private float pointerDistance(MotionEvent event) {
        // Reads pointer indexes 0 and 1, so the event must carry at least two pointers; view-local
        // coordinates are fine because only their difference is used.
        float distanceX = event.getX(0) - event.getX(1);
        float distanceY = event.getY(0) - event.getY(1);

        return (float) Math.sqrt(distanceX * distanceX + distanceY * distanceY);
    }

    /**
     * 调整View的宽或高，使其符合原始长宽比。
     */
    private void adjustToAspect() {
        // rectAspect is height/width like aspectRatio; if the rectangle is too tall the surplus
        // height is trimmed half from top and half from bottom, otherwise surplus width is trimmed
        // from both sides, keeping the centre. Example: 200 wide, 300 high, aspectRatio 1 gives
        // rectAspect 1.5, deltaHeight 100, top moves down 50 and bottom up 50.
        float rectAspect = (float) (bottom - top) / (right - left);

        if (rectAspect - aspectRatio > 0) {
            float deltaHeight = (bottom - top) - (right - left) * aspectRatio;

            float delta1 = deltaHeight / 2F;
            float delta2 = deltaHeight - delta1;

            top += delta1 + 0.5f;
            bottom -= delta2 + 0.5f;
        } else if (rectAspect - aspectRatio < 0) {
            float deltaWidth = (right - left) - (bottom - top) / aspectRatio;

            float delta1 = deltaWidth / 2F;
            float delta2 = deltaWidth - delta1;

            left += delta1 + 0.5f;
            right -= delta2 + 0.5f;
        }

        // Fields were changed first, so this call matches the stored rectangle and passes the
        // check in the overridden layout.
        layout(left, top, right, bottom);
    }

    /**
     * 根据触摸点，查找touch region区域。
     */
    private int hitRegion(float x, float y) {
        // Band width in pixels along each side. Corners are tested before edges, so a point inside
        // two bands is a corner. Example: 300 x 300 view, touch at (10, 290) is BOTTOM_LEFT. If
        // the view is narrower than twice the band, LEFT wins over RIGHT because it is tested
        // first.
        int threshold = 70;

        if (x < threshold && y < threshold) {
            return Region.TOP_LEFT;
        }

        if (y < threshold && (right - left) - x < threshold) {
            return Region.TOP_RIGHT;
        }

        if (x < threshold && (bottom - top) - y < threshold) {
            return Region.BOTTOM_LEFT;
        }

        if ((right - left) - x < threshold && (bottom - top) - y < threshold) {
            return Region.BOTTOM_RIGHT;
        }

        if (x < threshold) {
            return Region.LEFT;
        }

        if (y < threshold) {
            return Region.TOP;
        }

        if ((right - left) - x < threshold) {
            return Region.RIGHT;
        }

        if ((bottom - top) - y < threshold) {
            return Region.BOTTOM;
        }

        return Region.INSIDE;
    }

    /**
     * 处理拖拽事件。
     */
    private void handleDrag(MotionEvent event) {
        // Deltas since the previous event, not since the first touch, because downRaw is reset at
        // the end of this method.
        float deltaX = event.getRawX() - downRawX;
        float deltaY = event.getRawY() - downRawY;

        float distance = 0;
        switch (touchRegion) {
            case Region.TOP_LEFT:
                resizeTopLeft(deltaX, deltaY);
                break;

            case Region.TOP_RIGHT:
                resizeTopRight(deltaX, deltaY);
                break;

            case Region.BOTTOM_LEFT:
                resizeBottomLeft(deltaX, deltaY);
                break;

            case Region.BOTTOM_RIGHT:
                resizeBottomRight(deltaX, deltaY);
                break;

            case Region.TOP:
                resizeTop(deltaY);
                break;

            case Region.LEFT:
                resizeLeft(deltaX);
                break;

            case Region.BOTTOM:
                resizeBottom(deltaY);
                break;

            case Region.RIGHT:
                resizeRight(deltaX);
                break;

            // 多指触摸，ratio > 1时放大；ratio < 1时缩小
            case Region.PINCH:
                // ratio > 1 grows the view. Example: fingers go from 100 to 110 px apart on a 200
                // x 100 view, giving ratio 1.1 and deltas 20 and 10 for zoomAbout.
                distance = pointerDistance(event);
                float ratio = distance / lastPinchDistance;
                lastPinchDistance = distance;

                zoomAbout((right - left) * ratio - (right - left), (bottom - top) * ratio - (bottom - top));

                break;

            case Region.INSIDE:
                translate((int) deltaX, (int) deltaY);
                break;
        }

        // Every region except INSIDE, including PINCH and NONE, is reported as a resize; the
        // listener gets the new fields before layout applies them.
        if (touchRegion != Region.INSIDE) {
            if (listener != null) {
                listener.onResized(this, left, top, right, bottom);
            }
        } else {
            if (listener != null) {
                listener.onMoved(this, left, top, right, bottom);
            }
        }

        // Applies the edited rectangle; must come after the helper so layout sees matching values.
        layout(left, top, right, bottom);

        // Makes the next move measure from this event.
        downRawX = event.getRawX();
        downRawY = event.getRawY();
    }

    /**
     * 处理左上角拖拽事件。
     */
    private void resizeTopLeft(float deltaX, float deltaY) {
        // dx大于dy，就按照dx计算dy，否则按dy计算dx
        if (Math.abs(deltaX) >= Math.abs(deltaY)) {
            // 边界控制
            if (left + deltaX < 0) {
                // The axis with the larger movement drives; it is clamped to the parent's left
                // edge, then max width, then min width, and a later clamp overrides an earlier
                // one. The other delta is derived through aspectRatio with the same sign, because
                // top and left move together, and then clamped and fed back. Example: aspectRatio
                // 0.5, left 100, deltaX -150 becomes -100 and deltaY -50. Right and bottom stay
                // fixed, so only the top and left parent edges are checked.
                deltaX = 0 - left;
            }

            if (right - (left + deltaX) > maxWidth) {
                deltaX = right - left - maxWidth;
            }

            if (right - (left + deltaX) < minWidth) {
                deltaX = right - left - minWidth;
            }

            deltaY = deltaX * aspectRatio;

            if (top + deltaY < 0) {
                deltaY = 0 - top;
                deltaX = deltaY / aspectRatio;
            }

            if (bottom - (top + deltaY) > maxHeight) {
                deltaY = bottom - top - maxHeight;
                deltaX = deltaY / aspectRatio;
            }

            if (bottom - (top + deltaY) < minHeight) {
                deltaY = bottom - top - minHeight;
                deltaX = deltaY / aspectRatio;
            }
        } else {
            if (top + deltaY < 0) {
                deltaY = 0 - top;
            }

            if (bottom - (top + deltaY) > maxHeight) {
                deltaY = bottom - top - maxHeight;
            }

            if (bottom - (top + deltaY) < minHeight) {
                deltaY = bottom - top - minHeight;
            }

            deltaX = deltaY / aspectRatio;

            if (left + deltaX < 0) {
                deltaX = 0 - left;
                deltaY = deltaX * aspectRatio;
            }

            if (right - (left + deltaX) > maxWidth) {
                deltaX = right - left - maxWidth;
                deltaY = deltaX * aspectRatio;
            }

            if (right - (left + deltaX) < minWidth) {
                deltaX = right - left - minWidth;
                deltaY = deltaX * aspectRatio;
            }
        }

        // NOTE: 位移多为小数，加0.5后再取整为像素值
        left += (deltaX + 0.5f);
        top += (deltaY + 0.5f);
    }

    /**
     * 左下角拖拽。
     */
    private void resizeBottomLeft(float deltaX, float deltaY) {
        // 边界控制
        if (Math.abs(deltaX) >= Math.abs(deltaY)) {
            // Left edge moves while bottom moves with it, so signs are opposite: dragging left
            // (deltaX < 0) widens the view and pushes bottom down, hence deltaY = -deltaX *
            // aspectRatio. Parent bounds checked are the left edge and parentHeight.
            if (left + deltaX < 0) {
                deltaX = 0 - left;
            }

            if (right - (left + deltaX) > maxWidth) {
                deltaX = right - left - maxWidth;
            }

            if (right - (left + deltaX) < minWidth) {
                deltaX = right - left - minWidth;
            }

            deltaY = -deltaX * aspectRatio;

            // Re-deriving deltaX after clamping deltaY keeps the pair on the aspect line.
            if (bottom + deltaY > parentHeight) {
                deltaY = parentHeight - bottom;
                deltaX = -deltaY / aspectRatio;
            }


            if (bottom + deltaY - top > maxHeight) {
                deltaY = maxHeight - (bottom - top);
                deltaX = -deltaY / aspectRatio;
            }

            if (bottom + deltaY - top < minHeight) {
                deltaY = minHeight - (bottom - top);
                deltaX = -deltaY / aspectRatio;
            }
        } else {
            if (bottom + deltaY > parentHeight) {
                deltaY = parentHeight - bottom;
            }

            if (bottom + deltaY - top > maxHeight) {
                deltaY = maxHeight - (bottom - top);
            }

            if (bottom + deltaY - top < minHeight) {
                deltaY = minHeight - (bottom - top);
            }

            deltaX = -deltaY / aspectRatio;

            if (left + deltaX < 0) {
                deltaX = 0 - left;
                deltaY = -deltaX * aspectRatio;
            }

            if (right - (left + deltaX) > maxWidth) {
                deltaX = right - left - maxWidth;
                deltaY = -deltaX * aspectRatio;
            }

            if (right - (left + deltaX) < minWidth) {
                deltaX = right - left - minWidth;
                deltaY = -deltaX * aspectRatio;
            }
        }

        left += (deltaX + 0.5f);
        bottom += (deltaY + 0.5f);
    }

    /**
     * 右上角拖拽。
     */
    private void resizeTopRight(float deltaX, float deltaY) {
        // 边界控制
        if (Math.abs(deltaX) >= Math.abs(deltaY)) {
            // Mirror of the bottom-left case: right and top move together with opposite signs, so
            // widening to the right lifts the top edge; parent bounds checked are parentWidth and
            // the top edge.
            if (right + deltaX > parentWidth) {
                deltaX = parentWidth - right;
            }

            if (right + deltaX - left > maxWidth) {
                deltaX = maxWidth - (right - left);
            }

            if (right + deltaX - left < minWidth) {
                deltaX = minWidth - (right - left);
            }

            deltaY = -deltaX * aspectRatio;

            if (top + deltaY < 0) {
                deltaY = 0 - top;
                deltaX = -deltaY / aspectRatio;
            }

            if (bottom - (top + deltaY) > maxHeight) {
                deltaY = bottom - top - maxHeight;
                deltaX = -deltaY / aspectRatio;
            }

            if (bottom - (top + deltaY) < minHeight) {
                deltaY = bottom - top - minHeight;
                deltaX = -deltaY / aspectRatio;
            }
        } else {
            if (top + deltaY < 0) {
                deltaY = 0 - top;
            }

            if (bottom - (top + deltaY) > maxHeight) {
                deltaY = bottom - top - maxHeight;
            }

            if (bottom - (top + deltaY) < minHeight) {
                deltaY = bottom - top - minHeight;
            }

            deltaX = -deltaY / aspectRatio;

            if (right + deltaX > parentWidth) {
                deltaX = parentWidth - right;
                deltaY = -deltaX * aspectRatio;
            }

            if (right + deltaX - left > maxWidth) {
                deltaX = maxWidth - (right - left);
                deltaY = -deltaX * aspectRatio;
            }

            if (right + deltaX - left < minWidth) {
                deltaX = minWidth - (right - left);
                deltaY = -deltaX * aspectRatio;
            }
        }

        right += (deltaX + 0.5f);
        top += (deltaY + 0.5f);
    }

    /**
     * 按中心对称缩放。
     */
    private void zoomAbout(float deltaX, float deltaY) {
        // Growing: sizes are capped at max first, then each growth is split half to each side
        // around the centre; if one half would cross a parent edge it is cut and the rest goes to
        // the opposite side. Example: left 10, deltaX 40 gives -20/+20, but left would be -10, so
        // left moves -10 and right +30.
        if (deltaX > 0) {
            if (right - left + deltaX > maxWidth) {
                deltaX = maxWidth - (right - left);
                deltaY = deltaX * aspectRatio;
            }

            if (bottom - top + deltaY > maxHeight) {
                deltaY = maxHeight - (bottom - top);
                deltaX = deltaY / aspectRatio;
            }

            float deltaX_1 = -deltaX / 2F;
            float deltaX_2 = deltaX_1 + deltaX;

            if (left + deltaX_1 < 0) {
                deltaX_1 = 0 - left;
                deltaX_2 = deltaX_1 + deltaX;
            }

            if (right + deltaX_2 > parentWidth) {
                deltaX_2 = parentWidth - right;
                // Recomputed from the clamped right share so the total width change stays deltaX.
                deltaX_1 = -deltaX + deltaX_2;
            }

            float deltaY_1 = -deltaY / 2F;
            float deltaY_2 = deltaY_1 + deltaY;

            if (top + deltaY_1 < 0) {
                deltaY_1 = 0 - top;
                deltaY_2 = deltaY_1 + deltaY;
            }

            if (bottom + deltaY_2 > parentHeight) {
                deltaY_2 = parentHeight - bottom;
                deltaY_1 = -deltaY + deltaY_2;
            }

            // Adding a double to an int field casts the sum back to int, rounding like the float
            // cases.
            left += (deltaX_1 + 0.5);
            top += (deltaY_1 + 0.5);
            right += (deltaX_2 + 0.5);
            bottom += (deltaY_2 + 0.5);
        } else {
            // Shrinking only needs the min caps; splitting the loss around the centre keeps the
            // view inside the parent.
            if (right - left + deltaX < minWidth) {
                deltaX = minWidth - (right - left);
                deltaY = deltaX * aspectRatio;
            }

            if (bottom - top + deltaY < minHeight) {
                deltaY = minHeight - (bottom - top);
                deltaX = deltaY / aspectRatio;
            }

            float deltaX_1 = -deltaX / 2F;
            float deltaX_2 = deltaX_1 + deltaX;
            float deltaY_1 = -deltaY / 2F;
            float deltaY_2 = deltaY_1 + deltaY;

            left += (deltaX_1 + 0.5);
            top += (deltaY_1 + 0.5);
            right += (deltaX_2 + 0.5);
            bottom += (deltaY_2 + 0.5);
        }
    }

    /**
     * 右下角拖拽。
     */
    private void resizeBottomRight(float deltaX, float deltaY) {
        // 边界控制
        if (Math.abs(deltaX) >= Math.abs(deltaY)) {
            // Both moving edges grow with positive deltas, so deltaY = deltaX * aspectRatio with
            // the same sign; only parentWidth and parentHeight bound it.
            if (right + deltaX > parentWidth) {
                deltaX = parentWidth - right;
            }

            if (right + deltaX - left > maxWidth) {
                deltaX = maxWidth - (right - left);
            }

            if (right + deltaX - left < minWidth) {
                deltaX = minWidth - (right - left);
            }

            deltaY = deltaX * aspectRatio;

            if (bottom + deltaY > parentHeight) {
                deltaY = parentHeight - bottom;
                deltaX = deltaY / aspectRatio;
            }

            if (bottom + deltaY - top > maxHeight) {
                deltaY = maxHeight - (bottom - top);
                deltaX = deltaY / aspectRatio;
            }

            if (bottom + deltaY - top < minHeight) {
                deltaY = minHeight - (bottom - top);
                deltaX = deltaY / aspectRatio;
            }
        } else {
            if (bottom + deltaY > parentHeight) {
                deltaY = parentHeight - bottom;
            }

            if (bottom + deltaY - top > maxHeight) {
                deltaY = maxHeight - (bottom - top);
            }

            if (bottom + deltaY - top < minHeight) {
                deltaY = minHeight - (bottom - top);
            }

            deltaX = deltaY / aspectRatio;

            if (right + deltaX > parentWidth) {
                deltaX = parentWidth - right;
                deltaY = deltaX * aspectRatio;
            }

            if (right + deltaX - left > maxWidth) {
                deltaX = maxWidth - (right - left);
                deltaY = deltaX * aspectRatio;
            }

            if (right + deltaX - left < minWidth) {
                deltaX = minWidth - (right - left);
                deltaY = deltaX * aspectRatio;
            }
        }

        right += (deltaX + 0.5f);
        bottom += (deltaY + 0.5f);
    }

    /**
     * 顶边拖拽。
     */
    private void resizeTop(float deltaY) {
        // 边界控制
        if (deltaY > 0) {
            // Positive deltaY moves the top down and shrinks the view; the width loss deltaX =
            // deltaY / aspectRatio is split half from each side. Example: deltaY 20, aspectRatio
            // 0.5 gives deltaX 40, so left +20 and right -20.
            if (bottom - top - deltaY < minHeight) {
                deltaY = bottom - top - minHeight;
            }

            float deltaX = deltaY / aspectRatio;

            if (right - left - deltaX < minWidth) {
                deltaX = right - left - minWidth;
                deltaY = deltaX * aspectRatio;
            }

            float deltaX_1 = deltaX / 2F;
            // deltaX_1 - deltaX equals -deltaX / 2, the opposite half for the right edge.
            float deltaX_2 = deltaX_1 - deltaX;

            top += (deltaY + 0.5f);
            left += (deltaX_1 + 0.5f);
            right += (deltaX_2 + 0.5f);
        } else {
            // Growing upward: top is clamped at 0 and by max height, width gain is derived and
            // capped, then split around the centre with the parent-edge shift used by zoomAbout.
            if (top + deltaY < 0) {
                deltaY = 0 - top;
            }

            if (bottom - top - deltaY > maxHeight) {
                deltaY = bottom - top - maxHeight;
            }

            float deltaX = deltaY / aspectRatio;

            if (right - left - deltaX > maxWidth) {
                deltaX = right - left - maxWidth;
                deltaY = deltaX * aspectRatio;
            }

            float deltaX_1 = deltaX / 2F;
            float deltaX_2 = deltaX_1 - deltaX;

            if (left + deltaX_1 < 0) {
                deltaX_1 = 0 - left;
                deltaX_2 = deltaX_1 - deltaX;
            }

            if (right + deltaX_2 > parentWidth) {
                deltaX_2 = parentWidth - right;
                // Keeps deltaX_2 - deltaX_1 equal to -deltaX so the total width change survives
                // the shift.
                deltaX_1 = deltaX + deltaX_2;
            }

            top += (deltaY + 0.5f);
            left += (deltaX_1 + 0.5f);
            right += (deltaX_2 + 0.5f);
        }
    }

    /**
     * 左边拖拽。
     */
    private void resizeLeft(float deltaX) {
        // 边界控制
        if (deltaX > 0) {
            // Positive deltaX moves the left edge right and shrinks; the height loss is split
            // between top and bottom to keep the vertical centre.
            if (right - left - deltaX < minWidth) {
                deltaX = right - left - minWidth;
            }

            float deltaY = deltaX * aspectRatio;

            if (bottom - top - deltaY < minHeight) {
                deltaY = bottom - top - minHeight;
                deltaX = deltaY / aspectRatio;
            }

            float deltaY_1 = deltaY / 2F;
            float deltaY_2 = deltaY_1 - deltaY;

            left += (deltaX + 0.5f);
            top += (deltaY_1 + 0.5f);
            bottom += (deltaY_2 + 0.5f);
        } else {
            // Growing leftward: same clamps on the left edge and max sizes, then the height gain
            // is split, shifted away from whichever of the top or bottom parent edges it would
            // cross.
            if (left + deltaX < 0) {
                deltaX = 0 - left;
            }

            if (right - left - deltaX > maxWidth) {
                deltaX = right - left - maxWidth;
            }

            float deltaY = deltaX * aspectRatio;

            if (bottom - top - deltaY > maxHeight) {
                deltaY = bottom - top - maxHeight;
                deltaX = deltaY / aspectRatio;
            }

            float deltaY_1 = deltaY / 2F;
            float deltaY_2 = deltaY_1 - deltaY;

            if (top + deltaY_1 < 0) {
                deltaY_1 = 0 - top;
                deltaY_2 = deltaY_1 - deltaY;
            }

            if (bottom + deltaY_2 > parentHeight) {
                deltaY_2 = parentHeight - bottom;
                deltaY_1 = deltaY + deltaY_2;
            }

            top += (deltaY_1 + 0.5f);
            left += (deltaX + 0.5f);
            bottom += (deltaY_2 + 0.5f);
        }
    }

    /**
     * 右边拖拽。
     */
    private void resizeRight(float deltaX) {
        // 边界控制
        if (deltaX < 0) {
            // Negative deltaX shrinks from the right; deltaY is negative too, so -deltaY/2 moves
            // top down and deltaY/2 moves bottom up.
            if (right - left + deltaX < minWidth) {
                deltaX = minWidth - (right - left);
            }

            float deltaY = deltaX * aspectRatio;

            if (bottom - top + deltaY < minHeight) {
                deltaY = minHeight - (bottom - top);
                deltaX = deltaY / aspectRatio;
            }

            float deltaY_1 = -deltaY / 2F;
            float deltaY_2 = deltaY_1 + deltaY;

            right += (deltaX + 0.5f);
            top += (deltaY_1 + 0.5f);
            bottom += (deltaY_2 + 0.5f);
        } else {
            // Growing rightward: capped at parentWidth and max width, with the derived height gain
            // split and shifted inside the parent vertically.
            if (right + deltaX > parentWidth) {
                deltaX = parentWidth - right;
            }

            if (right - left + deltaX > maxWidth) {
                deltaX = maxWidth - (right - left);
            }

            float deltaY = deltaX * aspectRatio;

            if (bottom - top + deltaY > maxHeight) {
                deltaY = maxHeight - (bottom - top);
                deltaX = deltaY / aspectRatio;
            }

            float deltaY_1 = -deltaY / 2F;
            float deltaY_2 = deltaY_1 + deltaY;

            if (top + deltaY_1 < 0) {
                deltaY_1 = 0 - top;
                deltaY_2 = deltaY_1 + deltaY;
            }

            if (bottom + deltaY_2 > parentHeight) {
                deltaY_2 = parentHeight - bottom;
                deltaY_1 = -deltaY + deltaY_2;
            }

            right += (deltaX + 0.5f);
            top += (deltaY_1 + 0.5f);
            bottom += (deltaY_2 + 0.5f);
        }
    }

    /**
     * 底边拖拽。
     */
    private void resizeBottom(float deltaY) {
        // 边界控制
        if (deltaY < 0) {
            // Negative deltaY lifts the bottom and shrinks; width loss is split between left and
            // right.
            if (bottom - top + deltaY < minHeight) {
                deltaY = minHeight - (bottom - top);
            }

            float deltaX = deltaY / aspectRatio;

            if (right - left + deltaX < minWidth) {
                deltaX = minWidth - (right - left);
                deltaY = deltaX * aspectRatio;
            }

            float deltaX_1 = -deltaX / 2F;
            float deltaX_2 = deltaX_1 + deltaX;

            bottom += (deltaY + 0.5f);
            left += (deltaX_1 + 0.5f);
            right += (deltaX_2 + 0.5f);
        } else {
            // Growing downward: bottom capped at parentHeight and max height, width gain split and
            // shifted inside the parent horizontally.
            if (bottom + deltaY > parentHeight) {
                deltaY = parentHeight - bottom;
            }

            if (bottom - top + deltaY > maxHeight) {
                deltaY = maxHeight - (bottom - top);
            }

            float deltaX = deltaY / aspectRatio;

            if (right - left + deltaX > maxWidth) {
                deltaX = maxWidth - (right - left);
                deltaY = deltaX * aspectRatio;
            }

            float deltaX_1 = -deltaX / 2F;
            float deltaX_2 = deltaX_1 + deltaX;

            if (left + deltaX_1 < 0) {
                deltaX_1 = 0 - left;
                deltaX_2 = deltaX_1 + deltaX;
            }

            if (right + deltaX_2 > parentWidth) {
                deltaX_2 = parentWidth - right;
                deltaX_1 = -deltaX + deltaX_2;
            }

            bottom += (deltaY + 0.5f);
            left += (deltaX_1 + 0.5f);
            right += (deltaX_2 + 0.5f);
        }
    }

    /**
     * 处理移动事件。
     */
    private void translate(int x, int y) {
        // Moves all four edges, keeping size, then pushes the rectangle back inside the parent.
        // Left is checked before right and top before bottom, so if the rectangle is larger than
        // the parent, the right and bottom edges end on the parent edge.
        left += x;
        right += x;
        top += y;
        bottom += y;

        if (left < 0) {
            right -= left;
            left = 0;
        }

        if (right > parentWidth) {
            left -= (right - parentWidth);
            right = parentWidth;
        }

        if (top < 0) {
            bottom -= top;
            top = 0;
        }

        if (bottom > parentHeight) {
            top -= (bottom - parentHeight);
            bottom = parentHeight;
        }
    }

    @Override
    public void layout(int l, int t, int r, int b) {
        // Once a rectangle is recorded, only layout calls that match it exactly reach super, so a
        // parent relayout with other bounds cannot undo a drag; every internal caller sets the
        // fields first.
        if (left == 0 && top == 0 && right == 0 && bottom == 0) {
            // 尚未记录坐标时，按正常流程布局
            super.layout(l, t, r, b);
        } else if (l != left || t != top || r != right || b != bottom) {
            // 与记录的坐标不一致时，忽略此次layout

            return;
        } else {
            super.layout(l, t, r, b);
        }
    }

    /**
     * 设置最大宽高
     */
    public void setMaxSize(int maxWidth, int maxHeight) {
        // Pixel limits set here are overwritten by the next onMeasure when both max ratios are
        // non-zero.
        this.maxWidth = maxWidth;
        this.maxHeight = maxHeight;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        int w = getMeasuredWidth();
        int h = getMeasuredHeight();
        // Recomputed on every measure from the measured size, so later helpers derive one axis
        // from the other with this ratio.
        aspectRatio = (float) h / w;

        // The cast requires the parent to be a ViewGroup.
        parentWidth = ((ViewGroup) getParent()).getMeasuredWidth();
        parentHeight = ((ViewGroup) getParent()).getMeasuredHeight();

        // Example: parent 1000 x 500 with ratios 0.8, 0.8 gives max 800 x 400.
        if (maxWidthRatio != 0 && maxHeightRatio != 0) {
            maxWidth = Math.round(parentWidth * maxWidthRatio);
            maxHeight = Math.round(parentHeight * maxHeightRatio);
        }

        if (minWidthRatio != 0 && minHeightRatio != 0) {
            minWidth = Math.round(parentWidth * minWidthRatio);
            minHeight = Math.round(parentHeight * minHeightRatio);
        }

        if (maxWidth == 0 || maxHeight == 0) {
            maxWidth = parentWidth;
            maxHeight = parentHeight;
        }

        if (minWidth == 0 || minHeight == 0) {
            minWidth = 210;
            minHeight = 210;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The mask strips the pointer index bits so ACTION_POINTER_DOWN/UP match regardless of
        // which finger changed.
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                // Re-syncs the edited rectangle with the view's real bounds at the start of every
                // gesture.
                left = getLeft();
                top = getTop();
                right = getRight();
                bottom = getBottom();

                downRawX = event.getRawX();
                downRawY = event.getRawY();

                touchRegion = hitRegion(event.getX(), event.getY());
                startRegion = touchRegion;

                if (touchRegion != Region.INSIDE) {
                    if (listener != null) {
                        listener.onResizeStart(this);
                    }
                } else {
                    if (listener != null) {
                        listener.onMoveStart(this);
                    }
                }

                lastTouchTime = System.currentTimeMillis();

                // Returns without calling super so this view receives the rest of the gesture.
                return true;
            case MotionEvent.ACTION_POINTER_DOWN:
                left = getLeft();
                right = getRight();
                top = getTop();
                bottom = getBottom();

                downRawX = event.getRawX();
                downRawY = event.getRawY();

                // A second finger switches the gesture to pinch scaling whatever region the first
                // finger started in.
                touchRegion = Region.PINCH;

                lastPinchDistance = pointerDistance(event);

                break;
            case MotionEvent.ACTION_POINTER_UP:
                // Moves after a finger lifts match no case in handleDrag, so the rectangle stays
                // still until the gesture ends.
                touchRegion = Region.NONE;

                break;
            case MotionEvent.ACTION_UP:
                // Measured from ACTION_DOWN only; how far the finger moved is not checked.
                if (System.currentTimeMillis() - lastTouchTime < 100) {
                    performClick();
                }

                // Snaps any non-move gesture, including a finished pinch (NONE), back to the
                // measured aspect ratio.
                if (touchRegion != Region.INSIDE) {
                    adjustToAspect();
                }

                // Uses startRegion, so a gesture that began as a move still ends with onMoveEnd
                // after a pinch.
                if (startRegion != Region.INSIDE) {
                    if (listener != null) {
                        listener.onResizeEnd(this);
                    }
                } else {
                    if (listener != null) {
                        listener.onMoveEnd(this);
                    }
                }

                break;
            case MotionEvent.ACTION_MOVE:
                // Falls through to default, which does nothing more.
                handleDrag(event);
            default:
                break;
        }

        return super.onTouchEvent(event);
    }

    public void setMaxRatio(@FloatRange(from = 0, fromInclusive = false, to = 1) float maxWidthRatio, @FloatRange(from = 0, fromInclusive = false, to = 1) float maxHeightRatio) {
        this.maxWidthRatio = maxWidthRatio;
        this.maxHeightRatio = maxHeightRatio;

        // A non-zero parentWidth means onMeasure has run, so the limits apply at once; otherwise
        // the next onMeasure applies them. Example: parent 1000 x 600, ratios 0.5, 0.5 give max
        // 500 x 300.
        if (parentWidth != 0) {
            setMaxSize(Math.round(parentWidth * maxWidthRatio), Math.round(parentHeight * maxHeightRatio));
        }
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }

    /**
     * Storing the fields before layout lets the override accept these bounds; passing all zeros
     * clears the record and restores normal layout.
     */
    public void setRect(int left, int top, int right, int bottom) {
        this.left = left;
        this.top = top;
        this.right = right;
        this.bottom = bottom;

        layout(left, top, right, bottom);
    }

    public void setOnDragScaleListener(DragScaleListener listener) {
        this.listener = listener;
    }

    /**
     * Called in order: a start callback on ACTION_DOWN, onResized or onMoved on each ACTION_MOVE,
     * and an end callback on ACTION_UP.
     */
    public interface DragScaleListener {
        void onResizeStart(DragScaleImageView view);

        void onResized(DragScaleImageView view, int left, int top, int right, int bottom);

        void onResizeEnd(DragScaleImageView view);

        void onMoveStart(DragScaleImageView view);

        void onMoved(DragScaleImageView view, int left, int top, int right, int bottom);

        void onMoveEnd(DragScaleImageView view);
    }

    /**
     * Empty bodies for four callbacks; onResizeEnd and onMoveEnd are left abstract, so subclasses
     * must implement them.
     */
    public static abstract class DragScaleListenerAdapter implements DragScaleListener {
        @Override
        public void onResizeStart(DragScaleImageView view) {
            // Empty
        }

        @Override
        public void onResized(DragScaleImageView view, int left, int top, int right, int bottom) {
            // Empty
        }

        @Override
        public void onMoveStart(DragScaleImageView view) {
            // Empty
        }

        @Override
        public void onMoved(DragScaleImageView view, int left, int top, int right, int bottom) {
            // Empty
        }
    }
}
