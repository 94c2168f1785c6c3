/*
 * Shows the designer description that DesignerDetailActivity passes as the "description" argument,
 * in a text view that scrolls on its own.
 */
package com.lorlaren.decoration.pages.decoration;

import android.os.Bundle;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.widget.TextView;

import com.lorlaren.decoration.R;
import com.lorlaren.decoration.pages.AppBaseFragment;

public class DesignerInfoFragment extends AppBaseFragment {
    @Override
    public String getPageId() {
        return null;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.layout_designer_info;
    }

    @Override
    protected void initView(View rootView) {
        TextView tvDescription = (TextView) rootView.findViewById(R.id.tv_designer_description);
        tvDescription.setMovementMethod(ScrollingMovementMethod.getInstance());
        Bundle bundle = getArguments();
        if (bundle != null) {
            String description = bundle.getString("description");
            // A missing bundle or an empty description leaves the text view with whatever its
            // layout sets.
            if (!TextUtils.isEmpty(description)) {
                tvDescription.setText(description);
            }
        }
    }
}
