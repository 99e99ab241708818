/*
 * Second step of profile setup: shows groups of sport tags the user can tick, then on "next"
 * fetches the login info for the user id and submits the profile fields from the intent together
 * with the ticked tags. Tags come from the server; on a network error or non-zero errCode the
 * built-in defaultTag JSON is parsed instead. setData splits each group's comma-separated tagNames
 * into selectable items stored back on the entities, and responseObj is shared between the adapter
 * and improveAppUserInfo. On a successful submit the login flag is saved and MainActivity opened.
 */
package com.norlevex.wistomapp.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Toast;

import com.google.gson.Gson;
import com.norlevex.wistomapp.BaseFragmentActivity;
import com.norlevex.wistomapp.R;
import com.norlevex.wistomapp.adapter.SportsTagAdapter;
import com.norlevex.wistomapp.entity.BaseEntity;
import com.norlevex.wistomapp.entity.SportsTagWrapper;
import com.norlevex.wistomapp.entity.SportsTagWrapper.SportsTagEntity;
import com.norlevex.wistomapp.entity.SportsTagWrapper.SportsTagSelect;
import com.norlevex.wistomapp.entity.UserInfoWrapper;
import com.norlevex.wistomapp.entity.UserInfoWrapper.UserInfoEntity;
import com.norlevex.wistomapp.internet.HttpRequestManager;
import com.norlevex.wistomapp.internet.OkHttpClientManager.RequestResultCallback;
import com.norlevex.wistomapp.utils.SharePreferceUtil;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Request;

public class FavoriteSportsActivity extends BaseFragmentActivity {

	/**
	 * Set by setData and read by improveAppUserInfo; while it is still null, all three favorite
	 * strings are sent empty.
	 */
	private List<SportsTagEntity> responseObj;
	private UserInfoEntity userInfoEntity;
	
	private RecyclerView tagRV;
	
