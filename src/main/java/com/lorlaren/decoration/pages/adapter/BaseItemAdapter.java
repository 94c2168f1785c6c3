/*
 * Supplies the shared machinery of the list adapters here. It owns the item list and reports one
 * placeholder row when that list is empty. In getView it either inflates a row and tags it with a
 * holder or reuses the holder of a recycled view, then calls the subclass's bindViewHolder.
 * Subclasses only name a layout, create their holder and bind a position, while setItems and
 * appendItems change the data and refresh the view.
 */
package com.lorlaren.decoration.pages.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;

import com.raltetor.base.common.widget.EmptyView;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseItemAdapter<T> extends BaseAdapter {

    protected LayoutInflater inflater;

    protected final ArrayList<T> items;

    private View emptyView;

    private boolean wrapEmptyHeight = false;

    protected Context context;

    public BaseItemAdapter(Context context) {
        this.context = context;
        // Rows are inflated against the application context, while the context passed in stays in
        // the field for subclasses to use, for example to start activities.
        inflater = LayoutInflater.from(this.context.getApplicationContext());
        items = new ArrayList<>();
    }

    /**
     * Copies the given elements into the owned list, so later changes to the caller's list do not
     * show until setItems is called again. A null list makes addAll throw after clear has already
     * emptied the data.
     */
    public void setItems(List<T> items) {
        this.items.clear();
        this.items.addAll(items);
        notifyDataSetChanged();
    }

    public void appendItems(List<T> items) {
        this.items.addAll(items);
        notifyDataSetChanged();
    }

    // With no data a single row is reported so the empty view can be shown
    @Override
    public int getCount() {
        return items.size() == 0 ? 1 : items.size();
    }

    public int getDataSize() {
        return items.size();
    }

    @Override
    public T getItem(int i) {
        return items.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    // 1 = data row, 2 = empty view
    @Override
    public int getItemViewType(int position) {
        return items.size() == 0 ? 2 : 1;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        BaseViewHolder holder;
        switch (getItemViewType(i)) {
            case 1:
                // There are three cases. A fresh row is inflated and its holder stored as the tag.
                // A recycled row with a holder tag is rebound. A recycled view without one, such
                // as the empty view, is replaced by a newly inflated row.
                if (view == null) {
                    view = inflater.inflate(getLayoutId(), viewGroup, false);
                    holder = createViewHolder(view);
                    view.setTag(holder);
                } else if (view.getTag() instanceof BaseViewHolder) {
                    holder = (BaseViewHolder) view.getTag();
                } else {
                    view = inflater.inflate(getLayoutId(), viewGroup, false);
                    holder = createViewHolder(view);
                    view.setTag(holder);
                }
                bindViewHolder(holder, i);
                break;
            case 2:
                if (emptyView != null) {
                    view = emptyView;
                } else {
                    view = new EmptyView(context);
                }
                // With wrapEmptyHeight off, the empty view is sized to the parent's current
                // measured height, which is 0 if the parent has not been measured yet.
                if (wrapEmptyHeight) {
                    view.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT));
                } else {
                    view.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, viewGroup.getMeasuredHeight()));
                }
                break;
            default:
                break;
        }
        return view;
    }

    public void setEmptyView(View emptyView) {
        this.emptyView = emptyView;
    }

    public void setWrapEmptyHeight(boolean wrapEmptyHeight) {
        this.wrapEmptyHeight = wrapEmptyHeight;
    }

    protected abstract int getLayoutId();

    protected BaseViewHolder createViewHolder(View itemView) {
        return createHolder(itemView);
    }

    /** The holder of a new data row; subclasses override this or createViewHolder. */
    protected BaseViewHolder createHolder(View itemView) {
        return new BaseViewHolder(itemView);
    }

    protected abstract void bindViewHolder(BaseViewHolder holder, int position);

    public static class BaseViewHolder {

        public View itemView;

        public BaseViewHolder(View itemView) {
            this.itemView = itemView;
        }

    }

}
