/*
 * Feeds an AdapterView with guide icons from a list handed in at construction, keeping that list
 * by reference, so changes the caller makes to it show after notifyDataSetChanged. Row views are
 * recycled through convertView, with an IconViewHolder kept in each view's tag so the child views
 * are looked up only when a row is first inflated.
 */
package com.lorlaren.decoration.pages.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorlaren.decoration.R;
import com.lorlaren.decoration.bean.GuidesSubIconBean;
import com.lorlaren.decoration.utils.ImageLoaderManager;

import java.util.List;

public class GuideSubIconAdapter extends BaseAdapter {

    private final Context                    context;
    private final LayoutInflater             inflater;
    private ImageLoaderManager         imageLoader;
    private final List<GuidesSubIconBean> items;

    /**
     * 初始化装修攻略icon
     *
     * @param context
     */
    public GuideSubIconAdapter(Context context, List<GuidesSubIconBean> items) {
        this.context = context;
        this.items = items;
        inflater = LayoutInflater.from(context);
        // The loader singleton is fetched once and reused for every row.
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
        // The position itself serves as the row id.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        IconViewHolder holder = null;

        final GuidesSubIconBean itemBean = items.get(position);
        // A new row is inflated only when there is no recycled view; a recycled view is expected
        // to carry an IconViewHolder tag from this method.
        if (convertView == null) {
            holder = new IconViewHolder();
            convertView = inflater.inflate(R.layout.item_guides_sub_icon, null);
            holder.cover = (ImageView)convertView.findViewById(R.id.iv_cover);
            holder.title = (TextView)convertView.findViewById(R.id.title);
            convertView.setTag(holder);
        } else {
            holder = (IconViewHolder)convertView.getTag();
        }
        // Image and title are set on every call, because a recycled view still holds the previous
        // row's content.
        imageLoader.show(itemBean.getImg3(), holder.cover);
        holder.title.setText(itemBean.getName());

        return convertView;
    }

    class IconViewHolder {
        private ImageView cover;  // 图片
        private TextView  title;  // 标题
    }
}
