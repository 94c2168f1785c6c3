/*
 * Shows the photos of one decoration case, each sized to the screen width and captioned with its
 * position, and opens a full-screen photo pager on tap. The first headerCount items get a fixed
 * caption instead of a number, so setHeaderCount must be called before the list is bound. Each tap
 * rebuilds an ImageModel list from every item and passes the tapped position. That position
 * therefore indexes the same list, header items included.
 */
package com.lorlaren.decoration.pages.adapter;

import android.content.Context;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.raltetor.base.common.utils.ActivityUtil;
import com.raltetor.base.common.utils.DensityUtil;
import com.lorlaren.decoration.R;
import com.lorlaren.decoration.bean.CaseDetailImage;
import com.lorlaren.decoration.bean.ImageModel;
import com.lorlaren.decoration.pages.PhotoPageActivity;
import com.lorlaren.decoration.utils.ImageLoaderManager;

import java.util.ArrayList;
import java.util.List;

public class CaseDetailImageAdapter extends BaseItemAdapter<CaseDetailImage>{
    /**
     * Number of leading items that get the fixed caption. The items after them are numbered from
     * 1.
     */
    private int headerCount = 0;
    public CaseDetailImageAdapter(Context context) {
        super(context);
    }

    @Override
    protected BaseViewHolder createHolder(View view) {
        return new CaseDetailImageViewHolder(view);
    }

    @Override
    protected void bindViewHolder(BaseViewHolder holder, int position) {
        currentHolder = (CaseDetailImageViewHolder) holder;
        final CaseDetailImage image = items.get(position);
        ViewGroup.LayoutParams layoutParams = currentHolder.cover.getLayoutParams();
        // Missing or zero dimensions fall back to a 0.75 ratio. Otherwise the height follows the
        // photo's aspect ratio. For example, an 800 by 600 photo gives a rate of 0.75. With a 1080
        // px screen and 30dp equal to 90 px, the height is (1080 - 90) * 0.75 = 742 px.
        if(TextUtils.isEmpty(image.getWidth()) || TextUtils.isEmpty(image.getHeight()) || image.getWidth().equals("0") || image.getHeight().equals("0")){
            layoutParams.width = ActivityUtil.getScreenWidth(context);
            layoutParams.height = (int) ((layoutParams.width - DensityUtil.dp2px(context, 30f)) * 0.75);
        }else {
            float h = Float.valueOf(image.getHeight());
            float w = Float.valueOf(image.getWidth());
            float rate = h/w;
            layoutParams.width = ActivityUtil.getScreenWidth(context);
            layoutParams.height = (int) ((layoutParams.width - DensityUtil.dp2px(context, 30f)) * rate);
        }
        currentHolder.cover.setLayoutParams(layoutParams);

        ImageLoaderManager.getInstance().show(image.getPhoto_url(),currentHolder.cover);
        // With headerCount 1, position 0 gets the fixed caption and position 1 shows as number 1
        // before its description. With headerCount 0, every item is numbered from 1.
        if(position > headerCount - 1)
            currentHolder.description.setText(Html.fromHtml("<font color='#ff4049'><big><big>"+(position+1 - headerCount)+"</big></big></font> "+image.getPhoto_des()));
        else
            currentHolder.description.setText("户型图");

        currentHolder.cover.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The list is rebuilt on every tap from the current items, and photo_url fills
                // both the big and the small image URL.
                List<ImageModel> list = new ArrayList<>();
                for(CaseDetailImage img : items){
                    ImageModel model = new ImageModel();
                    model.setId(img.getPhoto_id());
                    model.setImgurl_big(img.getPhoto_url());
                    model.setImgurl_small(img.getPhoto_url());
                    model.setDes(img.getPhoto_des());
                    list.add(model);
                }
                PhotoPageActivity.start(context,list, position);
            }
        });
    }

    private CaseDetailImageViewHolder currentHolder;

    public static class CaseDetailImageViewHolder extends BaseViewHolder{
        public View itemView;
        private ImageView cover;
        private TextView description;

        public CaseDetailImageViewHolder(View itemView) {
            super(itemView);
            this.itemView = itemView;

            cover = (ImageView) itemView.findViewById(R.id.iv_cover);
            description = (TextView) itemView.findViewById(R.id.photo_description);
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.item_case_detail;
    }

    public void setHeaderCount(int headerCount) {
        this.headerCount = headerCount;
    }
}
