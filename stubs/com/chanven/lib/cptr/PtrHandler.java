// Stands in for the cptr pull-to-refresh library's PtrHandler (com.chanven.lib.cptr), which no
// registry serves: what a PtrFrameLayout asks before a pull starts, and tells when a refresh begins.
package com.chanven.lib.cptr;

import android.view.View;

public interface PtrHandler {

    /** Whether a downward pull may start now (normally: the content is scrolled to its top). */
    boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header);

    /** The user released past the refresh line: load, then call frame.refreshComplete(). */
    void onRefreshBegin(PtrFrameLayout frame);
}
