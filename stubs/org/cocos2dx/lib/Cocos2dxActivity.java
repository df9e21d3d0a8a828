// Stand-in for the Cocos2d-x engine's activity: no engine and no GL surface; a plain solid view
// stands for the game's surface, and GL thread work runs at once on the caller's thread.
package org.cocos2dx.lib;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;

public class Cocos2dxActivity extends Activity {
    protected FrameLayout mFrameLayout;
    protected Cocos2dxEditBox mEditBox;
    protected Cocos2dxOrientationHelper mCocos2dxOrientationHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        init();
    }

    /**
     * Empty here, so mFrameLayout stays null; the engine's init builds the layout and GL view.
     */
    public void init() {
    }

    public View addSurfaceView() {
        View surface = new View(this);
        surface.setBackgroundColor(0xFF1A237E);
        mFrameLayout.addView(surface);
        return surface;
    }

    public void addDebugInfo(View surface) {
    }

    public void runOnGLThread(Runnable runnable) {
        runnable.run();
    }
}
