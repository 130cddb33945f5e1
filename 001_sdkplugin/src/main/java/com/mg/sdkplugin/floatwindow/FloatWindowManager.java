/*
 * Shows and manages a draggable floating icon over the game activity through WindowManager, with
 * one shared instance for the process. init must run before show, hide or touch handling, because
 * those dereference the view and layout params it creates. Dragging moves the window, releasing
 * snaps it to the nearer side edge, and two seconds later it slides half out of view. A tap hides
 * the icon and opens the menu from FloatMenuHelper; when that menu is dismissed, onDismiss shows
 * the icon again. Dropping it where FloatTripHelper's onUp returns true hides it. The last
 * position is stored in preferences and restored by the next init.
 */
package com.mg.sdkplugin.floatwindow;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ComponentCallbacks;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.PopupWindow;

import com.mg.gamesdk.util.PreferenceUtil;
import com.mg.sdkplugin.MGGameSDK;
import com.mg.sdkplugin.R;
import com.mg.sdkplugin.config.ConfigManager;
import com.mg.sdkplugin.redpacket.RedPacketServiceIml;
import com.mg.sdkplugin.utils.DimensionUtil;
import com.mg.sdkplugin.utils.LogUtil;

public class FloatWindowManager implements View.OnTouchListener, PopupWindow.OnDismissListener, ComponentCallbacks {

    private static final String FLOAT_LAST_X_KEY = "float_last_x";
    private static final String FLOAT_LAST_Y_KEY = "float_last_y";
    private static final String FLOAT_HAS_LOCATION_KEY = "float_has_location";

    /**
     * Created eagerly, so all callers share one set of view, position and touch state.
     */
    private static final FloatWindowManager INSTANCE = new FloatWindowManager();


    private Activity mGameActivity;
    private WindowManager mWindowManager;
    private WindowManager.LayoutParams mLayoutParams;
    private ImageView mFloatView;
    private FloatMenuHelper mMenuHelper;
    private FloatTripHelper mTripHelper;
    /**
     * Makes init run only once; hide clears it once the game activity is destroyed, so the next
     * init rebuilds everything against the current activity.
     */
    private boolean isInit;

    /**
     * startX and startY hold the previous pointer position, used for per-event move deltas; downX
     * and downY keep where the press began, used for the drag-distance test.
     */
    private float startX;
    private float startY;
    private float downX;
    private float downY;
    private int mScaledTouchSlop;
    private int mScreenWidth;
    private int mScreenHeight;
    private int mViewSize;
    private boolean isHalf;
    /**
     * When true, the release is consumed so the click listener does not run.
     */
    private boolean disableClickEvent;
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    private ValueAnimator mHalfAnimation;

    public static FloatWindowManager getInstance() {
        return INSTANCE;
    }

