/*
 * Collects a new user's sex and nickname and passes them on in a UserInfoEntity attached to the
 * next screen's Intent. The entity is filled with defaults in onCreate: birth date, sex 1, weight
 * 70, height 170 and a time-based nickname also shown in the text field. The sex buttons overwrite
 * sex and swap the icons and label colors. The skip button substitutes the time-based nickname
 * when the field is empty, while the next button refuses an empty nickname.
 */
package com.norlevex.wistomapp.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.norlevex.wistomapp.BaseFragmentActivity;
import com.norlevex.wistomapp.R;
import com.norlevex.wistomapp.entity.UserInfoWrapper;

public class RegisterDoneActivity extends BaseFragmentActivity {

	private ImageView boyIV, girlIV;
	private TextView boyTV, girlTV;
	private EditText nickNameET;
	
	private UserInfoWrapper.UserInfoEntity userInfoEntity;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_register_done);
		
		// UserInfoEntity is a non-static inner class, so a UserInfoWrapper instance is created
		// just to serve as its enclosing object.
		userInfoEntity = new UserInfoWrapper().new UserInfoEntity();
		
		findViewById(R.id.title_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		findViewById(R.id.title_skip).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String nickName = nickNameET.getText().toString().trim();
				if (nickName.equals("")) {
					// The default nickname is the current time in whole 100-second units. For
					// example, 1,234,567,890 ms gives "12345", so two screens opened within the
					// same 100 seconds get the same default.
					nickName = String.valueOf(System.currentTimeMillis() / 100000);
				}
				userInfoEntity.setNickName(nickName);
				// Skipping sends the entity, with its defaults and any sex choice made so far, to
				// FavoriteSportsActivity instead of RegisterInfoActivity.
				startActivity(new Intent(RegisterDoneActivity.this, FavoriteSportsActivity.class).putExtra("userInfoEntity", userInfoEntity));
			}
		});
		
		boyIV = (ImageView) findViewById(R.id.regist_sex_boy);
		girlIV = (ImageView) findViewById(R.id.regist_sex_girl);
		boyTV = (TextView) findViewById(R.id.regist_sex_boy_text);
		girlTV = (TextView) findViewById(R.id.regist_sex_girl_text);

		boyIV.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Sex is stored as 1 for this button and 2 for the other. Each handler sets both
				// icons and both label colors, so the last tap wins.
				userInfoEntity.setSex(1);
				boyIV.setImageResource(R.mipmap.register_done_boy);
				girlIV.setImageResource(R.mipmap.register_done_ungirl);
				boyTV.setTextColor(getResources().getColor(R.color.color_333333));
				girlTV.setTextColor(getResources().getColor(R.color.color_999999));
			}
		});

		girlIV.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				userInfoEntity.setSex(2);
				girlIV.setImageResource(R.mipmap.register_done_girl);
				boyIV.setImageResource(R.mipmap.register_done_unboy);
				girlTV.setTextColor(getResources().getColor(R.color.color_333333));
				boyTV.setTextColor(getResources().getColor(R.color.color_999999));
			}
		});
		
		// The click listeners above read nickNameET, and it is assigned here before onCreate
		// returns, so it is set before any click can arrive.
		nickNameET = (EditText) findViewById(R.id.regist_nickname);

		// These defaults are what the next screens receive unless changed. Sex 1 matches the boy
		// button, though the icons keep their layout state until a button is tapped.
		userInfoEntity.setBirth("1985-8-8");
		userInfoEntity.setSex(1);
		userInfoEntity.setWeight(70);
		userInfoEntity.setHeight(170);
		String nickName = String.valueOf(System.currentTimeMillis() / 100000);
		userInfoEntity.setNickName(nickName);
		nickNameET.setText(nickName);
		
		findViewById(R.id.infomation_next).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Unlike skip, this path shows a toast and stays on the screen when the trimmed
				// nickname is empty.
				String nickName = nickNameET.getText().toString().trim();
				if (nickName.equals("")) {
					Toast.makeText(RegisterDoneActivity.this, "昵称不能为空", Toast.LENGTH_SHORT).show();
					return;
				}
				userInfoEntity.setNickName(nickName);
				startActivity(new Intent(RegisterDoneActivity.this, RegisterInfoActivity.class).putExtra("userInfoEntity", userInfoEntity));
			}
		});
	}
}
