/*
 * Binds designer records into list rows by supplying the base adapter with a layout id, a holder
 * factory and a per-position bind step. Each holder finds its five views once, and each bind fills
 * them from one DesignerDetail: photo, name, description, a formatted case count and a formatted
 * price. A missing or "0" price falls back to a fixed "面议" label in a different colour.
 */
package com.lorlaren.decoration.pages.adapter;

import android.content.Context;
import android.net.Uri;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.lorlaren.decoration.R;
import com.lorlaren.decoration.bean.DesignerDetail;

public class DesignerAdapter extends BaseItemAdapter<DesignerDetail> {

    public DesignerAdapter(Context context) {
        super(context);
    }

    /**
     * Typed factory that createViewHolder routes through, so overriding this one method changes
     * the holder used for every row.
     */
    protected DesignerHolder createHolder(View itemView) {
        return new DesignerHolder(itemView);
    }

    @Override
    protected BaseViewHolder createViewHolder(View itemView) {
        return createHolder(itemView);
    }

    public static class DesignerHolder extends BaseViewHolder {
        public View               rootView;
        public SimpleDraweeView   photo;       // 头像
        public TextView           name;        // 名字
        public TextView           caseCount;   // 案例数量
        public TextView           concept;     // 设计理念
        public TextView           price;       // 报价方式，面议

        /**
         * Views are looked up once here and reused on every later bind of this holder.
         */
        public DesignerHolder(View itemView) {
            super(itemView);
            rootView = itemView;
            photo = (SimpleDraweeView)itemView.findViewById(R.id.iv_designer_photo);
            name = (TextView)itemView.findViewById(R.id.tv_designer_name);
            caseCount = (TextView)itemView.findViewById(R.id.tv_case_count);
            concept = (TextView)itemView.findViewById(R.id.tv_design_concept);
            price = (TextView)itemView.findViewById(R.id.tv_price);
        }
    }

    @Override
    protected void bindViewHolder(BaseViewHolder holder, final int position) {
        DesignerHolder viewHolder = (DesignerHolder)holder;
        final DesignerDetail designer = getItem(position);
        // An empty or null logo clears the photo left from an earlier bind.
        if (!TextUtils.isEmpty(designer.getLogo())) {
            viewHolder.photo.setImageURI(Uri.parse(designer.getLogo()));
        } else {
            viewHolder.photo.setImageURI("");
        }
        // The case-count resource is a format string with one argument, and the result is parsed
        // as HTML so markup in the resource is rendered rather than shown as text.
        viewHolder.caseCount.setText(Html.fromHtml(String.format(context.getString(R.string.text_case_count),
            designer.getCase_num())));
        viewHolder.concept.setText(designer.getDescription());
        viewHolder.name.setText(designer.getName());

        // A price is shown only when it is neither null, empty nor the literal "0";
        // "0".equals(null) is false, so null reaches isEmpty and falls to the else branch. Both
        // branches set the colour as well as the text, because a reused holder would otherwise
        // keep the colour of the row it showed before.
        if (!"0".equals(designer.getPrice()) && !TextUtils.isEmpty(designer.getPrice())) {
            viewHolder.price.setTextColor(context.getResources().getColor(R.color.color_text_middle));
            viewHolder.price.setText(Html.fromHtml(String.format(context.getString(R.string.text_designer_price),
                designer.getPrice())));
        } else {
            viewHolder.price.setTextColor(context.getResources().getColor(R.color.color_theme));
            viewHolder.price.setText("面议");
        }

    }

    @Override
    protected int getLayoutId() {
        return R.layout.layout_4_designer_item;
    }

}
