/*
 * Receives the real data index of a tapped banner page, not the pager position.
 */
package com.raltetor.base.common.pages.banner.listener;

public interface OnItemClickListener {
    void onItemClick(int position);
}
