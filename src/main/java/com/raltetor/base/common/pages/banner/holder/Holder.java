/*
 * A page contract: createView builds the view, and UpdateUI binds one item into it.
 */
package com.raltetor.base.common.pages.banner.holder;

import android.content.Context;
import android.view.View;

public interface Holder<T> {
    View createView(Context context);

    void UpdateUI(Context context, int position, T data);
}
