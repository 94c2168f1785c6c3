/*
 * Shows one decoration photo full screen with a row of text chips under it. start serialises the
 * ImageModel to JSON in the intent, and onCreate parses it back, closing at once if no model comes
 * back. onCreate then loads the large image and turns the photo's description, title and case
 * details into chips. getTags decides which strings become chips, and newTagView draws each one in
 * code with no item layout. Every way out goes through finish, which adds the slide-out animation.
 */
package com.lorlaren.decoration.pages.tagImage;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorlaren.decoration.R;
import com.lorlaren.decoration.bean.ImageModel;
import com.lorlaren.decoration.pages.BaseDecorationActivity;
import com.lorlaren.decoration.utils.ImageLoaderManager;
import com.raltetor.base.common.utils.DensityUtil;
import com.raltetor.base.common.utils.JsonConverter;

import java.util.ArrayList;
import java.util.List;

/**
 * 标注图片：大图加上图片的标签（描述、标题、所属案例的户型/风格/面积/价格），从底部滑入，关闭时滑出
 */
public class TagImageActivity extends BaseDecorationActivity {
    /**
     * Extra key shared by start, which writes the JSON, and onCreate, which reads it.
     */
    private static final String IMAGE_DATA = "image_data";

    @Override
    public String getPageId() {
        return null;
    }

    public static void start(Context context, ImageModel photo) {
        Intent intent = new Intent(context, TagImageActivity.class);
        intent.putExtra(IMAGE_DATA, JsonConverter.toJsonString(photo));
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ImageModel photo = JsonConverter.parseObjectFromJsonString(getIntent().getStringExtra(IMAGE_DATA), ImageModel.class);
        // With no model there is nothing to show, so the page closes before setContentView and
        // none of the views below are touched.
        if (photo == null) {
            finish();
            return;
        }
        setContentView(R.layout.activity_tag_image);
        ImageLoaderManager.getInstance().show(photo.getImgurl_big(), (ImageView) findViewById(R.id.iv_tag_image));
        findViewById(R.id.tv_tag_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        LinearLayout tagsLayout = (LinearLayout) findViewById(R.id.ll_tags);
        // Chips are added in getTags order to ll_tags; with no tags the row stays empty.
        for (String tag : getTags(photo)) {
            tagsLayout.addView(newTagView(tag));
        }
    }

    /**
     * Example: des "Kitchen", label "Kitchen" and no subject_info give a single chip, because
     * addTag drops repeats and empty strings.
     */
    private static List<String> getTags(ImageModel photo) {
        List<String> tags = new ArrayList<>();
        addTag(tags, photo.getDes());
        addTag(tags, photo.getLabel());
        if (photo.subject_info != null) {
            addTag(tags, photo.subject_info.getHouse_type_name());
            addTag(tags, photo.subject_info.getStyle_name());
            addTag(tags, photo.subject_info.getArea());
            addTag(tags, photo.subject_info.getPrice());
        }
        return tags;
    }

    /**
     * A linear contains is enough here, as the list never holds more than six entries.
     */
    private static void addTag(List<String> tags, String tag) {
        if (!TextUtils.isEmpty(tag) && !tags.contains(tag)) {
            tags.add(tag);
        }
    }

    private TextView newTagView(String tag) {
        int padH = DensityUtil.dp2px(this, 12);
        int padV = DensityUtil.dp2px(this, 5);
        GradientDrawable bg = new GradientDrawable();
        // Black at alpha 0x99, so the photo shows through the chip; the stroke width 1 below is in
        // raw pixels, not dp.
        bg.setColor(0x99000000);
        bg.setStroke(1, getResources().getColor(R.color.color_white));
        bg.setCornerRadius(DensityUtil.dp2px(this, 14));
        TextView view = new TextView(this);
        view.setText(tag);
        // Unitless setTextSize is in sp.
        view.setTextSize(13);
        view.setTextColor(getResources().getColor(R.color.color_white));
        view.setPadding(padH, padV, padH, padV);
        view.setBackground(bg);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        // Only a right margin, so chips sit 8dp apart with the first one flush left.
        params.rightMargin = DensityUtil.dp2px(this, 8);
        view.setLayoutParams(params);
        return view;
    }

    @Override
    public void finish() {
        super.finish();
        // Runs after super.finish so the exit animation applies to this close, whether it comes
        // from the close button or from the early return in onCreate.
        overridePendingTransition(R.anim.slide_bottom_none, R.anim.translate_dialog_out);
    }
}
