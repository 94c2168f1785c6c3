/*
 * Adds nothing to StoreAdapter, since the constructor passes the context and store list straight
 * to it.
 */
package com.lorlaren.decoration.pages.decoration;

import android.content.Context;

import com.lorlaren.decoration.bean.Store;

import java.util.List;

/**
 * 门店下拉列表，与页面共用同一个门店列表；每行是 StoreAdapter 的门店名称行
 */
public class StoreDropdownAdapter extends StoreAdapter {
    public StoreDropdownAdapter(Context context, List<Store> stores) {
        super(context, stores);
    }
}
