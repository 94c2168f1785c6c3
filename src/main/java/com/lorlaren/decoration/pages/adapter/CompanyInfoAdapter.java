/*
 * Fills company rows of layout_4_company_item with the logo, short name, address and a formatted
 * distance. Authenticated companies also show case and designer counts, rendered through
 * HTML-formatted string resources. createHolder goes through the overridable newViewHolder.
 * bindViewHolder reads the entry with getItem and leaves the row untouched when the entry is null.
 */
package com.lorlaren.decoration.pages.adapter;

import android.content.Context;
import android.net.Uri;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.lorlaren.decoration.R;
import com.lorlaren.decoration.bean.CompanyInfo;
import com.lorlaren.decoration.utils.Constants;

/**
 * 公司信息
 */
public class CompanyInfoAdapter extends BaseItemAdapter<CompanyInfo> {
    public CompanyInfoAdapter(Context context) {
        super(context);
    }

    @Override
    protected BaseViewHolder createHolder(View view) {
        return newViewHolder(view);
    }

    protected CompanyInfoViewHolder newViewHolder(View view) {
        return new CompanyInfoViewHolder(view);
    }

    @Override
    protected void bindViewHolder(BaseViewHolder holder, int position) {
        CompanyInfoViewHolder viewHolder = (CompanyInfoViewHolder) holder;
        CompanyInfo bean = getItem(position);

        if(bean != null){
            // An empty logo still calls setImageURI, with an empty string, so the view is reset
            // instead of keeping the image from its previous binding.
            if(!TextUtils.isEmpty(bean.getLogo())){
                viewHolder.logo.setImageURI(Uri.parse(bean.getLogo()));
            }else{
                viewHolder.logo.setImageURI("");
            }
            viewHolder.shortName.setText(bean.getShort_name());

            viewHolder.location.setText(bean.getAddress());

            // Same distance rule as the building list: 2300 gives "(2.3 km)" and 80 gives "(80
            // m)". A negative or unparsable value leaves the distance view blank.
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
            viewHolder.distance.setText(distance);

            // The counts show only when authentication equals Constants.COMPANY_AUTHED. For any
            // other value both are hidden together.
            if(Constants.COMPANY_AUTHED == bean.getAuthentication())
            {
                viewHolder.caseCount.setVisibility(View.VISIBLE);
                viewHolder.designerCount.setVisibility(View.VISIBLE);

                // Each count is put into its string resource's format and parsed as HTML. An empty
                // count skips setText, so that view keeps whatever text it already had.
                if(!TextUtils.isEmpty(bean.getSubject_count()))
                    viewHolder.caseCount.setText(Html.fromHtml(String.format(context.getString(R.string.text_case_num), bean.getSubject_count())));

                if(!TextUtils.isEmpty(bean.getDesigner_count()))
                    viewHolder.designerCount.setText(Html.fromHtml(String.format(context.getString(R.string.text_designer_num), bean.getDesigner_count())));
            }
            else
            {
                viewHolder.caseCount.setVisibility(View.GONE);
                viewHolder.designerCount.setVisibility(View.GONE);
            }
        }
    }

    public static class CompanyInfoViewHolder extends BaseViewHolder{
        public View itemView;
        public SimpleDraweeView logo;
        public TextView shortName;
        public TextView caseCount;
        public TextView designerCount;
        public ImageView locationIcon;
        public TextView distance;
        public TextView location;
        public CompanyInfoViewHolder(View itemView) {
            super(itemView);
            this.itemView = itemView;

            logo = (SimpleDraweeView) itemView.findViewById(R.id.iv_company_photo);
            shortName= (TextView) itemView.findViewById(R.id.tv_compnay_name);
            caseCount = (TextView) itemView.findViewById(R.id.tv_compnay_case_count);
            designerCount = (TextView) itemView.findViewById(R.id.tv_compnay_teammember_count);
            locationIcon = (ImageView) itemView.findViewById(R.id.iv_location);
            distance= (TextView) itemView.findViewById(R.id.tv_compnay_distance);
            location = (TextView) itemView.findViewById(R.id.tv_compnay_location);
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.layout_4_company_item;
    }
}
