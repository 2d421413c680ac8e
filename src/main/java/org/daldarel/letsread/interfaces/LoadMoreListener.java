/*
 * Single-method callback, loadMore, that takes and returns nothing, so any paging state stays with
 * the implementer.
 */
package org.daldarel.letsread.interfaces;

public interface LoadMoreListener {
    void loadMore();
}
