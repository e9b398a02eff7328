package com.zenvetec.prodeformationcamera.util;

import android.app.ActionBar;
import android.app.Activity;
import android.view.View;

/**
 * Shows and hides an activity's action bar and system UI, the latter through the anchor view's
 * system UI visibility, and tells a listener each time.
 */
public class SystemUiHider {
    /** Full screen: hides the status bar. */
    public static final int FLAG_FULLSCREEN = 0x2;
    /** Hides the navigation bar too. */
    public static final int FLAG_HIDE_NAVIGATION = 0x4;

    public interface OnVisibilityChangeListener {
        void onVisibilityChange(boolean visible);
    }

    private final Activity mActivity;
    private final View mAnchorView;
    private final int mHideFlags;
    private boolean mVisible = true;
    private OnVisibilityChangeListener mOnVisibilityChangeListener;

    public static SystemUiHider getInstance(Activity activity, View anchorView, int flags) {
        return new SystemUiHider(activity, anchorView, flags);
    }

    private SystemUiHider(Activity activity, View anchorView, int flags) {
        mActivity = activity;
        mAnchorView = anchorView;
        int hideFlags = View.SYSTEM_UI_FLAG_LOW_PROFILE;
        if ((flags & FLAG_FULLSCREEN) != 0) hideFlags |= View.SYSTEM_UI_FLAG_FULLSCREEN;
        if ((flags & FLAG_HIDE_NAVIGATION) != 0) hideFlags |= View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
        mHideFlags = hideFlags;
    }

    /** Follows the system: when it brings its UI back (a swipe, a touch), the rest shows too. */
    public void setup() {
        mAnchorView.setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
            @Override
            public void onSystemUiVisibilityChange(int visibility) {
                if (!mVisible && (visibility & mHideFlags) == 0) show();
            }
        });
    }

    public void setOnVisibilityChangeListener(OnVisibilityChangeListener listener) {
        mOnVisibilityChangeListener = listener;
    }

    public void toggle() {
        if (mVisible) hide();
        else show();
    }

    public void hide() {
        mAnchorView.setSystemUiVisibility(mHideFlags);
        setVisible(false);
    }

    public void show() {
        mAnchorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
        setVisible(true);
    }

    private void setVisible(boolean visible) {
        mVisible = visible;
        ActionBar actionBar = mActivity.getActionBar();
        if (actionBar != null) {
            if (visible) actionBar.show();
            else actionBar.hide();
        }
        if (mOnVisibilityChangeListener != null) mOnVisibilityChangeListener.onVisibilityChange(visible);
    }
}
