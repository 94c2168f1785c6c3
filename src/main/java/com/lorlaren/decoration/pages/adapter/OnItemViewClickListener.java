package com.lorlaren.decoration.pages.adapter;

import android.view.View;

/**
 * 自实现的 item click 监听
 *
 */
public interface OnItemViewClickListener {

    /**
     * Receives the tapped view and the adapter position of its item.
     */
    void onItemClick(View view, int position);
}
