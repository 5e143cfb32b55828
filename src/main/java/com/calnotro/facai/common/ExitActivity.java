/*
 * Turns back into a two-press exit and leaves all other keys to the default handling.
 */
package com.calnotro.facai.common;

import android.view.KeyEvent;
import android.widget.Toast;

public abstract class ExitActivity extends BaseActivity {
    private long exitTime = 0l;

    private void exit() {
        // For example, a first press at 10000 ms with exitTime 0 shows the toast. A second press
        // at 11500 ms comes 1500 ms later, which is within 2000, so the app exits.
        if ((System.currentTimeMillis() - this.exitTime) > 2000) {
            Toast.makeText(this, "再按一次退出程序", Toast.LENGTH_SHORT).show();
            exitTime = System.currentTimeMillis();
        } else {
            this.exitApp();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            this.exit();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
