/*
 * Shows a list of nearby parks in a popup below an anchor view, two thirds of the screen wide, and
 * passes item clicks straight to the caller's listener. The list, the listener and the height are
 * fixed at construction. showSPW and notifyDataSetChanged only ask the adapter to refresh its
 * rows.
 */
package com.norlevex.wistomapp.widget;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.norlevex.wistomapp.R;
import com.norlevex.wistomapp.adapter.SimpleItemAdapter;
import com.norlevex.wistomapp.entity.NearParksWrapper;
import com.norlevex.wistomapp.utils.DisplayUtil;

import java.util.List;

/**
 * description：选择列表弹出窗口
 */
public class SelectPopWindow extends PopupWindow {

    private View conentView;
    private ListView contentLV;
    private SimpleItemAdapter simpleItemAdapter;

    public SelectPopWindow(Context context, int screenWidth, List<NearParksWrapper.NearParkEntity> datas, AdapterView.OnItemClickListener onItemClickListener) {
        // 列表页面显示的内容view
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        conentView = inflater.inflate(R.layout.view_select_popwindow, null);
        contentLV = (ListView) conentView.findViewById(R.id.select_popwindow_lv);
        simpleItemAdapter = new SimpleItemAdapter(datas, context);
        contentLV.setAdapter(simpleItemAdapter);
        contentLV.setItemsCanFocus(true); // 设置Item可获得焦点
        contentLV.setOnItemClickListener(onItemClickListener);
        // 设置SPW的综合属性
        this.setContentView(conentView);// 主体容器
        this.setWidth(DisplayUtil.getScreenWidth(context) * 2 / 3);// 宽
        // The height is chosen once from the item count. Up to six items wrap their content; more
        // are capped at 240 dp and scroll inside the ListView.
        if (datas.size() > 6) {
            this.setHeight(DisplayUtil.dip2px(context, 240));// 最高240
        } else {
            this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);// 随着view数量高度波动
        }
        // Focusable together with outside-touchable, plus the background drawable set below, lets
        // the popup take key input and react to touches outside it.
        this.setFocusable(true);// 获取焦点
        this.setOutsideTouchable(true);
        this.update();
        ColorDrawable dw = new ColorDrawable(0000000);
        this.setBackgroundDrawable(dw);
        this.setAnimationStyle(R.style.AnimationPreview);// 动画风格
    }

    /**
     * Asks the adapter to refresh its rows before the popup opens directly under the anchor view.
     */
    public void showSPW(View view) {
        if (null != simpleItemAdapter) {
            simpleItemAdapter.notifyDataSetChanged();
        }
        showAsDropDown(view);
    }

    public void notifyDataSetChanged() {
        if (null != simpleItemAdapter) {
            simpleItemAdapter.notifyDataSetChanged();
        }
    }
}
