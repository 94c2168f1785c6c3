/*
 * Lists decoration cases. Each card has a screen-wide cover, a title, a joined label line, like
 * and picture counts, the designer's avatar and name, and a favourite button whose icon reflects
 * locally stored likes. Taps on the favourite button, the avatar and the cover all go to one
 * OnItemViewClickListener with the tapped view and position, so the receiver tells them apart by
 * view. setEditMode turns on an edit mode that swaps the info row for a selection icon. The icon's
 * state comes from selectedIds, which toggleSelected and clearSelected change. Each of these
 * changes calls notifyDataSetChanged so that visible rows rebind.
 */
package com.lorlaren.decoration.pages.adapter;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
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

public class DecorationCaseAdapter extends BaseItemAdapter<DecorationCase> {

    public DecorationCaseAdapter(Context context) {
        super(context);
    }

    @Override
    protected BaseViewHolder createHolder(View view) {

        return new DecorationCaseViewHolder(view);
    }

    /**
     * Merges fresh favourite counts, keyed by case id, into the held items. Items whose ids are
     * absent from the map keep their current count, and map entries for unknown ids are ignored. A
     * single notifyDataSetChanged follows the whole pass.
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
        DecorationCaseViewHolder viewHolder = (DecorationCaseViewHolder) holder;

        final DecorationCase bean = items.get(position);
        // Every cover's height is three quarters of the screen width less 30dp, whatever the
        // image's size. For example, (1080 - 90) * 0.75 = 742 px when 30dp is 90 px.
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

        // Non-empty fields are joined in the order house type, style, area, price. With only a
        // style "Modern" and an area "90" the label reads "Modern | 90"; with none it is empty.
        List<String> con = new ArrayList<>();
        if(!TextUtils.isEmpty(bean.getHousetype())){
            con.add(bean.getHousetype());
        }
        if(!TextUtils.isEmpty(bean.getStyle())){
            con.add(bean.getStyle());
        }
        if(!TextUtils.isEmpty(bean.getArea())){
            con.add(bean.getArea());
        }
        if(!TextUtils.isEmpty(bean.getPrice())){
            con.add(bean.getPrice());
        }
        viewHolder.label.setText(TextUtils.join(" | ",con));

        // Appending an empty string turns the int count into text. Passed directly, the int would
        // be taken by setText as a resource id.
        viewHolder.likeCount.setText(bean.getFavorite_num()+"");
        viewHolder.picCount.setText(bean.getNums());
        // The avatar is hidden when the designer has no logo. bean.designer is dereferenced here
        // and again for the name, so every case needs a designer object.
        if(!TextUtils.isEmpty(bean.designer.getLogo())){
            viewHolder.designerAvatar.setImageURI(Uri.parse(bean.designer.getLogo()));
            viewHolder.designerAvatar.setVisibility(View.VISIBLE);
        }else{
            viewHolder.designerAvatar.setImageURI(Uri.parse(""));
            viewHolder.designerAvatar.setVisibility(View.GONE);
        }

        if(SubjectLoveSPUtil.isSubjectLoved(context, bean.getId())){//置为已赞
            viewHolder.favButton.setImageResource(R.mipmap.shoucangyou);
        }else{
            viewHolder.favButton.setImageResource(R.mipmap.shoucang_wu);
        }

        // These handlers call the listener directly, so setItemClickListener must be called before
        // rows can be tapped. Each handler passes the position captured at bind time.
        viewHolder.favButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.onItemClick(view, position);
            }
        });
        viewHolder.designerAvatar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.onItemClick(view, position);
            }
        });

        viewHolder.cover.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.onItemClick(view, position);
            }
        });

        viewHolder.designerName.setText(bean.designer.getName());

        // In edit mode the selection icon appears, is selected when the case id is in selectedIds,
        // and the info row is hidden. Outside edit mode the icon is deselected and hidden, so a
        // reused row carries no old selection.
        if(editMode){
            viewHolder.statusIcon.setVisibility(View.VISIBLE);
            if(selectedIds.contains(bean.getId())){
                viewHolder.statusIcon.setSelected(true);
            }else{
                viewHolder.statusIcon.setSelected(false);
            }
            viewHolder.infoLayout.setVisibility(View.GONE);
        }else{
            viewHolder.statusIcon.setSelected(false);//如果不是编辑模式，无选中状态
            viewHolder.statusIcon.setVisibility(View.GONE);
            viewHolder.infoLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Receives the favourite, avatar and cover taps from every row.
     */
    private OnItemViewClickListener listener;

    public void setItemClickListener(OnItemViewClickListener listener){
        this.listener = listener;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.item_case;
    }


    public static class DecorationCaseViewHolder extends BaseViewHolder{
        public View itemView;
        private ImageView favButton;
        private SimpleDraweeView cover;
        private TextView likeCount;
        private TextView picCount;
        private TextView title;
        private TextView label;
        private SimpleDraweeView designerAvatar;
        private TextView designerName;

        private ImageView statusIcon;
        private LinearLayout infoLayout;

        public DecorationCaseViewHolder(View itemView) {
            super(itemView);
            this.itemView = itemView;

            favButton = (ImageView) itemView.findViewById(R.id.iv_user_fav);
            cover = (SimpleDraweeView) itemView.findViewById(R.id.iv_cover);
            infoLayout = (LinearLayout) itemView.findViewById(R.id.layout1);
            picCount = (TextView) itemView.findViewById(R.id.tv_pic_num);
            likeCount= (TextView) itemView.findViewById(R.id.tv_like_num);
            title = (TextView) itemView.findViewById(R.id.tv_title);
            label = (TextView) itemView.findViewById(R.id.tv_lable);
            designerAvatar = (SimpleDraweeView) itemView.findViewById(R.id.iv_designer);
            designerName = (TextView) itemView.findViewById(R.id.tv_designer_name);

            statusIcon = (ImageView) itemView.findViewById(R.id.iv_subject_status);
        }
    }

    private boolean editMode;
    /**
     * Ids of the cases chosen in edit mode. toggleSelected removes an id that is already present,
     * so that method never adds a duplicate.
     */
    private ArrayList<String> selectedIds = new ArrayList<>();
    /**
     * Does nothing if the mode is unchanged. Leaving edit mode empties the selection before the
     * refresh.
     */
    public void setEditMode(boolean mode){
        if(editMode != mode){
            editMode = mode;
            if(!mode){
                selectedIds.clear();
            }
            notifyDataSetChanged();
        }
    }

    public boolean isEditMode() {
        return editMode;
    }

    /**
     * Adds the id if it is absent and removes it if present, so two calls with the same id restore
     * the earlier selection.
     */
    public void toggleSelected(String id){

        if(selectedIds.contains(id)){
            selectedIds.remove(id);
        }else{
            selectedIds.add(id);
        }
        notifyDataSetChanged();
    }

    public void clearSelected(){
        selectedIds.clear();
        notifyDataSetChanged();
    }
    /**
     * Returns the adapter's own list. Changes made by the caller decide which rows show as
     * selected at the next bind.
     */
    public ArrayList<String> getSelectedIds() {
        return selectedIds;
    }

    /**
     * Returns the adapter's own items list, so a caller sees, and can change, the data behind the
     * rows.
     */
    public List<DecorationCase> getCases(){
        return items;
    }
}
