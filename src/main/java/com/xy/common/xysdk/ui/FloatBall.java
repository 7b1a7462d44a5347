/*
 * Keeps one draggable ball image in a static field and attaches it to the content FrameLayout of
 * the activity it was built for. The calls run in order: create builds the ball, show attaches it,
 * and release detaches and drops it, while moveTo changes its margins. BallView handles touches.
 * Movement past the touch slop drags the ball, and on release it snaps to the left or right edge
 * and stores that x in FloatBallState for the next ball. A tap opens a menu dialog that starts SDK
 * screens or logs out.
 */
package com.xy.common.xysdk.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.xy.common.xysdk.ImageAssets;
import com.xy.common.xysdk.util.DimenUtils;
import com.xy.common.xysdk.util.StringUtils;
import com.ys.floatingitem.FloatBallState;

/**
 * The float ball: an image over the game activity's content, placed by its margins. Dragging
 * moves it, release snaps it to the nearer side, a tap opens the SDK menu.
 */
public class FloatBall {

    /**
     * Shared by all the static methods. It is null before create and after release, and show,
     * moveTo and release check for that.
     */
    private static BallView ball;

    /**
     * Only builds the view; show must follow to attach it.
     */
    public static void create(Activity act) {
        ball = new BallView(act);
    }

    public static void show() {
        if (ball == null) {
            return;
        }
        // The parent check stops a second show from adding the same view again, which addView
        // would reject with IllegalStateException.
        if (ball.getParent() == null) {
            ((FrameLayout) ball.activity.findViewById(android.R.id.content)).addView(ball, ball.params);
        }
        FloatBallState.isShowing = true;
    }

    public static void release() {
        if (ball != null && ball.getParent() != null) {
            ((ViewGroup) ball.getParent()).removeView(ball);
        }
        // Clearing the reference means a later show does nothing until create runs again.
        ball = null;
        FloatBallState.isShowing = false;
    }

    public static BallView getView() {
        return ball;
    }

    public static void moveTo(Activity act, int x, int y) {
        if (ball == null) {
            return;
        }
        // Margins are pixels from the content view's top-left corner.
        ball.params.leftMargin = x;
        ball.params.topMargin = y;
        ball.setLayoutParams(ball.params);
    }

    public static class BallView extends ImageView {

        private final Activity activity;
        private final FrameLayout.LayoutParams params;
        private final int size;
        private final int touchSlop;
        private float downX, downY, lastX, lastY;
        private boolean moved;

        BallView(Activity activity) {
            super(activity);
            this.activity = activity;
            // A 50dp square, for example about 100 px at a density of 2.
            size = DimenUtils.dpToPx(activity, 50f);
            touchSlop = ViewConfiguration.get(activity).getScaledTouchSlop();
            setImageBitmap(ImageAssets.getBitmap(activity, "xyyou2_float_ball.png"));
            setScaleType(ScaleType.FIT_CENTER);
            params = new FrameLayout.LayoutParams(size, size);
            // Starts on the side saved by an earlier drag, otherwise flush right: a width of 1080
            // and a size of 100 give 980.
            params.leftMargin = FloatBallState.hasCustomX ? FloatBallState.customX : FloatBallState.getScreenWidth(activity) - size;
            // Only x is remembered; every new ball starts 100dp from the top.
            params.topMargin = DimenUtils.dpToPx(activity, 100f);
        }

        /**
         * Measured from the content view's top, which is not the same origin as getRawY's screen
         * coordinates.
         */
        public int getViewY() {
            return params.topMargin;
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    // The down point is kept for the slop test, and the last point for
                    // step-by-step movement.
                    downX = lastX = event.getRawX();
                    downY = lastY = event.getRawY();
                    moved = false;
                    return true;
                case MotionEvent.ACTION_MOVE:
                    // Moves stay within the touch slop square around the down point until the
                    // finger leaves it, so with a slop of 16 a drift of (10, 5) is still a tap.
                    // Once moved is set, the gesture stays a drag.
                    if (!moved && Math.abs(event.getRawX() - downX) < touchSlop && Math.abs(event.getRawY() - downY) < touchSlop) {
                        return true;
                    }
                    moved = true;
                    FloatBallState.isDragging = true;
                    // The delta is taken from the previous event, not from the down point, so the
                    // ball follows the finger; the int cast drops fractional pixels at each step.
                    params.leftMargin += (int) (event.getRawX() - lastX);
                    params.topMargin += (int) (event.getRawY() - lastY);
                    setLayoutParams(params);
                    lastX = event.getRawX();
                    lastY = event.getRawY();
                    return true;
                case MotionEvent.ACTION_UP:
                    if (moved) {
                        int width = FloatBallState.getScreenWidth(activity);
                        // The ball snaps by its centre. With a width of 1080 and a size of 100, a
                        // margin of 600 gives a centre of 650, at least 540, so x is 980; a margin
                        // of 300 gives 350, so x is 0.
                        int x = params.leftMargin + size / 2 < width / 2 ? 0 : width - size;
                        params.leftMargin = x;
                        setLayoutParams(params);
                        // Stored so that a ball created later starts on the same side.
                        FloatBallState.customX = x;
                        FloatBallState.hasCustomX = true;
                    } else {
                        // The menu opens only for a gesture that never passed the slop;
                        // performClick runs first, as a touch handler is expected to do.
                        performClick();
                        showMenu();
                    }
                    return true;
                default:
                    return super.onTouchEvent(event);
            }
        }

        /** The menu, with the window text on top of it once when the float-ball trigger is set. */
        private void showMenu() {
            final Activity act = activity;
            // Item positions map to actions: 0 opens gifts, 1 opens phone binding with the current
            // bound number, 2 sets isFromManger and opens real-name, 3 opens service, and 4 sets
            // loginType to 1 and logs out.
            AlertDialog menu = new AlertDialog.Builder(act)
                    .setItems(new String[]{"礼包", "绑定手机", "实名认证", "客服", "切换账号"}, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            switch (which) {
                                case 0:
                                    act.startActivity(new Intent(act, XYGiftActivity.class));
                                    break;
                                case 1:
                                    act.startActivity(new Intent(act, XYIsBindPhoneActivity.class).putExtra("bindPhone", StringUtils.bindPhone));
                                    break;
                                case 2:
                                    StringUtils.isFromManger = true;
                                    act.startActivity(new Intent(act, XYRealNameActivity.class));
                                    break;
                                case 3:
                                    act.startActivity(new Intent(act, XYServiceActivity.class));
                                    break;
                                default:
                                    StringUtils.loginType = 1;
                                    XYLoginCenter.instance().logout(act);
                                    break;
                            }
                        }
                    }).show();
            XYLoginCenter.instance().remember(act, menu);
            // The flag is cleared before showWindow, so the window text with trigger "3" appears
            // only on the first menu opening.
            if (StringUtils.isFloatBallShowWindow) {
                StringUtils.isFloatBallShowWindow = false;
                XYLoginCenter.instance().showWindow(act, "3");
            }
        }
    }
}
