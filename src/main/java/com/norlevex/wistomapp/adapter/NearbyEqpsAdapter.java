/*
 * Lists nearby equipment with address, area and distance in kilometers, plus a navigation button
 * on each row. Tapping the button calls toNav with the row's address and gps string. toNav splits
 * that string, checks installed packages through PhoneMapUtil.getApkList and adds one action-sheet
 * entry for each recognised map app, or opens a web map when none is installed.
 */
package com.norlevex.wistomapp.adapter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.norlevex.wistomapp.R;
import com.norlevex.wistomapp.entity.NearbyEqpsWrapper;
import com.norlevex.wistomapp.utils.DisplayUtil;
import com.norlevex.wistomapp.utils.GpsUtils;
import com.norlevex.wistomapp.utils.PhoneMapUtil;
import com.norlevex.wistomapp.widget.ActionSheetDialog;

import java.util.List;

/**
 * 简介：附近器材列表适配器
 */
public class NearbyEqpsAdapter extends RecyclerView.Adapter<NearbyEqpsAdapter.FoundViewHolder> {

    private List<NearbyEqpsWrapper.NearbyEqpsEntity> dataList;
    private Context mContext;

    class FoundViewHolder extends RecyclerView.ViewHolder {

        ImageView goingIV;//导航
        TextView titleTV;//地址
        TextView distanceTV;//距离
        TextView contentTV;//区域

        public FoundViewHolder(View view) {
            super(view);

            goingIV = view.findViewById(R.id.item_eqps_going);
            titleTV = view.findViewById(R.id.item_eqps_name);
            distanceTV = view.findViewById(R.id.item_eqps_distance);
            contentTV = view.findViewById(R.id.item_eqps_addr);
        }
    }

    public NearbyEqpsAdapter(Context context, List<NearbyEqpsWrapper.NearbyEqpsEntity> dataList) {
        this.dataList = dataList;
        this.mContext = context;
    }

    @Override
    public FoundViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new FoundViewHolder(LayoutInflater.from(mContext).inflate(R.layout.item_nearby_eqps,parent,false));
    }

    @Override
    public void onBindViewHolder(FoundViewHolder holder, int position) {
        // final so the navigation listener captures this row; each bind sets a new listener, so
        // recycled holders never navigate to an old address.
        final NearbyEqpsWrapper.NearbyEqpsEntity infoPageEntity = dataList.get(position);
        holder.titleTV.setText(infoPageEntity.getAddress());
        holder.contentTV.setText(infoPageEntity.getArea());
        // The raw distance is divided by 1000.0 to get the kilometer figure, e.g. 1500 becomes
        // 1.5, then formatted with 2 passed to getDiceNumberString.
        holder.distanceTV.setText("距离" + DisplayUtil.getDiceNumberString(infoPageEntity.getDistance()/1000.0, 2) + "公里");
        holder.goingIV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toNav(infoPageEntity.getAddress(),infoPageEntity.getGps());
            }
        });
    }

    @Override
    public int getItemCount() {
        return dataList == null ? 0 : dataList.size();
    }

    /**
     * Precondition: gps holds at least two comma-separated numbers. Every use reads split[1]
     * before split[0], so the second part comes first in the URI and in each conversion. A null or
     * empty gps only shows a toast and opens nothing.
     */
    private void toNav(String address,String gps){
        if (gps == null || gps.equals("")){
            Toast.makeText(mContext, "信息错误，无法完成导航", Toast.LENGTH_SHORT).show();
            return;
        }
        final String[] split = gps.split(",");
        //选择地图应用
        ActionSheetDialog dialog = new ActionSheetDialog(mContext).builder();
        // 获取已安装应用程序的包信息
        List<String> pName = PhoneMapUtil.getApkList(mContext);

        // Counts the map entries added to the sheet; zero chooses the web fallback, anything else
        // shows the sheet.
        int count = 0;
        //检验是否有百度地图应用
        if (pName.contains("com.baidu.BaiduMap")){
            count++;
            dialog.addSheetItem("百度地图", ActionSheetDialog.SheetItemColor.Black, new ActionSheetDialog.OnSheetItemClickListener() {
                @Override
                public void onClick(int which) {
                    // A failing start, such as no activity handling the custom URI scheme, is
                    // caught and reported by a toast instead of crashing.
                    try {
                        Intent intent = new Intent();
                        intent.setData(Uri.parse("baidumap://map/marker?location="+split[1]+","+split[0]+"&title=目的地&content=智能器材&traffic=on"));
                        mContext.startActivity(intent);
                    }catch (Exception e){
                        Toast.makeText(mContext, "您尚未安装百度地图或地图版本过低", Toast.LENGTH_SHORT).show();
                        e.printStackTrace();
                    }
                }
            });
        }
        //检验是否有高德地图
        if(pName.contains("com.autonavi.minimap")){
            count++;
            dialog.addSheetItem("高德地图", ActionSheetDialog.SheetItemColor.Black, new ActionSheetDialog.OnSheetItemClickListener() {
                @Override
                public void onClick(int which) {
                    try {
                        // Coordinates pass through GpsUtils.bd09_To_Gcj02 before the helper is
                        // called; number-parsing errors land in the same catch as launch errors
                        // and show the same toast.
                        double[] bdPoint = GpsUtils.bd09_To_Gcj02(Double.valueOf(split[1]),Double.valueOf(split[0]));
                        PhoneMapUtil.goNaviByGaoDeMap(mContext,bdPoint[0], bdPoint[1]);
                    }catch (Exception e){
                        Toast.makeText(mContext, "您尚未安装高德地图或地图版本过低", Toast.LENGTH_SHORT).show();
                    }
                }
            });
        }
        // With no map app found the sheet is never shown; Double.valueOf here is outside any try,
        // so non-numeric gps parts throw NumberFormatException from this call.
        if (count == 0){
            PhoneMapUtil.openWebMap(mContext, Double.valueOf(split[1]), Double.valueOf(split[0]), address);
        }else {
            dialog.show();
        }
    }
}