	/**
	 * Fallback in the server's response shape: errCode 0 and three groups, each with a description
	 * and comma-separated tagNames.
	 */
	private String defaultTag = "{\"errCode\":0,\"obj\":[{\"description\":\"喜欢的运动?\",\"tagNames\":\"跑步,爬山,骑车,瑜伽,羽毛球,乒乓球,篮球,其他\"},{\"description\":\"为什么运动?\",\"tagNames\":\"身体健康,增强肌肉,锻炼气息,认识朋友,兴趣爱好,陪同亲友,单位要求,其他\"},{\"description\":\"比较喜欢以下哪些运动？\",\"tagNames\":\"跑步运动,拔河比赛,趣味运动,爬山运动,篮球赛,羽毛球赛,乒乓球赛,其他\"}],\"errMsg\":\"\"}";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_favorite_sports);
		
		// Profile fields from the earlier screen; nickname, sex, height, weight and birth are read
		// from this object when submitting, so it must be present.
		userInfoEntity = (UserInfoEntity) this.getIntent().getSerializableExtra("userInfoEntity");
		
		tagRV = (RecyclerView) findViewById(R.id.favorite_sports_list);
		tagRV.setLayoutManager(new LinearLayoutManager(this));
		
		findViewById(R.id.infomation_next).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				getUserInfo();
			}
		});
		
		findViewById(R.id.title_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		getSportTag();
	}
	
	/**
	 * Two-step chain: the login info supplies the userId, and only then is the profile submitted;
	 * a non-zero errCode shows the server's message instead.
	 */
	private void getUserInfo(){
		HttpRequestManager.getLoginInfo(this, new RequestResultCallback<UserInfoWrapper>() {

			@Override
			public void onError(Request request, Exception e) {

				Toast.makeText(FavoriteSportsActivity.this, "网络可能有点问题~", Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onResponse(UserInfoWrapper response) {
				if(response.getErrCode() == 0){
					improveAppUserInfo(String.valueOf(response.getObj().getUserId()));
				}else{
					Toast.makeText(FavoriteSportsActivity.this, response.getErrMsg(), Toast.LENGTH_SHORT).show();
				}
			}
		});
	}
	
	private void improveAppUserInfo(String userId){
		String favorite = "";
		String favorite2 = "";
		String favorite3 = "";
		// Group i's ticked names are joined into favorite, favorite2 or favorite3; groups past the
		// third are ignored and missing groups send "". E.g. ticking A and B builds "A,B," and the
		// trim below makes "A,B".
		if(responseObj != null){
			if(responseObj.size() > 0){
				for (SportsTagSelect entity : responseObj.get(0).getTagSelect()) {
					if(entity.isChecked()){
						favorite += entity.getName()+",";
					}
				}
				// Drops the trailing comma; an empty string means nothing was ticked in that
				// group.
				if(favorite.length() > 0){
					favorite = favorite.substring(0, favorite.length()-1);
				}
			}
			if(responseObj.size() > 1){
				for (SportsTagSelect entity : responseObj.get(1).getTagSelect()) {
					if(entity.isChecked()){
						favorite2 += entity.getName()+",";
					}
				}
				if(favorite2.length() > 0){
					favorite2 = favorite2.substring(0, favorite2.length()-1);
				}
			}
			if(responseObj.size() > 2){
				for (SportsTagSelect entity : responseObj.get(2).getTagSelect()) {
					if(entity.isChecked()){
						favorite3 += entity.getName()+",";
					}
				}
				if(favorite3.length() > 0){
					favorite3 = favorite3.substring(0, favorite3.length()-1);
				}
			}
		}
		
		HttpRequestManager.improveAppUserInfo(this, userId, userInfoEntity.getNickName(), userInfoEntity.getSex(), userInfoEntity.getHeight()
				, userInfoEntity.getWeight(), userInfoEntity.getBirth(), favorite, favorite2, favorite3, 
				new RequestResultCallback<BaseEntity>() {
					@Override
					public void onError(Request request, Exception e) {

						Toast.makeText(FavoriteSportsActivity.this, "网络可能有点问题~", Toast.LENGTH_SHORT).show();
					}

					@Override
					public void onResponse(BaseEntity response) {
						if(response.getErrCode() == 0){
                            // The login flag is saved before MainActivity opens; this activity
                            // itself is not finished.
                            SharePreferceUtil.setUserLogin(FavoriteSportsActivity.this, true);

							startActivity(new Intent(FavoriteSportsActivity.this, MainActivity.class));
						}else{
							Toast.makeText(FavoriteSportsActivity.this, response.getErrMsg(), Toast.LENGTH_SHORT).show();
						}
					}
				});
		
	}
	
	private void getSportTag(){
		HttpRequestManager.getSportTag(this, new RequestResultCallback<SportsTagWrapper>() {

			@Override
			public void onError(Request request, Exception e) {
				// A failed request still fills the list, using the built-in default groups.
				SportsTagWrapper tag = new Gson().fromJson(defaultTag, SportsTagWrapper.class);
				setData(tag);
			}

			@Override
			public void onResponse(SportsTagWrapper response) {
				if(response.getErrCode() == 0){
					setData(response);
				}else{
					SportsTagWrapper tag = new Gson().fromJson(defaultTag, SportsTagWrapper.class);
					setData(tag);
				}
			}
		});
	}
	
	private void setData(SportsTagWrapper wrapper){
		// The server list replaces responseObj and its entities are modified in place.
		this.responseObj = wrapper.getObj();
		SportsTagWrapper entity2;
    	for (SportsTagEntity entity : responseObj) {
    		// Groups with null or empty tagNames keep their existing tagSelect.
    		if(entity.getTagNames() != null && !"".equals(entity.getTagNames())){
    			String tagNames[] = entity.getTagNames().split(",");
        		List<SportsTagSelect> tagSelects = new ArrayList<SportsTagWrapper.SportsTagSelect>();
        		for (int i = 0; i < tagNames.length; i++) {
        			// SportsTagSelect is an inner class, so each item needs an enclosing
        			// SportsTagWrapper instance; a new throwaway wrapper is made for each one.
        			entity2 = new SportsTagWrapper();
                    SportsTagSelect e = entity2.new SportsTagSelect();
        			e.setName(tagNames[i]);
        			tagSelects.add(e);
        		}
        		entity.setTagSelect(tagSelects);
    		}
    	}
    	// The adapter receives the same list whose checked states improveAppUserInfo later reads.
    	tagRV.setAdapter(new SportsTagAdapter(this, responseObj));
	}
}
