/*
 * Shows a two-column grid of home images from the "data" parcelable list in the fragment
 * arguments. Tapping a cell switches MainActivity to tab 3 and posts an EventBus event with the
 * item's id and key. ImageAdapter inflates each cell once, reuses it through a ViewHolder stored
 * in the view tag, and loads the cover through ImageLoaderManager. Without arguments nothing is
 * shown.
 */
package com.lorlaren.decoration.pages.home;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.raltetor.base.common.pages.BaseFragment;
import com.lorlaren.decoration.R;
import com.lorlaren.decoration.bean.HomeImageBean;
import com.lorlaren.decoration.event.RefreshImageEvent;
import com.lorlaren.decoration.event.RefreshCaseEvent;
import com.lorlaren.decoration.pages.MainActivity;
import com.lorlaren.decoration.utils.ImageLoaderManager;

import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class ImageFragment extends BaseFragment {
    GridView gridView;
    /**
     * Kept as a field so the click listener reads the same list the adapter displays.
     */
    List<HomeImageBean> items;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_self_fun_img;
    }

    @Override
    protected void initView(View rootView) {
        gridView = (GridView) rootView.findViewById(R.id.grid);
        // Fixes the grid at two columns, whatever the shared layout declares.
        gridView.setNumColumns(2);
        Bundle argument = getArguments();
        if (argument != null) {
            items = argument.getParcelableArrayList("data");
            ImageAdapter adapter = new ImageAdapter(mContext, items);
            gridView.setAdapter(adapter);
            gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                    // A "pic" item selects tab 3, sub-tab 1, and posts a RefreshImageEvent. Any other
                    // type selects sub-tab 0 and posts a RefreshCaseEvent. The cast requires the host to
                    // be MainActivity.
                    if ("pic".equals(items.get(i).getType())) {
                        ((MainActivity) getActivity()).selectTab(3, 1);
                        EventBus.getDefault().post(new RefreshImageEvent(items.get(i).getId(), items.get(i).getKey()));
                    } else {
                        ((MainActivity) getActivity()).selectTab(3, 0);
                        EventBus.getDefault().post(new RefreshCaseEvent(items.get(i).getId(), items.get(i).getKey()));
                    }

                }
            });
        }
    }

    /**
     * Adapter over a fixed list; getCount, getItem and getView all index straight into it, so a
     * null list fails on first use.
     */
    public class ImageAdapter extends BaseAdapter {
        private final Context context;
        private final List<HomeImageBean> items;
        private final LayoutInflater inflater;
        private ImageLoaderManager imageLoader;

        public ImageAdapter(Context context, List<HomeImageBean> items) {
            this.context = context;
            this.items = items;
            this.inflater = LayoutInflater.from(context);
            imageLoader = ImageLoaderManager.getInstance();

        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The position doubles as the row id, so ids are not stable if the list changes.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            HomeImageBean item = items.get(position);
            ViewHolder holder;
            // A null convertView means a fresh cell: it is inflated, its child views are looked up
            // once, and a holder is stored in the tag. Recycled cells reuse that holder.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = inflater.inflate(R.layout.item_home_image, null);
                holder.cover = (ImageView) convertView.findViewById(R.id.iv_cover);
                holder.title = (TextView) convertView.findViewById(R.id.title);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // The cover and title are set on every bind, so a recycled cell shows the current item
            // rather than the one it held before.
            imageLoader.show(item.getSrc(), holder.cover);

            holder.title.setText(item.getName());

            return convertView;
        }

        class ViewHolder {
            private ImageView cover;
            private TextView title;
        }
    }
}
