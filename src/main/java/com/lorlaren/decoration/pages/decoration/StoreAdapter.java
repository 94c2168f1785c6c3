/*
 * Adapter that shows a list of Store objects as rows, one per store, with the store's name in the
 * address text view. The list reference passed to the constructor is kept, so its size and order
 * are what the ListView sees. getItem and getStore return the same element, and item ids are plain
 * positions.
 */
package com.lorlaren.decoration.pages.decoration;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lorlaren.decoration.R;
import com.lorlaren.decoration.bean.Store;

import java.util.List;

public class StoreAdapter extends BaseAdapter {

    private List<Store> stores;
    private Context context;

    @Override
    public Object getItem(int position) {
        return getStore(position);
    }

    public StoreAdapter(Context context, List<Store> stores) {
        this.context = context;
        this.stores = stores;
    }

    @Override
    public int getCount() {
        return stores.size();
    }

    public Store getStore(int position){
        return stores.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Inflates a new row view on each call and fills it with the name of the store at that
        // position.
        convertView = LayoutInflater.from(context).inflate(R.layout.item_4_shop_locaion, parent, false);
        TextView txtView = ((TextView)convertView.findViewById(R.id.tv_shop_address));
        txtView.setText(getStore(position).getName());
        return convertView;
    }
}
