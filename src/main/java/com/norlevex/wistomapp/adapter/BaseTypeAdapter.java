/*
 * Base for RecyclerView adapters that mix typed data rows with an optional header, footer and
 * empty-state view. Subclasses create and bind the data rows and choose grid span sizes by view
 * type, while this class maps adapter positions to data indexes. The header takes position 0, so
 * data index = position - 1 when it is set. The footer takes the last position only when there is
 * data, and the empty view replaces every row when the list is empty. Counts and types read the
 * view fields on each call, so setting a view later needs a notify call before it shows.
 */
package com.norlevex.wistomapp.adapter;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseTypeAdapter extends RecyclerView.Adapter<BaseTypeAdapter.BaseViewHolder> {

    /**
     * Reserved view types. Entity view types must not use -1, -2 or -3, or those rows would be
     * built from the header, empty or footer view.
     */
    public static final int VIEW_TYPE_HEADER = -1, VIEW_TYPE_EMPTY = -2, VIEW_TYPE_FOOTER = -3;

    private List<? extends BaseTypeEntity> dataList;
    private OnItemClickCallBack onItemClickCallBack;

    private View mHeaderView;
    private View mFooterView;
    private View mEmptyView;

    private int initSpanSize = 1;

    private Context context;

    public BaseTypeAdapter(Context context, RecyclerView.LayoutManager layoutManager, List<? extends BaseTypeEntity> dataList) {
        // A null list is replaced with an empty one, so the size checks below never see null.
        this.dataList = dataList == null ? new ArrayList<BaseTypeEntity>() : dataList;
        this.context = context;

        // Only grid layouts get a span lookup. Each position's span comes from the subclass by
        // view type, so a header can return the full span count and fill its own row.
        if (layoutManager != null && layoutManager instanceof GridLayoutManager) {
            GridLayoutManager gridLayoutManager = (GridLayoutManager) layoutManager;
            initSpanSize = gridLayoutManager.getSpanCount();

            // The lookup calls getItemViewType, so span sizes follow the same header, footer and
            // empty rules as the rows.
            gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    int spanSize = initSpanSize;
                    int viewType = getItemViewType(position);
                    spanSize = setSpanSize(viewType);
                    return spanSize;
                }
            });

        }
    }

    /**
     * This only stores the view and sends no change notification.
     */
    public void addHeaderView(View headerView) {
        mHeaderView = headerView;
    }

    public void addFooterView(View footerView) {
        mFooterView = footerView;
    }

    public void addEmptyView(View emptyView) {
        mEmptyView = emptyView;
    }

    @Override
    public BaseViewHolder onCreateViewHolder(ViewGroup parent, int i) {
        BaseViewHolder baseViewHolder;
        switch (i) {
            case VIEW_TYPE_FOOTER:
                baseViewHolder = new BaseViewHolder(mFooterView);
                break;
            case VIEW_TYPE_EMPTY:
                baseViewHolder = new BaseViewHolder(mEmptyView);
                break;
            case VIEW_TYPE_HEADER:
                baseViewHolder = new BaseViewHolder(mHeaderView);
                break;
            default:
                baseViewHolder = onCreateView(parent, i);
                break;
        }
        return baseViewHolder;
    }

    @Override
    public void onBindViewHolder(BaseViewHolder baseViewHolder, int position) {

        // Header and footer hold caller-supplied views and get no data binding or click handler.
        if (mHeaderView != null && position == 0) {
            return;
        }

        if (mFooterView != null && position == getItemCount() - 1) {
            return;
        }

        //空布局没绑定点击事件
        if (dataList == null || dataList.size() == 0) return;

        // Example: with a header, adapter position 3 reads dataList index 2.
        int curPosition = position;
        if (mHeaderView != null) curPosition = curPosition - 1;
        final BaseTypeEntity baseTypeEntity = dataList.get(curPosition);
        // Subclasses get both the data index, for their lists, and the adapter position.
        onBindViewData(baseViewHolder, baseTypeEntity.getViewType(), curPosition, position);

        // The click reports the entity captured at bind time along with its own view type.
        baseViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onItemClickCallBack != null)
                    onItemClickCallBack.onItemClick(baseTypeEntity, baseTypeEntity.getViewType());
            }
        });
    }


    @Override
    public int getItemCount() {
        // Examples: 5 items with a header and a footer give 7 rows. 0 items with an empty view
        // give 1 row whatever the header and footer. 0 items with only a header give 1 row, the
        // header, and the footer is dropped.
        int itemCount = dataList.size();
        if (mEmptyView != null) {
            if (itemCount == 0) return 1;
        }
        if (mHeaderView != null) itemCount++;
        if (mFooterView != null && dataList.size() != 0) itemCount++;
        return itemCount;
    }


    @Override
    public int getItemViewType(int position) {
        // This is checked first so that, with no data, position 0 is the empty view even when a
        // header is set.
        if (dataList.size() == 0 && mEmptyView != null) {
            return VIEW_TYPE_EMPTY;
        }
        if (mHeaderView != null && position == 0) {
            return VIEW_TYPE_HEADER;
        }

        // getItemCount already drops the footer when there is no data, so this can only match
        // after data rows.
        if (mFooterView != null && position == getItemCount() - 1) {
            return VIEW_TYPE_FOOTER;
        }

        int curPosition = position;
        if (mHeaderView != null) curPosition = curPosition - 1;
        return dataList.get(curPosition).getViewType();
    }

    public void setOnItemClickCallBack(OnItemClickCallBack onItemClickCallBack) {
        this.onItemClickCallBack = onItemClickCallBack;
    }

    public interface OnItemClickCallBack {
        void onItemClick(BaseTypeEntity baseTypeEntity, int viewType);
    }

    public static class BaseViewHolder extends RecyclerView.ViewHolder {

        View itemView;

        public BaseViewHolder(View itemView) {
            super(itemView);
            this.itemView = itemView;
        }
    }


    /**
     * abstract
     */
    public abstract int setSpanSize(int viewType);

    /**
     * Called only for view types other than the three reserved ones.
     */
    public abstract BaseViewHolder onCreateView(ViewGroup parent, int i);

    /**
     * curPosition indexes dataList. position is the adapter position, which is one higher when a
     * header is set.
     */
    public abstract void onBindViewData(BaseViewHolder baseViewHolder, int viewType, int curPosition, int position);


    public interface ViewHolderHandler {
        int setSpanSize(int viewType);

        BaseViewHolder onCreateView(View view, int viewtype);

        void onBindViewData(BaseViewHolder baseViewHolder, int viewType, int position);

    }

}
