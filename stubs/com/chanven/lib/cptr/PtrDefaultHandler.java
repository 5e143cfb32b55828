// Stands in for the cptr pull-to-refresh library's PtrDefaultHandler (com.chanven.lib.cptr), which
// no registry serves: a PtrHandler that lets a pull start only while the content cannot scroll
// further up; callers supply onRefreshBegin.
package com.chanven.lib.cptr;

import android.view.View;

public abstract class PtrDefaultHandler implements PtrHandler {

    /** True when the content is at its top, so a downward drag belongs to the refresh. */
    public static boolean checkContentCanBePulledDown(PtrFrameLayout frame, View content, View header) {
        return content != null && !content.canScrollVertically(-1);
    }

    @Override
    public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
        return checkContentCanBePulledDown(frame, content, header);
    }
}
