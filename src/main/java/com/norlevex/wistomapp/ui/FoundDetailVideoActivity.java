/*
 * Shows one video item as a web page inside an AgentWeb view, loaded from a video-page URL built
 * from the item's id, under a header title chosen by the item's type. The item comes from the
 * intent extra "content" and stays in infoPageEntity for the later share and sign-up paths. Type 3
 * items also show a sign-up button, whose dialog feeds signUp. signUp posts the name and phone
 * through HttpRequestManager and dismisses that same dialog on any outcome. Sharing sends a link
 * to the video page through the Umeng share SDK and reports completed shares to the server, while
 * AgentWeb follows the activity's pause, resume and destroy.
 */
package com.norlevex.wistomapp.ui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.just.agentweb.AgentWeb;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;
import com.norlevex.wistomapp.BaseFragmentActivity;
import com.norlevex.wistomapp.R;
import com.norlevex.wistomapp.entity.BaseEntity;
import com.norlevex.wistomapp.entity.InfoPageWrapper;
import com.norlevex.wistomapp.internet.HttpRequestManager;
import com.norlevex.wistomapp.internet.OkHttpClientManager;
import com.norlevex.wistomapp.widget.ShareDialog;
import com.norlevex.wistomapp.widget.SignUpDialog;

import okhttp3.Request;

public class FoundDetailVideoActivity extends BaseFragmentActivity{

    /**
     * Header label set from the item's info type.
     */
    private TextView titleTV;

