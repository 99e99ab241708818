/*
 * Shows the city list in a RecyclerView where one entry, a HotCityEntity, is replaced by a nested
 * three-column grid of the hot cities, and every other entry is a plain text row. The grid gets
 * its own GridListAdapter and the same InnerListener, so picks from either level reach one
 * dismiss(pos, data). updateData swaps the list, scrollToSection searches it for the index bar,
 * and autoLocate fires the listener's locate() on the first bind of the grid row once a listener
 * is set.
 */
package com.norlevex.wistomapp.widget.cityselect;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.norlevex.wistomapp.utils.DisplayUtil;

import java.util.List;

/**
 * The city list. A HotCityEntity in the list is shown as the hot-city grid, every other entry as
 * a one-line row. Picks from the rows and from the grid go to the InnerListener's dismiss().
 */
public class CityListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static final int VIEW_TYPE_HOT = 0;
    private static final int VIEW_TYPE_CITY = 1;

    private Context mContext;
    private List<CityEntity> mData;
    private List<HotCityEntity> mHotData;
    private GridListAdapter.InnerListener mInnerListener;
    private LinearLayoutManager mLayoutManager;
    private boolean autoLocate;

    public interface OnPickListener {
        void onPick(int position, CityEntity data);

        void onLocate();

        void onCancel();
    }

    /**
     * hotData feeds the grid; in data, a HotCityEntity entry only marks where the grid row goes.
     */
    public CityListAdapter(Context context, List<CityEntity> data, List<HotCityEntity> hotData) {
        this.mContext = context;
        this.mData = data;
        this.mHotData = hotData;
    }

    /**
     * When set, the listener's locate() is called once, as the list is first shown.
     */
    public void autoLocate(boolean auto) {
        this.autoLocate = auto;
    }

    public void setInnerListener(GridListAdapter.InnerListener listener) {
        this.mInnerListener = listener;
    }

    public void setLayoutManager(LinearLayoutManager manager) {
        this.mLayoutManager = manager;
    }

    public void updateData(List<CityEntity> data) {
        this.mData = data;
        notifyDataSetChanged();
    }

    /**
     * Scrolls the first city of the section named by the index bar to the top.
     */
    public void scrollToSection(String index) {
        // Needs setLayoutManager first. Matches each entry's section by prefix, in list order, and
        // does nothing when none matches. Example: with entries [hot header, "Aba" (pinyin "aba"),
        // "Beijing" (pinyin "beijing")] and index "B", the sections are the header name, "A" and
        // "B", so i = 2 is scrolled to the top with no offset.
        for (int i = 0; i < mData.size(); i++) {
            if (mData.get(i).getSection().startsWith(index)) {
                mLayoutManager.scrollToPositionWithOffset(i, 0);
                return;
            }
        }
    }

    @Override
    public int getItemViewType(int position) {
        return mData.get(position) instanceof HotCityEntity ? VIEW_TYPE_HOT : VIEW_TYPE_CITY;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == VIEW_TYPE_HOT) {
            // The whole hot grid is one row of this list: full width, height wrapping its cells,
            // three columns, with padding of 10dp left, 5dp top and bottom, and 20dp right.
            RecyclerView grid = new RecyclerView(mContext);
            grid.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
            int padding = DisplayUtil.dip2px(mContext, 10);
            grid.setPadding(padding, padding / 2, padding * 2, padding / 2);
            grid.setLayoutManager(new GridLayoutManager(mContext, 3));
            return new RecyclerView.ViewHolder(grid) {
            };
        }
        // City rows are a bare TextView 44dp tall, with the text centred vertically and 16dp of
        // left padding.
        TextView textView = new TextView(mContext);
        textView.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                DisplayUtil.dip2px(mContext, 44)));
        textView.setGravity(Gravity.CENTER_VERTICAL);
        textView.setPadding(DisplayUtil.dip2px(mContext, 16), 0, 0, 0);
        textView.setTextSize(15);
        textView.setTextColor(Color.parseColor("#333333"));
        return new RecyclerView.ViewHolder(textView) {
        };
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder.getItemViewType() == VIEW_TYPE_HOT) {
            // A fresh grid adapter is built over mHotData on each bind, not over the bound entry,
            // and it takes the listener current at that moment.
            GridListAdapter gridAdapter = new GridListAdapter(mContext, mHotData);
            gridAdapter.setInnerListener(mInnerListener);
            ((RecyclerView) holder.itemView).setAdapter(gridAdapter);
            if (autoLocate && mInnerListener != null) {
                // Cleared before locate() is called, so rebinding the grid row does not locate
                // again; while no listener is set, nothing happens and the flag waits for a later
                // bind.
                autoLocate = false;
                mInnerListener.locate();
            }
            return;
        }
        // The position and entry are captured at bind time and become the arguments of dismiss()
        // on a tap.
        final int pos = holder.getAdapterPosition();
        final CityEntity data = mData.get(pos);
        ((TextView) holder.itemView).setText(data.getName());
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mInnerListener != null) {
                    mInnerListener.dismiss(pos, data);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty here, though scrollToSection still needs a list.
        return mData == null ? 0 : mData.size();
    }
}
