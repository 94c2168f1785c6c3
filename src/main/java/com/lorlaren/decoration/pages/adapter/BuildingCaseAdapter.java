/*
 * Binds building entries to rows of the item_building layout. Each row shows an optional cover
 * image, a name, an address prefixed by a formatted distance, and a decoration-case count that is
 * hidden when empty or zero. createHolder delegates to newViewHolder, so a subclass can supply its
 * own holder. bindViewHolder then casts that holder to BuildingCaseViewHolder and fills it from
 * the inherited items list.
 */
package com.lorlaren.decoration.pages.adapter;

import android.content.Context;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorlaren.decoration.R;
import com.lorlaren.decoration.bean.BuildingCaseBean;
import com.lorlaren.decoration.utils.ImageLoaderManager;

public class BuildingCaseAdapter extends BaseItemAdapter<BuildingCaseBean> {
    public BuildingCaseAdapter(Context context) {
        super(context);
    }

    @Override
    protected BaseViewHolder createHolder(View view) {
        return newViewHolder(view);
    }

    /**
     * Overridable factory; a replacement must still return a BuildingCaseViewHolder, because
     * bindViewHolder casts to it.
     */
    protected BuildingCaseViewHolder newViewHolder(View view) {
        return new BuildingCaseViewHolder(view);
    }

    @Override
    protected void bindViewHolder(BaseViewHolder holder, int position) {
        BuildingCaseViewHolder viewHolder = (BuildingCaseViewHolder) holder;

        BuildingCaseBean bean = items.get(position);
        // The else branch has to make the cover visible again. Otherwise a row reused from an
        // entry with no cover would stay hidden.
        if(TextUtils.isEmpty(bean.getCover())){
            viewHolder.cover.setVisibility(View.GONE);
        }else{
            viewHolder.cover.setVisibility(View.VISIBLE);
            ImageLoaderManager.getInstance().show(bean.getCover(), viewHolder.cover);
        }
        viewHolder.title.setText(bean.getName());

        // The distance stays empty unless it parses: 1500 becomes "(1.5 km)" and 250 becomes "(250
        // m)". A negative value leaves it empty, and so does a null or non-numeric string, because
        // the exception is swallowed. In those cases the address shows with no distance prefix.
        String distance = "";
        try {
            int d = Integer.parseInt(bean.getDistance());

            if(d >= 1000){
                distance = String.format("(%.1f km)",(float)d/1000);
            }else if(d>=0){
                distance = String.format("(%d m)",d);
            }
        }catch (Exception e){

        }
        // The distance sits in a font tag so that Html.fromHtml renders it in a different colour
        // ahead of the plain address.
        String addressHtml = "<font color='#666666'>"+distance+"</font> "+bean.getAddress();
        viewHolder.address.setText(Html.fromHtml(addressHtml));

        // Both an empty count and the literal "0" hide the line. Any other string is shown as it
        // is, in bold, with no numeric check.
        if(TextUtils.isEmpty(bean.getSubject_num()) || "0".equals(bean.getSubject_num())){
            viewHolder.caseCount.setVisibility(View.GONE);
        }else {
            String caseCountHtml = "<font color='#666666'>装修案例: </font>"+"<font color='#ff4048'><b>"+bean.getSubject_num()+"</b></font>"+"套";
            viewHolder.caseCount.setText(Html.fromHtml(caseCountHtml));
            viewHolder.caseCount.setVisibility(View.VISIBLE);
        }

        viewHolder.title.setText(bean.getName());
    }

    @Override
    protected int getLayoutId() {
        return R.layout.item_building;
    }

    public static class BuildingCaseViewHolder extends BaseViewHolder{
        public View itemView;
        private TextView title;
        private TextView caseCount;
        private TextView address;
        private ImageView cover;
        public BuildingCaseViewHolder(View itemView) {
            super(itemView);
            this.itemView = itemView;

            title = (TextView) itemView.findViewById(R.id.tv_title);
            caseCount = (TextView) itemView.findViewById(R.id.tv_case);
            address = (TextView) itemView.findViewById(R.id.tv_address);
            cover = (ImageView) itemView.findViewById(R.id.iv_cover);
        }
    }
}
