/*
 * Stand-in for the pull-to-refresh library's OnLoadMoreListener: asked to load more when the list reaches its end.
 */
package com.chanven.lib.cptr.loadmore;

public interface OnLoadMoreListener {
    void loadMore();
}
