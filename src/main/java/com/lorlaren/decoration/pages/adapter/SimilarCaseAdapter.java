/*
 * Shows similar decoration cases as photo tiles in a RecyclerView, two per screen width, each with
 * a subject, favourite count and favourite icon. As each row binds it records the case's recommend
 * algorithm keyed by case id in a map that callers read through getRecommendAlgorithms, so the map
 * only holds cases that have been bound at least once. Row click, row long click and
 * favourite-icon click all go to one OnCaseClickListener with the position and clicked view, and
 * the icon carries the case id and label in view tags for the listener to read. The case list is
 * kept by reference from the constructor.
 */
package com.lorlaren.decoration.pages.adapter;

import android.content.Context;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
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

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 相似案例adapter
 */
public class SimilarCaseAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context                   context;
    private List<DecorationCase>      cases;
    private LayoutInflater            inflater;
    private OnCaseClickListener       listener;
    /**
     * Filled during binding and never cleared; rebinding the same case id overwrites its entry.
     */
    private Map<String, String>       recommendAlgorithms = new HashMap<>();   // 推荐算法信息

    public SimilarCaseAdapter(Context context, List<DecorationCase> cases) {
        //初始化adapter
        this.context = context;
        this.cases = cases;
        inflater = LayoutInflater.from(context);
    }

    /**
     * Returns the case at that position from the list passed to the constructor.
     */
    public DecorationCase getCase(int position) {
        return cases.get(position);
    }

    @Override
    public int getItemCount() {
        //获取总数
        return cases.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, final int position) {
        //绑定view
        final DecorationCase dc = cases.get(position);
        // Recorded on every bind, before any view work.
        recommendAlgorithms.put(dc.getId(), dc.getRecommend_algorithm());
        CaseViewHolder holder = (CaseViewHolder)viewHolder;
        ViewGroup.LayoutParams params = holder.photo.getLayoutParams();
        // Tiles are a fixed 4:3 shape; example: on a 1080px screen where 20dp is 60px the width is
        // (1080-60)/2 = 510 and the height (int)(510*0.75) = 382.
        params.width = (ActivityUtil.getScreenWidth(context) - DensityUtil.dp2px(context, 20.0F)) / 2;
        params.height = (int)(params.width * 0.75);
        holder.photo.setLayoutParams(params);

        // An empty image URL clears the photo left from an earlier bind.
        if (!TextUtils.isEmpty(dc.getTitle_img())) {
            holder.photo.setImageURI(Uri.parse(dc.getTitle_img()));
        } else {
            // An empty image URL clears the photo left on a reused holder.
            holder.photo.setImageURI("");
        }

        holder.subject.setText(dc.getSubject());

        // Concatenating with "" makes the count a String, so setText shows it as text rather than
        // reading it as a resource id.
        holder.collectionCount.setText(dc.getFavorite_num() + "");

        // Row click and long-click handlers are attached only if a listener is set when the row
        // binds; rows bound before setOnItemClickListener get them on their next bind.
        if (listener != null) {
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onItemClick(position, v);
                }
            });

            holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    listener.onItemLongClick(position, v);
                    // Returning false leaves the long press unconsumed.
                    return false;
                }
            });
        }
        // Favourite state comes from stored preferences looked up with the application context,
        // and both branches set the icon so reused rows show the current case's state.
        if (SubjectLoveSPUtil.isSubjectLoved(context.getApplicationContext(), dc.getId())) {
            holder.loveIcon.setImageResource(R.mipmap.shoucangyou);
        } else {
            holder.loveIcon.setImageResource(R.mipmap.shoucang_wu);
        }
        // The id and label go under two distinct tag keys so whoever handles the icon click can
        // read them off the view.
        holder.loveIcon.setTag(R.id.tag_first, dc.getId());
        holder.loveIcon.setTag(R.id.tag_second, dc.getLabel());
        holder.loveIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Unlike the row handlers, this one is always attached and checks the listener at
                // click time.
                if (listener != null) {
                    listener.onItemClick(position, v);
                }
            }
        });
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        // Inflating with the parent and false applies the layout's own size params without
        // attaching the view.
        View view = inflater.inflate(R.layout.list_item_4_similar_case, viewGroup, false);
        return new CaseViewHolder(view);
    }

    public void setOnItemClickListener(OnCaseClickListener listener) {
        this.listener = listener;
    }

    public Map<String, String> getRecommendAlgorithms() {
        return recommendAlgorithms;
    }

    /**
     * Views are found once in the constructor and reused on every bind.
     */
    class CaseViewHolder extends RecyclerView.ViewHolder {
        SimpleDraweeView photo;
        TextView         subject;
        TextView         collectionCount;
        ImageView        loveIcon;

        public CaseViewHolder(View view) {
            super(view);
            photo = (SimpleDraweeView)view.findViewById(R.id.case_photo);
            subject = (TextView)view.findViewById(R.id.case_subject);
            collectionCount = (TextView)view.findViewById(R.id.tv_collection_count);
            loveIcon = (ImageView)view.findViewById(R.id.img_love);
        }
    }

    public interface OnCaseClickListener {
        void onItemClick(int position, View view);

        void onItemLongClick(int position, View view);
    }

}
