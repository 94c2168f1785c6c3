/*
 * A smaller version of the decoration case list for item_designer_case. Each card shows a cover,
 * title, label line, like and picture counts, and a favourite button, with no designer details or
 * edit mode. Taps on the favourite button and the cover go to the OnItemViewClickListener with the
 * view and position. updateFavoriteNum lets a caller push new like counts into the held items,
 * followed by a single refresh.
 */
package com.lorlaren.decoration.pages.adapter;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.raltetor.base.common.utils.ActivityUtil;
import com.raltetor.base.common.utils.DensityUtil;
import com.lorlaren.decoration.R;
import com.lorlaren.decoration.bean.DecorationCase;
import com.lorlaren.decoration.utils.SubjectLoveSPUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class DesignerCaseAdapter extends BaseItemAdapter<DecorationCase> {
    private ArrayList<String> selectedIds = new ArrayList<>();

    public DesignerCaseAdapter(Context context) {
        super(context);
    }

    @Override
    protected BaseViewHolder createHolder(View view) {

        return new DesignerCaseViewHolder(view);
    }

    /**
     * Copies the counts for ids present in the map onto the matching items; items with missing ids
     * keep their counts.
     */
    public void updateFavoriteNum(Map<String, Integer> map){
        for(DecorationCase dc : items){
            if(map.get(dc.getId()) == null){
                continue;
            }
            dc.setFavorite_num(map.get(dc.getId()).intValue());
        }
        notifyDataSetChanged();
    }

    @Override
    protected void bindViewHolder(BaseViewHolder holder, int position) {
        DesignerCaseViewHolder viewHolder = (DesignerCaseViewHolder) holder;

        final DecorationCase bean = items.get(position);
        // Every cover gets the same height, three quarters of the screen width less 30dp,
        // independent of the image's own size.
        ViewGroup.LayoutParams layoutParams = viewHolder.cover.getLayoutParams();
        layoutParams.width = ActivityUtil.getScreenWidth(context);
        layoutParams.height = (int) ((layoutParams.width - DensityUtil.dp2px(context, 30f)) * 0.75);
        viewHolder.cover.setLayoutParams(layoutParams);

        if(!TextUtils.isEmpty(bean.getTitle_img())){
            viewHolder.cover.setImageURI(Uri.parse(bean.getTitle_img()));
        }else{
            viewHolder.cover.setImageURI("");
        }
        viewHolder.title.setText(bean.getSubject());
        // Style comes before house type here, the reverse of the decoration case list. Empty
        // fields are dropped before the join with " | ".
        List<String> con = new ArrayList<>();
        if(!TextUtils.isEmpty(bean.getStyle())){
            con.add(bean.getStyle());
        }
        if(!TextUtils.isEmpty(bean.getHousetype())){
            con.add(bean.getHousetype());
        }
        if(!TextUtils.isEmpty(bean.getArea())){
            con.add(bean.getArea());
        }
        if(!TextUtils.isEmpty(bean.getPrice())){
            con.add(bean.getPrice());
        }
        viewHolder.label.setText(TextUtils.join(" | ",con));

        // The int is turned into a string first so that setText does not read it as a resource id.
        viewHolder.likeCount.setText(bean.getFavorite_num()+"");
        viewHolder.picCount.setText(bean.getNums());

        // The liked state is looked up in SubjectLoveSPUtil by case id. Unliked cases use a
        // different icon resource from the decoration case list.
        if(SubjectLoveSPUtil.isSubjectLoved(context, bean.getId())){//置为已赞
            viewHolder.favButton.setImageResource(R.mipmap.shoucangyou);
        }else{
            viewHolder.favButton.setImageResource(R.mipmap.shoucang_hui);
        }

        viewHolder.favButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reads the listener at tap time, so setItemClickListener must be called before
                // rows are tapped.
                listener.onItemClick(v,position);
            }
        });

        viewHolder.cover.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.onItemClick(view, position);
            }
        });
    }

    private OnItemViewClickListener listener;

    public void setItemClickListener(OnItemViewClickListener listener){
        this.listener = listener;
    }

    /**
     * Returns the held items list itself, not a copy.
     */
    public List<DecorationCase> getCases(){
        return items;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.item_designer_case;
    }


    public static class DesignerCaseViewHolder extends BaseViewHolder{
        public View itemView;
        private ImageView favButton;
        private SimpleDraweeView cover;
        private TextView likeCount;
        private TextView picCount;
        private TextView title;
        private TextView label;

        public DesignerCaseViewHolder(View itemView) {
            super(itemView);
            this.itemView = itemView;

            favButton = (ImageView) itemView.findViewById(R.id.iv_user_fav);
            cover = (SimpleDraweeView) itemView.findViewById(R.id.iv_cover);
            picCount = (TextView) itemView.findViewById(R.id.tv_pic_num);
            likeCount= (TextView) itemView.findViewById(R.id.tv_like_num);
            title = (TextView) itemView.findViewById(R.id.tv_title);
            label = (TextView) itemView.findViewById(R.id.tv_lable);
        }
    }
}
