/*
 * Location picker that hands an AddressWrapper.AddressEntity back to its caller through setResult
 * with code 3, under the extra "addressEntity". init starts two requests: getAddressPage fills a
 * RecyclerView of addresses, and getCityAndLocal turns the GlobalVariable coordinates into the
 * text shown as the current address. The caller gets a result in three ways. Tapping a list row
 * returns that row. Tapping the current address repeats the lookup behind a loading dialog and
 * returns its answer. Tapping hide returns an empty address at the current coordinates.
 */
package com.norlevex.wistomapp.ui;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.norlevex.wistomapp.BaseFragmentActivity;
import com.norlevex.wistomapp.GlobalVariable;
import com.norlevex.wistomapp.R;
import com.norlevex.wistomapp.adapter.AddressAdapter;
import com.norlevex.wistomapp.entity.AddressWrapper;
import com.norlevex.wistomapp.entity.BaseEntity;
import com.norlevex.wistomapp.internet.HttpRequestManager;
import com.norlevex.wistomapp.internet.OkHttpClientManager;
import com.norlevex.wistomapp.utils.DisplayUtil;
import com.norlevex.wistomapp.widget.LoadingDialog;
import com.norlevex.wistomapp.widget.UniversalItemDecoration;

import java.util.List;

import okhttp3.Request;

public class AddressActivity extends BaseFragmentActivity implements AddressAdapter.OnItemClickLisener {

    //view相关
    private RecyclerView contentRV;

    //适配器
    private AddressAdapter listAdapter;
    /**
     * This is the same list object the adapter holds. Later refreshes clear and refill it in place
     * rather than replacing it, which keeps the adapter's reference valid.
     */
    private List<AddressWrapper.AddressEntity> infoEntities;

    //数据相关
    private TextView nowAddressTV;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_address);
        init();
    }

    private void init(){
        //返回
        findViewById(R.id.title_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AddressActivity.this.finish();
            }
        });

        contentRV = findViewById(R.id.content_content);
        contentRV.setLayoutManager(new LinearLayoutManager(AddressActivity.this));
        // Gives every row a 0.5 dp bottom gap drawn in the #f5f5f5 colour, acting as a divider.
        // dip2px converts the size to pixels for the screen.
        contentRV.addItemDecoration(new UniversalItemDecoration(){
            @Override
            public Decoration getItemOffsets(int position) {
                ColorDecoration decoration = new ColorDecoration();
                decoration.decorationColor = Color.parseColor("#f5f5f5");
                decoration.bottom = DisplayUtil.dip2px(AddressActivity.this,0.5f);
                return decoration;
            }
        });

        //不显示
        findViewById(R.id.address_hide).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // AddressEntity and LocationEntity are inner classes, so each needs an enclosing
                // AddressWrapper instance, hence the new AddressWrapper().new form.
                AddressWrapper.AddressEntity addressEntity = new AddressWrapper().new AddressEntity();
                addressEntity.setAddress("");
                // LocationEntity is given longitude then latitude, while getCityAndLocal below
                // gets latitude then longitude. Keep each order as it is when editing.
                addressEntity.setLocation(new AddressWrapper().new LocationEntity(GlobalVariable.LONGITUDE,GlobalVariable.LATITUDE));
                setResult(3,new Intent().putExtra("addressEntity", addressEntity));
                AddressActivity.this.finish();
            }
        });

        //当前定位相关
        nowAddressTV = findViewById(R.id.address_now);
        nowAddressTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getAddress(true);
            }
        });

        //获取数据
        getInfoList();
        // Runs silently: with isShow false the reply only fills nowAddressTV and the screen stays
        // open.
        getAddress(false);
    }

    /**
     * 获取当前用户位置信息
     */
    private void getAddress(final boolean isShow){
        // With isShow true (a tap on the current address), a loading dialog covers the request,
        // and a successful reply is also returned to the caller and closes the screen.
        if (isShow){
            LoadingDialog.showDialog(this);
        }
        HttpRequestManager.getCityAndLocal(AddressActivity.this, GlobalVariable.LATITUDE,GlobalVariable.LONGITUDE,"",new OkHttpClientManager.RequestResultCallback<BaseEntity>() {
            @Override
            public void onError(Request request, Exception e) {
                // Called on both outcomes whether or not isShow showed the dialog.
                LoadingDialog.disDialog();
            }
            @Override
            public void onResponse(BaseEntity response) {
                LoadingDialog.disDialog();
                // A nonzero error code leaves the text unchanged and, after a tap, keeps the
                // screen open with no message.
                if (response.getErrCode() == 0){
                    AddressWrapper.AddressEntity addressEntity = new AddressWrapper().new AddressEntity();
                    addressEntity.setAddress(response.getObj());
                    addressEntity.setLocation(new AddressWrapper().new LocationEntity(GlobalVariable.LONGITUDE,GlobalVariable.LATITUDE));
                    nowAddressTV.setText(addressEntity.getAddress());
                    if (isShow){
                        setResult(3,new Intent().putExtra("addressEntity", addressEntity));
                        AddressActivity.this.finish();
                    }
                }
            }
        });
    }

    /**
     * 获取附近信息
     */
    private void getInfoList(){
        HttpRequestManager.getAddressPage(AddressActivity.this, new OkHttpClientManager.RequestResultCallback<AddressWrapper>() {
            @Override
            public void onError(Request request, Exception e) {
                Toast.makeText(AddressActivity.this,"网络可能有点问题~",Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onResponse(AddressWrapper response) {
                // A null response is dropped without touching the list or showing anything.
                if (response == null){
                    return;
                }
                if (response.getErrCode() == 0){
                    List<AddressWrapper.AddressEntity> entities = response.getObj();
                    //刷新适配器
                    if (listAdapter == null){
                        // The first reply creates the adapter around the received list and
                        // registers this activity for row taps. A later reply reuses that adapter
                        // and refills its list.
                        infoEntities = entities;
                        listAdapter = new AddressAdapter(AddressActivity.this,infoEntities);
                        listAdapter.setOnItemClickLisener(AddressActivity.this);
                        contentRV.setAdapter(listAdapter);
                    }else{
                        infoEntities.clear();
                        infoEntities.addAll(entities);
                        listAdapter.notifyDataSetChanged();
                    }

                }
            }
        });
    }

    /**
     * A tapped row returns its own entity unchanged, with the same code 3 and extra key as the
     * other two exits.
     */
    @Override
    public void onItemClick(int position, AddressWrapper.AddressEntity addressEntity) {
        setResult(3,new Intent().putExtra("addressEntity", addressEntity));
        AddressActivity.this.finish();
    }
}