    /**
     * Created last in onCreate and used by onKeyDown and every lifecycle override, so those depend
     * on onCreate having reached its end.
     */
    private AgentWeb mAgentWeb;
    /**
     * Replaced on every sign-up click; the request callbacks in signUp dismiss whichever instance
     * is stored here.
     */
    private SignUpDialog signUpDialog;
    /**
     * The item read from the intent; its id, title, type and logo feed the page URL, the share
     * link and the sign-up request.
     */
    private InfoPageWrapper.InfoPageEntity infoPageEntity;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_found_detail);
        findViewById(R.id.weather_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Offers two share targets, and each button hands shareContent its platform constant,
        // WEIXIN or WEIXIN_CIRCLE.
        findViewById(R.id.detail_share).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new ShareDialog(FoundDetailVideoActivity.this).builder()
                                                         .setShequInVisiable()
                                                         .setShareWechat(new View.OnClickListener() {
                               @Override
                               public void onClick(View v) {
                                   shareContent(SHARE_MEDIA.WEIXIN);
                               }
                           })
                                                         .setShareCircle(new View.OnClickListener() {
                                                             @Override
                                                             public void onClick(View v) {
                                                                 shareContent(SHARE_MEDIA.WEIXIN_CIRCLE);
                                                             }
                                                         }).showDialog();
            }
        });
        // Read before the title, sign-up and URL code below, all of which depend on it.
        infoPageEntity = (InfoPageWrapper.InfoPageEntity) getIntent().getExtras().getSerializable("content");
        titleTV = (TextView) findViewById(R.id.info_detail_title);
        // Types 1, 2, 3, 6 and 7 each set a fixed title; other values match no case and leave the
        // layout's text in place.
        switch (infoPageEntity.getInfoType()){
            case 1:
                titleTV.setText("政务消息");
                break;
            case 2:
                titleTV.setText("体育新闻");
                break;
            case 3:
                titleTV.setText("赛事活动");
                break;
            case 6:
                titleTV.setText("视频教学");
                break;
            case 7:
                titleTV.setText("养生攻略");
                break;
        }

        // The sign-up button is made visible and wired up only for type 3 items.
        if (infoPageEntity.getInfoType() == 3){
            TextView signUpTV = (TextView) findViewById(R.id.sign_up);
            signUpTV.setVisibility(View.VISIBLE);
            signUpTV.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Kept in the field before being shown, because signUp's asynchronous
                    // callbacks dismiss it through this reference.
                    signUpDialog = new SignUpDialog(FoundDetailVideoActivity.this).builder()
                                                                              .setSingleButton(new SignUpDialog.SingUpCallBack() {
                                                                                  @Override
                                                                                  public void getSignUpInfo(String userInfo, String phoneInfo) {
                                                                                      signUp(userInfo, phoneInfo);
                                                                                  }
                                                                              });
                    signUpDialog.show();
                }
            });
        }



        // Video page for the item, e.g. infoId 7 ends the URL with ?infoId=7; the share link in
        // shareContent points to the same address.
        String mUrl = "http://info-portal.example/wap/infoVideo.html?infoId=" + infoPageEntity.getInfoId();

        // The web view fills detail_container with a default progress bar, and the chrome client
        // returns a local image as the default poster shown for video elements.
        mAgentWeb = AgentWeb.with(this)
                .setAgentWebParent((ViewGroup) findViewById(R.id.detail_container), new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
                .useDefaultIndicator()
                .setWebChromeClient(new WebChromeClient(){
                    @Override
                    public Bitmap getDefaultVideoPoster() {
                        return BitmapFactory.decodeResource(getResources(), R.mipmap.default_image);
                    }
                })
                .setWebViewClient(new WebViewClient())
                .setSecurityType(AgentWeb.SecurityType.STRICT_CHECK)
                .createAgentWeb()
                .ready()
                .go(mUrl);
    }

    /**
     * Posts a sign-up for the current item. A blank name or phone shows a toast and stops there,
     * without a request and without dismissing the dialog.
     */
    private void signUp(String userName,String phoneNumber){
        if (userName.equals("")||phoneNumber.equals("")){
            Toast.makeText(this, "请输入正确的信息", Toast.LENGTH_SHORT).show();
        }else{
            // Arguments go as item id converted to a string, item title, phone, then name; the
            // name is passed last even though it is this method's first parameter.
            HttpRequestManager.signUp(this, String.valueOf(infoPageEntity.getInfoId()), infoPageEntity.getTitle(), phoneNumber, userName, new OkHttpClientManager.RequestResultCallback<BaseEntity>() {
                @Override
                public void onError(Request request, Exception e) {
                    // Both the error and the reply path dismiss the dialog before their toast.
                    signUpDialog.disMissDialog();
                    Toast.makeText(FoundDetailVideoActivity.this, "网络可能有点问题~", Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onResponse(BaseEntity result) {
                    signUpDialog.disMissDialog();
                     // Error code 0 is treated as success; any other code shows the server's
                     // errMsg text.
                     if (result.getErrCode()==0){
                         Toast.makeText(FoundDetailVideoActivity.this, "报名成功!", Toast.LENGTH_SHORT).show();
                     }else {
                         Toast.makeText(FoundDetailVideoActivity.this, result.getErrMsg(), Toast.LENGTH_SHORT).show();
                     }

                }
            });
        }

    }



    /**
     * Shares the item's video page link to the given platform, with the item's title and logo as
     * the link title and thumbnail.
     */
    private void shareContent(SHARE_MEDIA platform) {

        UMWeb web = new UMWeb("http://info-portal.example/wap/infoVideo.html?infoId=" + infoPageEntity.getInfoId());
        web.setTitle(infoPageEntity.getTitle());//标题
        web.setThumb(new UMImage(this, infoPageEntity.getLogo()));  //缩略图
        // The description is always the title, whatever the item's type.
        web.setDescription(infoPageEntity.getTitle());
        new ShareAction(FoundDetailVideoActivity.this)
                .setPlatform(platform)//传入平台
                .withMedia(web)
                .setCallback(new UMShareListener() {
                    @Override
                    public void onStart(SHARE_MEDIA share_media) {

                    }

                    @Override
                    public void onResult(SHARE_MEDIA share_media) {

                        // Reports a completed share with the item id; the server's reply and any
                        // error are ignored, and the success toast appears immediately.
                        HttpRequestManager.shareCallBack(FoundDetailVideoActivity.this, infoPageEntity.getInfoId(), new OkHttpClientManager.RequestResultCallback<String>() {
                            @Override
                            public void onError(Request request, Exception e) {
                            }

                            @Override
                            public void onResponse(String result) {
                            }
                        });
                        Toast.makeText(FoundDetailVideoActivity.this, "分享成功", Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onError(SHARE_MEDIA share_media, Throwable throwable) {
                        Toast.makeText(FoundDetailVideoActivity.this, "分享失败", Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onCancel(SHARE_MEDIA share_media) {
                        Toast.makeText(FoundDetailVideoActivity.this, "取消分享", Toast.LENGTH_SHORT).show();
                    }
                })
                .share();

    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The web view gets the key first; only when it reports the key unhandled does the
        // activity's default, such as finishing on back, run.
        if (mAgentWeb.handleKeyEvent(keyCode, event)) {
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }


    @Override
    public void onPause() {
        // AgentWeb's web lifecycle is told about pause, resume and destroy so the page stops,
        // restarts and is released with the activity.
        mAgentWeb.getWebLifeCycle().onPause();
        super.onPause();
    }

    @Override
    public void onResume() {
        mAgentWeb.getWebLifeCycle().onResume();
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        mAgentWeb.getWebLifeCycle().onDestroy();
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }
}
