// Stands in for the cptr pull-to-refresh library's load-more listener (package
// com.chanven.lib.cptr.loadmore), which no registry serves. The app named it loadmore.LoadMoreListener;
// its imports now point here. PtrFrameLayout calls loadMore() when the list is scrolled to its end
// (or its load-more footer is tapped) while load-more is on and more pages remain.
package com.chanven.lib.cptr.loadmore;

public interface LoadMoreListener {
    /** Load the next page, then call PtrFrameLayout.loadMoreComplete(hasMore). */
    void loadMore();
}