    public synchronized void init() {
        if (isInit) {
            return;
        }
        mGameActivity = MGGameSDK.getInstance().getGameActivity();
        ViewConfiguration configuration = ViewConfiguration.get(mGameActivity);
        mScaledTouchSlop = configuration.getScaledTouchSlop();

        mFloatView = new ImageView(mGameActivity);
        if (RedPacketServiceIml.getInstance().isSupportRp()) {
            mFloatView.setImageResource(R.drawable.mg_plugin_ic_suspend_rp);
        } else {
            mFloatView.setImageResource(R.drawable.mg_plugin_ic_suspend);
        }
        mFloatView.setOnTouchListener(this);
        mMenuHelper = new FloatMenuHelper(this);
        mTripHelper = new FloatTripHelper();
        mWindowManager = (WindowManager) mGameActivity.getSystemService(Context.WINDOW_SERVICE);
        // The icon is a square of 48dp; at a density of 3 that is 144px, the value used in the
        // examples below.
        mViewSize = DimensionUtil.dp2px(mGameActivity, 48.0F);

        Rect rect = new Rect();
        MGGameSDK.getInstance().getGameActivity().getWindow().getDecorView().getGlobalVisibleRect(rect);
        Point displaySize = DimensionUtil.getDisplaySize(mGameActivity);
        mScreenWidth = displaySize.x;
        mScreenHeight = displaySize.y;

        mLayoutParams = new WindowManager.LayoutParams();
        mLayoutParams.height = mViewSize;
        mLayoutParams.width = mViewSize;
        mLayoutParams.flags = WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN | //[a] 全屏展示
                WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL | //[b] 在该页面以外的位置可以点击打开其他页面
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE |
                WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS | //[c] 不限制悬浮窗位置(超出屏幕显示)
                WindowManager.LayoutParams.FLAG_FULLSCREEN |
                WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
        mLayoutParams.format = PixelFormat.TRANSLUCENT;
        mLayoutParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_ATTACHED_DIALOG;
        mLayoutParams.gravity = Gravity.TOP | Gravity.START;

        //初始位置
        float x = ConfigManager.getInstance().getIconX().floatValue();
        float y = ConfigManager.getInstance().getIconY().floatValue();
        // The configured position is a fraction of the screen, less one icon size; with width 1080
        // and x 0.5, x becomes 540 - 144 = 396. A fraction of 0 pins the icon to the edge.
        if (x != 0) {
            mLayoutParams.x = Math.round((mScreenWidth * x)) - mViewSize;
        } else {
            mLayoutParams.x = 0;
        }
        if (y != 0) {
            mLayoutParams.y = Math.round(mScreenHeight * y) - mViewSize;
        } else {
            mLayoutParams.y = 0;
        }
        //上次没消失的位置
        if (PreferenceUtil.getBoolean(mGameActivity, FLOAT_HAS_LOCATION_KEY)) {
            mLayoutParams.x = PreferenceUtil.getInt(mGameActivity, FLOAT_LAST_X_KEY);
            mLayoutParams.y = PreferenceUtil.getInt(mGameActivity, FLOAT_LAST_Y_KEY);
        }
        // Clamp so the whole icon lies on screen; with width 1080 an x of 1000 becomes 1080 - 144
        // = 936.
        if (mLayoutParams.x < 0) {
            mLayoutParams.x = 0;
        } else if (mLayoutParams.x > (mScreenWidth - mLayoutParams.width)) {
            mLayoutParams.x = mScreenWidth - mLayoutParams.width;
        }
        if (mLayoutParams.y < 0) {
            mLayoutParams.y = 0;
        } else if (mLayoutParams.y > mScreenHeight - mLayoutParams.height) {
            mLayoutParams.y = mScreenHeight - mLayoutParams.height;
        }

        // This listener runs only when onTouch returns false for the release. It cancels the
        // pending half-hide before removing the icon, so no animation targets a detached view.
        mFloatView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                removeHideHalf();
                hide(false);
                LogUtil.logE("mMenuHelper.showMenu");
                mMenuHelper.showMenu(mWindowManager, mLayoutParams, mScreenWidth);
            }
        });
        isInit = true;
    }

    /**
     * Adds the view only if it is not attached yet. The handleActionUp call snaps the icon to an
     * edge, because a restored position may be mid-screen, and schedules the half-hide.
     */
    public void show() {
        if (mFloatView.getParent() == null) {
            mWindowManager.addView(mFloatView, mLayoutParams);
            handleActionUp(mLayoutParams.x);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        if (!isInit) {
            return;
        }
        int screenWidth;
        int screenHeight;
        if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            screenWidth = Math.min(mScreenWidth, mScreenHeight);
            screenHeight = Math.max(mScreenWidth, mScreenHeight);
        } else {
            screenWidth = Math.max(mScreenWidth, mScreenHeight);
            screenHeight = Math.min(mScreenWidth, mScreenHeight);
        }
        if (mTripHelper != null) {
            mTripHelper.changeSize(screenWidth, screenHeight);
        }

        if (mLayoutParams.x != 0) {
            mLayoutParams.x = (mLayoutParams.x * screenWidth) / mScreenWidth;
            if (mLayoutParams.x < screenWidth / 2) {
                mLayoutParams.x = 0;
            } else {
                mLayoutParams.x = screenWidth - mLayoutParams.width;
            }
        }
        if (mLayoutParams.y != 0) {
            mLayoutParams.y = (mLayoutParams.y * screenHeight) / mScreenHeight;
        }
        mScreenWidth = screenWidth;
        mScreenHeight = screenHeight;
        updateView();

        if (mMenuHelper != null) {
            mMenuHelper.changeSize(screenWidth, mLayoutParams, mWindowManager);
        }
    }

    @Override
    public void onLowMemory() {
    }

    /**
     * removeMenu also closes the menu; a tap passes false, because the menu is about to open.
     */
    public void hide(boolean removeMenu) {
        removeHideHalf();
        if (isInit && mFloatView.getParent() != null) {
            mWindowManager.removeView(mFloatView);
        }
        if (removeMenu && mMenuHelper != null) {
            mMenuHelper.hideMenu(mWindowManager);
        }
        if (mGameActivity != null && mGameActivity.isDestroyed()) {
            isInit = false;
        }
    }

    /**
     * 保存当前位置
     */
    private void saveLastLocation() {
        PreferenceUtil.putInt(mGameActivity, FLOAT_LAST_X_KEY, mLayoutParams.x);
        PreferenceUtil.putInt(mGameActivity, FLOAT_LAST_Y_KEY, mLayoutParams.y);
        PreferenceUtil.putBoolean(mGameActivity, FLOAT_HAS_LOCATION_KEY, true);
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getAction()) {
            // A press stops any pending or running half-hide and moves the icon fully back into
            // view. If it was half hidden, this first touch only reveals it and is not treated as
            // a click.
            case MotionEvent.ACTION_DOWN:
                removeHideHalf();
                mFloatView.setTranslationX(0);
                disableClickEvent = isHalf;
                isHalf = false;
                startX = event.getRawX();
                startY = event.getRawY();
                downX = event.getRawX();
                downY = event.getRawY();
                break;
            case MotionEvent.ACTION_MOVE:
                // The window moves by the change since the previous event, clamped to the screen,
                // not by the distance from the press.
                int newX = (int) event.getRawX();
                int newY = (int) event.getRawY();

                float dX = newX - startX;
                float dY = newY - startY;
                mLayoutParams.x = (int) (mLayoutParams.x + dX);
                if (mLayoutParams.x < 0) {
                    mLayoutParams.x = 0;
                } else if (mLayoutParams.x > mScreenWidth - mLayoutParams.width) {
                    mLayoutParams.x = mScreenWidth - mLayoutParams.width;
                }
                mLayoutParams.y = (int) (mLayoutParams.y + dY);
                if (mLayoutParams.y < 0) {
                    mLayoutParams.y = 0;
                } else if (mLayoutParams.y > mScreenHeight - mLayoutParams.height) {
                    mLayoutParams.y = mScreenHeight - mLayoutParams.height;
                }
                updateView();

                startX = (int) event.getRawX();
                startY = (int) event.getRawY();

                // Movement from the press point beyond 1.5 times the touch slop counts as a drag
                // and suppresses the click; a slop of 24px gives 36px.
                if (Math.sqrt(
                        (newX - downX) * (newX - downX) +
                                (newY - downY) * (newY - downY)) > mScaledTouchSlop * 1.5) {
                    disableClickEvent = true;
                }
                mTripHelper.onMove(mWindowManager, (int) startX, (int) startY);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // A true result from the trip helper means the icon was dropped on its target, so
                // it is hidden without snapping.
                boolean needRemove = mTripHelper.onUp(mWindowManager, (int) startX, (int) startY);
                saveLastLocation();
                if (needRemove) {
                    hide(false);
                    return false;
                }
                // Snapping uses the raw release x, not the window x.
                handleActionUp(event.getRawX());
                // Returning true consumes the release, so the view's own click handling never runs
                // after a drag or a reveal.
                if (disableClickEvent) {
                    return true;
                }
                break;
            default:
                break;
        }
        return false;
    }

    /**
     * 处理actionUp
     */
    private void handleActionUp(float x) {
        //根据位置吸附到两边
        if (x < mScreenWidth / 2) {
            mLayoutParams.x = 0;
        } else {
            mLayoutParams.x = mScreenWidth - mLayoutParams.width;
        }
        if (mLayoutParams.y < 0) {
            mLayoutParams.y = 0;
        } else if (mLayoutParams.y > mScreenHeight - mLayoutParams.height) {
            mLayoutParams.y = mScreenHeight - mLayoutParams.height;
        }
        updateView();

        hideHalf();
    }

    /**
     * 2s后隐藏一半悬浮球
     */
    private void hideHalf() {
        mHandler.postDelayed(mHalfRunnable, 2000);
    }

    /**
     * Slides the drawn icon by half its size toward the edge it sits on, 72px for a 144px icon,
     * over 200ms. The window itself does not move, which is why ACTION_DOWN resets translationX.
     */
    private final Runnable mHalfRunnable = new Runnable() {
        @Override
        public void run() {
            isHalf = true;
            int halfWidth = mViewSize / 2;
            if (mLayoutParams.x <= mScreenWidth / 2) {
                mHalfAnimation = ObjectAnimator.ofFloat(mFloatView, "translationX", 0, -halfWidth);
            } else {
                mHalfAnimation = ObjectAnimator.ofFloat(mFloatView, "translationX", 0, halfWidth);
            }
            if (mHalfAnimation != null) {
                mHalfAnimation.setDuration(200);
                mHalfAnimation.start();
            }
        }
    };

    private void removeHideHalf() {
        // Clears every pending message on this handler; here that is only the half-hide runnable.
        mHandler.removeCallbacksAndMessages(null);
        if (mHalfAnimation != null) {
            mHalfAnimation.cancel();
        }
    }

    /**
     * 更新WindowManager中的布局
     */
    private void updateView() {
        // Does nothing while the view is detached, because updating a view that is not attached
        // would throw.
        if (isInit && mFloatView.getParent() != null) {
            mWindowManager.updateViewLayout(mFloatView, mLayoutParams);
        }
    }

    @Override
    public void onDismiss() {
        mMenuHelper.hideMenu(mWindowManager);
        mLayoutParams.width = mViewSize;
        mLayoutParams.height = mViewSize;
        show();
    }
}
