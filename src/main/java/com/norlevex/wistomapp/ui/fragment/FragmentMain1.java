/*
 * Builds the app's home screen from three HTTP requests: banner pages, the latest community post,
 * and the latest tyxx and zwxx info items. The root view is inflated once and reused, so loaded
 * content survives when the fragment's view is recreated. A pull-to-refresh triggers all three
 * requests at once, and the view setup starts one refresh itself, so the first load follows the
 * same path. Shared fields carry state between callbacks and clicks: mainBannerEntities feeds
 * banner clicks and autoplay, snsEntity feeds the post-header click, and the praise views are
 * redrawn both when a post loads and after a successful praise.
 */
package com.norlevex.wistomapp.ui.fragment;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.norlevex.wistomapp.GlobalVariable;
import com.norlevex.wistomapp.R;
import com.norlevex.wistomapp.entity.BaseEntity;
import com.norlevex.wistomapp.entity.InfoPageWrapper.InfoPageEntity;
import com.norlevex.wistomapp.entity.LastInfoListWrapper;
import com.norlevex.wistomapp.entity.LastInfoListWrapper.LastInfoListData;
import com.norlevex.wistomapp.entity.LastInfoListWrapper.TyxxEntity;
import com.norlevex.wistomapp.entity.LastInfoListWrapper.ZwxxEntity;
import com.norlevex.wistomapp.entity.LastSnsWrapper;
import com.norlevex.wistomapp.entity.LastSnsWrapper.LastSnsEntity;
import com.norlevex.wistomapp.entity.LastSnsWrapper.PraisedUser;
import com.norlevex.wistomapp.entity.MainBannerWrapper;
import com.norlevex.wistomapp.entity.MainBannerWrapper.MainBannerEntity;
import com.norlevex.wistomapp.entity.PraiseWrapper;
import com.norlevex.wistomapp.entity.SnsWrapper;
import com.norlevex.wistomapp.entity.SnsWrapper.SnsEntity;
import com.norlevex.wistomapp.internet.HttpRequestManager;
import com.norlevex.wistomapp.internet.OkHttpClientManager.RequestResultCallback;
import com.norlevex.wistomapp.ui.FoundDetailActivity;
import com.norlevex.wistomapp.ui.FullImagViewActivity;
import com.norlevex.wistomapp.ui.HRRecordActivity;
import com.norlevex.wistomapp.ui.MainActivity;
import com.norlevex.wistomapp.ui.MoreActivity;
import com.norlevex.wistomapp.ui.SeacherActivity;
import com.norlevex.wistomapp.ui.ShequOtherActivity;
import com.norlevex.wistomapp.utils.DisplayUtil;
import com.norlevex.wistomapp.widget.AlertButtonDialog;
import com.norlevex.wistomapp.widget.RectShapeView;
import com.norlevex.wistomapp.widget.refresh.RefreshListenerAdapter;
import com.norlevex.wistomapp.widget.refresh.ToRefreshLayout;
import com.norlevex.wistomapp.widget.refresh.header.progresslayout.ProgressLayout;
import com.norlevex.wistomapp.widget.scanner.ui.CaptureActivity;
import com.zhouwei.mzbanner.MZBannerView;
import com.zhouwei.mzbanner.holder.MZHolderCreator;
import com.zhouwei.mzbanner.holder.MZViewHolder;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Request;

/**
 * Fragment that is its own click listener: every fixed button registered in initView is routed to
 * onClick and told apart by view id.
 */
public class FragmentMain1 extends Fragment implements OnClickListener {
	/**
	 * Kept across onCreateView calls, so the view hierarchy and whatever data it shows are built
	 * only once per fragment instance.
	 */
	private View rootView;
	private TextView parkNameTV,snsNameTV,snsAddressTV,snsTimeTV,snsContentTV,snsPraiseNumTV
	,tyxxTitleTV,tyxxTimeTV,zwxxTitleTV,zwxxTimeTV;
    private MZBannerView mzBannerView;
    private LinearLayout snsLL,tyxxLL,zwxxLL;
    private ImageView snsHeaderIV,snsImageIV,snsPraiseIV,tyxxImageIV,zwxxImageIV,praiseUser1IV,praiseUser2IV,praiseUser3IV;
	private ToRefreshLayout toRefreshLayout;
    /**
     * Author of the latest post, in the form ShequOtherActivity receives under "snsInfo"; it stays
     * null until a post has loaded, so the header click does nothing before then.
     */
    private SnsWrapper.SnsEntity snsEntity;
    /**
     * Pages currently on the banner; a banner click's index points into this list, and its size
     * decides whether autoplay runs.
     */
    private List<MainBannerWrapper.MainBannerEntity> mainBannerEntities;
    
    /**
     * Activity captured in initView, used for toasts, Glide loads and starting activities from
     * callbacks.
     */
    private Context mcontext;
    
	@Override
	public View onCreateView(LayoutInflater inflater,
			@Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		// The first call inflates and wires the layout; later calls return the same view.
		if(rootView==null){
			rootView = inflater.inflate(R.layout.fragment_main1, null);
			initView();
		}
		else{
			// A view can have only one parent, so it is detached from the old container before
			// being returned; adding a view that still has a parent throws IllegalStateException.
			ViewParent parent = rootView.getParent();
			if(parent!=null){
				((ViewGroup)parent).removeView(rootView);
			}
		}
		return rootView;
	}
	/**
	 * Finds every view, registers clicks, sizes the banner, installs the refresh listener, and
	 * ends by starting a refresh that fires the three data requests.
	 */
	private void initView(){
		mcontext = getActivity();
		parkNameTV = (TextView) rootView.findViewById(R.id.main_park_name);
		parkNameTV.setText(GlobalVariable.PARKNAME);
		snsLL= (LinearLayout) rootView.findViewById(R.id.main_last_sns_lable);
		snsNameTV= (TextView) rootView.findViewById(R.id.main_last_sns_name);
		snsAddressTV= (TextView) rootView.findViewById(R.id.main_last_sns_address);
		snsTimeTV= (TextView) rootView.findViewById(R.id.main_last_sns_time);
		snsContentTV= (TextView) rootView.findViewById(R.id.main_last_sns_content);
		snsPraiseNumTV= (TextView) rootView.findViewById(R.id.main_last_sns_praise_number);
		
		snsPraiseIV= (ImageView) rootView.findViewById(R.id.main_last_sns_praise_icon);
		snsHeaderIV= (ImageView) rootView.findViewById(R.id.main_last_sns_header);
		snsImageIV= (ImageView) rootView.findViewById(R.id.main_last_sns_image);
		praiseUser1IV= (ImageView) rootView.findViewById(R.id.item_all_sns_user1);
		praiseUser2IV= (ImageView) rootView.findViewById(R.id.item_all_sns_user2);
		praiseUser3IV= (ImageView) rootView.findViewById(R.id.item_all_sns_user3);
		tyxxLL= (LinearLayout) rootView.findViewById(R.id.main_tyxx_lable);
		tyxxTitleTV= (TextView) rootView.findViewById(R.id.main_tyxx_title);
		tyxxImageIV= (ImageView) rootView.findViewById(R.id.main_tyxx_image);
		tyxxTimeTV= (TextView) rootView.findViewById(R.id.main_tyxx_time);
		zwxxLL= (LinearLayout) rootView.findViewById(R.id.main_zwxx_lable);
		zwxxTitleTV= (TextView) rootView.findViewById(R.id.main_zwxx_title);
		zwxxImageIV= (ImageView) rootView.findViewById(R.id.main_zwxx_image);
		zwxxTimeTV= (TextView) rootView.findViewById(R.id.main_zwxx_time);
		
		// The post header and the listed fixed buttons all share this fragment's onClick; the
		// image, praise and avatar views get their own listeners once data arrives.
		snsHeaderIV.setOnClickListener(this);
		rootView.findViewById(R.id.main_seacher).setOnClickListener(this);
		rootView.findViewById(R.id.main_scanner).setOnClickListener(this);
		rootView.findViewById(R.id.main_measure_hr).setOnClickListener(this);
		rootView.findViewById(R.id.main_help).setOnClickListener(this);
		rootView.findViewById(R.id.main_more).setOnClickListener(this);
		rootView.findViewById(R.id.main_last_sns_more).setOnClickListener(this);
		rootView.findViewById(R.id.main_tyxx_more).setOnClickListener(this);
		rootView.findViewById(R.id.main_zwxx_more).setOnClickListener(this);
		rootView.findViewById(R.id.main_park_show).setOnClickListener(this);
		rootView.findViewById(R.id.main_way).setOnClickListener(this);
		rootView.findViewById(R.id.main_equipment).setOnClickListener(this);
		
        mzBannerView = (MZBannerView) rootView.findViewById(R.id.main_banner);
        // Sets how long a page change takes and how long each page stays before autoplay moves on.
        mzBannerView.setDuration(1500);
        mzBannerView.setDelayedTime(5000);
        FrameLayout layout = (FrameLayout) rootView.findViewById(R.id.main_banner_fl);
        // The cast requires main_banner_fl to sit inside a LinearLayout, since layout params take
        // the parent's type.
        LinearLayout.LayoutParams lp =  (LinearLayout.LayoutParams) layout.getLayoutParams();
        // Banner height is half the screen width, giving a 2:1 frame; for example, 1080 px wide
        // gives 540 px high.
        lp.height = GlobalVariable.screenWidthPx/2;
        layout.setLayoutParams(lp);
        
        toRefreshLayout= (ToRefreshLayout) rootView.findViewById(R.id.main_refresh);
        // Only pull-down refresh is used; load-more at the bottom is switched off.
        toRefreshLayout.setHeaderView(new ProgressLayout(getActivity()));
        toRefreshLayout.setEnableLoadmore(false);
        toRefreshLayout.setOnRefreshListener(new RefreshListenerAdapter() {
			
			@Override
			public void onRefresh(ToRefreshLayout refreshLayout) {
				// The three requests run independently, and only the banner request's callbacks
				// finish the refresh animation.
				getBannerData();
				getLasterSns();
				getLasterInfo();
			}
		});
        
        mzBannerView.setBannerPageClickListener(new MZBannerView.BannerPageClickListener() {

			@Override
			public void onPageClick(View view, int i) {
				// The index i maps into the same list passed to setPages. Four fields are copied
				// into an InfoPageEntity, which the detail screen receives under "content".
				MainBannerEntity mainBannerEntity = mainBannerEntities.get(i);
				InfoPageEntity infoPageEntity = new InfoPageEntity();
				infoPageEntity.setTitle(mainBannerEntity.getTitle());
				infoPageEntity.setLogo(mainBannerEntity.getLogo());
				infoPageEntity.setInfoId(mainBannerEntity.getInfoId());
				infoPageEntity.setInfoType(mainBannerEntity.getInfoType());
				startActivity(new Intent(mcontext, FoundDetailActivity.class).putExtra("content", infoPageEntity));
			}
		});
        
        // Starting the refresh here calls onRefresh, so the initial load and later pull-downs
        // share one code path.
        toRefreshLayout.startRefresh();
	}
	/**
	 * 获取最近的一条碎碎念
	 */
	private void getLasterSns(){
		
		// Loads the single newest post into the post card. Network errors are ignored, so the card
		// keeps whatever it showed before.
		HttpRequestManager.getLastSns(getActivity(), new RequestResultCallback<LastSnsWrapper>() {

			@Override
			public void onError(Request request, Exception e) {
				
			}

			@SuppressWarnings("deprecation")
			@Override
			public void onResponse(LastSnsWrapper object) {
				// A nonzero errCode leaves the card unchanged; a zero errCode with no post hides
				// the card.
				if(object.getErrCode()==0){
					final LastSnsEntity lastSnsEntity = object.getObj();
					if(lastSnsEntity!=null){
						// Only the author's name, id and head logo are copied, which is all the
						// header click passes on.
						snsEntity = new SnsWrapper().new SnsEntity(0);
						snsEntity.setUserName(lastSnsEntity.getUserName());
						snsEntity.setUserId(lastSnsEntity.getUserId());
						snsEntity.setUserHeadLogo(lastSnsEntity.getUserHeadLogo());
						snsLL.setVisibility(View.VISIBLE);
						snsAddressTV.setText(lastSnsEntity.getParkName());
						snsContentTV.setText(lastSnsEntity.getContent());
						snsNameTV.setText(lastSnsEntity.getUserName());
						snsPraiseNumTV.setText(String.valueOf(lastSnsEntity.getPraiseNum()));
						snsTimeTV.setText(DisplayUtil.formatDate(lastSnsEntity.getCreateTime()));
						// The avatar is loaded only for a non-empty URL; otherwise the view keeps
						// its previous image.
						if(lastSnsEntity.getUserHeadLogo()!=null&&!"".equals(lastSnsEntity.getUserHeadLogo())){
							Glide.with(getActivity()).load(lastSnsEntity.getUserHeadLogo()).into(snsHeaderIV);
						}
						// Only the first image of the post is shown, and a post without images
						// loads none.
						final String imgurl = lastSnsEntity.getSnsImgs()!=null&&lastSnsEntity.getSnsImgs().size()>0 ? lastSnsEntity.getSnsImgs().get(0).getImgurl() : null;
						// The full-screen click listener is attached only when a first image URL
						// exists.
						if(imgurl!=null&&!"".equals(imgurl)){
							Glide.with(getActivity()).load(lastSnsEntity.getSnsImgs().get(0).getImgurl()).into(snsImageIV);
							snsImageIV.setOnClickListener(new OnClickListener() {
								
								@Override
								public void onClick(View v) {
									startActivity(new Intent(getActivity(),FullImagViewActivity.class).putExtra("image_path", imgurl));
									// Passing 0 for both animations turns off the transition into
									// the full-screen image.
									getActivity().overridePendingTransition(0, 0);
								}
							});
						}

						
						// An already praised post gets a click that only shows a toast, plus the
						// praised icon and colour. Otherwise the click sends a praise through
						// toPraise.
						if(lastSnsEntity.getIsPraise()){
							snsPraiseIV.setOnClickListener(new OnClickListener() {
								@Override
								public void onClick(View v) {
									Toast.makeText(mcontext, "已点赞", Toast.LENGTH_SHORT).show();
								}
							});
							snsPraiseIV.setImageResource(R.mipmap.sns_parised);
							snsPraiseNumTV.setTextColor(getResources().getColor(R.color.color_praise));
						}
						else{
							snsPraiseIV.setOnClickListener(new OnClickListener() {
								@Override
								public void onClick(View v) {
									toPraise(lastSnsEntity);
								}
							});
							snsPraiseIV.setImageResource(R.mipmap.sns_unparise);
							snsPraiseNumTV.setTextColor(getResources().getColor(R.color.color_333333));
						}
						
						// Avatars fill from the right: with one praiser only slot 3 shows, and
						// with two, slots 2 and 3 show users 0 and 1. Three or more show the first
						// three users, so a fourth praiser is never drawn.
						List<PraisedUser> praisedUser = lastSnsEntity.getPraisedUser();
						if(praisedUser!=null&&praisedUser.size()>0){
							switch (praisedUser.size()) {
							case 1:
								praiseUser1IV.setVisibility(View.INVISIBLE);
								praiseUser2IV.setVisibility(View.INVISIBLE);
								praiseUser3IV.setVisibility(View.VISIBLE);
								loadImage(praiseUser3IV,praisedUser.get(0));
								break;
							case 2:
								praiseUser1IV.setVisibility(View.INVISIBLE);
								praiseUser2IV.setVisibility(View.VISIBLE);
								praiseUser3IV.setVisibility(View.VISIBLE);
								loadImage(praiseUser2IV,praisedUser.get(0));
								loadImage(praiseUser3IV,praisedUser.get(1));
								break;
							case 3:
								praiseUser1IV.setVisibility(View.VISIBLE);
								praiseUser2IV.setVisibility(View.VISIBLE);
								praiseUser3IV.setVisibility(View.VISIBLE);
								loadImage(praiseUser1IV,praisedUser.get(0));
								loadImage(praiseUser2IV,praisedUser.get(1));
								loadImage(praiseUser3IV,praisedUser.get(2));
								break;
							default:
								praiseUser1IV.setVisibility(View.VISIBLE);
								praiseUser2IV.setVisibility(View.VISIBLE);
								praiseUser3IV.setVisibility(View.VISIBLE);
								loadImage(praiseUser1IV,praisedUser.get(0));
								loadImage(praiseUser2IV,praisedUser.get(1));
								loadImage(praiseUser3IV,praisedUser.get(2));
								break;
							}
						}
						else{
							// With no praisers all three slots are hidden and reset to the default
							// header image.
							praiseUser1IV.setVisibility(View.INVISIBLE);
							praiseUser2IV.setVisibility(View.INVISIBLE);
							praiseUser3IV.setVisibility(View.INVISIBLE);
							loadImage(praiseUser1IV,null);
							loadImage(praiseUser2IV,null);
							loadImage(praiseUser3IV,null);
						}

					}
					else{
						snsLL.setVisibility(View.GONE);
					}
				}
			}
		});
	}
	/**
	 * Rewrites the park name label with a leading space. parkNameTV is set in initView, so this
	 * must run only after the view exists.
	 */
	public void setParkName(){
		parkNameTV.setText(" "+GlobalVariable.PARKNAME);
	}
	/**
	 * 获取最近的tyxx和zwxx资讯
	 */
	private void getLasterInfo(){
		
		// Loads the newest tyxx and zwxx items; each is shown with title, date and logo, or its
		// block is hidden when absent. Errors are ignored.
		HttpRequestManager.getLastInfoList(getActivity(), new RequestResultCallback<LastInfoListWrapper>() {
			
			@Override
			public void onResponse(LastInfoListWrapper object) {
				if(object.getErrCode()==0){
					// With errCode 0, obj is used without a null check, so a successful response
					// is expected to always carry it.
					LastInfoListData obj = object.getObj();
					final TyxxEntity tyxxEntity = obj.getTyxx();
					final ZwxxEntity zwxxEntity = obj.getZwxx();

					if(tyxxEntity!=null){
						tyxxLL.setVisibility(View.VISIBLE);
						tyxxTitleTV.setText(tyxxEntity.getTitle());
						tyxxTimeTV.setText(DisplayUtil.formatDate(tyxxEntity.getCreateTime()));
						// The logo is handed to Glide without an empty check, unlike the post
						// images.
						Glide.with(getActivity()).load(tyxxEntity.getLogo()).into(tyxxImageIV);
						// Tapping the image opens the detail screen with the same four fields a
						// banner click passes.
						tyxxImageIV.setOnClickListener(new OnClickListener() {
							
							@Override
							public void onClick(View v) {
								InfoPageEntity infoPageEntity = new InfoPageEntity();
								infoPageEntity.setTitle(tyxxEntity.getTitle());
								infoPageEntity.setLogo(tyxxEntity.getLogo());
								infoPageEntity.setInfoId(tyxxEntity.getInfoId());
								infoPageEntity.setInfoType(tyxxEntity.getInfoType());
								startActivity(new Intent(getActivity(), FoundDetailActivity.class).putExtra("content", infoPageEntity));
							}
						});
					}
					else{
						tyxxLL.setVisibility(View.GONE);
					}
					if(zwxxEntity!=null){
						zwxxLL.setVisibility(View.VISIBLE);
						zwxxTitleTV.setText(zwxxEntity.getTitle());
						zwxxTimeTV.setText(DisplayUtil.formatDate(zwxxEntity.getCreateTime()));
						Glide.with(getActivity()).load(zwxxEntity.getLogo()).into(zwxxImageIV);
						zwxxImageIV.setOnClickListener(new OnClickListener() {
							
							@Override
							public void onClick(View v) {
								InfoPageEntity infoPageEntity = new InfoPageEntity();
								infoPageEntity.setTitle(zwxxEntity.getTitle());
								infoPageEntity.setLogo(zwxxEntity.getLogo());
								infoPageEntity.setInfoId(zwxxEntity.getInfoId());
								infoPageEntity.setInfoType(zwxxEntity.getInfoType());
								startActivity(new Intent(getActivity(), FoundDetailActivity.class).putExtra("content", infoPageEntity));
							}
						});
					}
					else{
						zwxxLL.setVisibility(View.GONE);
					}
				}
			}
			
			@Override
			public void onError(Request request, Exception e) {
				
			}
		});
	}
	/**
	 * Autoplay is paused under the same more-than-one-page condition that starts it.
	 */
	@Override
	public void onPause() {
		super.onPause();
		if (mainBannerEntities!=null&&mainBannerEntities.size()>1) {
			mzBannerView.pause(); //停止轮播，类似于onPause
		}
	}
	@Override
	public void onResume() {
		super.onResume();
		if (mainBannerEntities!=null&&mainBannerEntities.size()>1) {
			mzBannerView.start(); //开始轮播，类似于onResume
		}
	}
	/**
	 * 获取轮播图数据
	 */
	private void getBannerData(){
		
		HttpRequestManager.getBannerData(getActivity(), new RequestResultCallback<MainBannerWrapper>() {

			@Override
			public void onError(Request request, Exception e) {
				toRefreshLayout.finishRefreshing();
			}

			@Override
			public void onResponse(MainBannerWrapper object) {
				toRefreshLayout.finishRefreshing();
				// An error or an empty page list leaves the current banner as it is.
				if(object.getErrCode()==0&&object.getObj().size()>0){
				    // The old list object is emptied before the field points to the new one.
				    if(mainBannerEntities!=null)
				    	mainBannerEntities.clear();
				    mainBannerEntities = object.getObj();
			        // The library creates holders through this factory; each holder inflates one
			        // page and binds one entity.
			        mzBannerView.setPages(mainBannerEntities, new MZHolderCreator<BannerViewHolder>() {
			            @Override
			            public BannerViewHolder createViewHolder() {
			                return new BannerViewHolder();
			            }
			        });
			        // Autoplay starts only with two or more pages; a single page stays still.
			        if(mainBannerEntities.size()>1)
				        mzBannerView.start();
				}
			}
		});
	}
	  /**
	   * Static, so it keeps no reference to the fragment. Each holder keeps the image view found
	   * in createView so onBind can load that page's logo into it.
	   */
	  private static class BannerViewHolder implements MZViewHolder<MainBannerEntity> {
	        private RectShapeView mImageView;
	        @Override
	        public View createView(Context context) {
	            // 返回页面布局文件
	            View view = LayoutInflater.from(context).inflate(R.layout.item_main_banner, null);
	            mImageView = (RectShapeView) view.findViewById(R.id.banner_image);
	            return view;
	        }

	        @Override
	        public void onBind(Context context, int position, MainBannerEntity entity) {
	            // 数据绑定
	        	Glide.with(context).load(entity.getLogo()).into(mImageView);
	        }
	    }

	@Override
	public void onClick(View v) {
		// Shortcuts that switch tabs cast the host to MainActivity, so this fragment must be
		// hosted there.
		switch (v.getId()) {
		case R.id.main_equipment:
			((MainActivity)getActivity()).skipToSports(2);
			break;
		case R.id.main_help:
			// Confirmation dialog: the positive button uploads the location and places the call,
			// and the negative button only closes the dialog.
			new AlertButtonDialog(getActivity()).builder().setTitle("提示").setMsg("上报当前位置并拨打呼救电话？")
			.setPositiveButton("拨打", new OnClickListener() {
				@Override
				public void onClick(View v) {
					
					// On API 23 and up CALL_PHONE is a runtime permission. Without it the
					// permission is requested and this tap returns without uploading or dialing.
					if (Build.VERSION.SDK_INT >= 23) {
					    int checkCallPhonePermission = ContextCompat.checkSelfPermission(mcontext,Manifest.permission.CALL_PHONE);
					    if(checkCallPhonePermission != PackageManager.PERMISSION_GRANTED){
					        requestPermissions(new String[]{Manifest.permission.CALL_PHONE},0);
					        return;
					    }
					}
					// The location upload is sent without waiting; the call starts at once,
					// whatever the upload's result.
					HttpRequestManager.uploadCurrLocation(getActivity(), new RequestResultCallback<BaseEntity>() {
						
						@Override
						public void onResponse(BaseEntity object) {
						}
						
						@Override
						public void onError(Request request, Exception e) {
						}
					});
					// ACTION_CALL dials directly without showing the dialer first, which is why
					// CALL_PHONE is checked above.
					startActivity(new Intent(Intent.ACTION_CALL, Uri.parse("tel:120")));
				}
			}).setNegativeButton("取消", new OnClickListener() {
				@Override
				public void onClick(View v) {
				}
			}).show();
			break;
		case R.id.main_last_sns_more:
			((MainActivity)getActivity()).skipToShequ();
			break;
		case R.id.main_zwxx_more:
			((MainActivity)getActivity()).skipToFound();
			break;
		case R.id.main_tyxx_more:
			((MainActivity)getActivity()).skipToFound();
			break;
		case R.id.main_measure_hr:
			startActivity(new Intent(getActivity(),HRRecordActivity.class));
			break;
		case R.id.main_scanner:
			startActivity(new Intent(getActivity(), CaptureActivity.class));
			break;
		case R.id.main_last_sns_header:
			// Before any post has loaded, snsEntity is null and the header tap is ignored.
			if(snsEntity!=null)
			startActivity(new Intent(getActivity(), ShequOtherActivity.class).putExtra("snsInfo", snsEntity));
			break;
		case R.id.main_way:
			((MainActivity)getActivity()).skipToSports(1);
			break;
		case R.id.main_seacher:
			startActivity(new Intent(getActivity(), SeacherActivity.class));
			break;
		case R.id.main_more:
			startActivity(new Intent(getActivity(), MoreActivity.class));
			break;
	
		default:
			break;
		}
	}
	/**
	 * Praises the given post. On success it updates the post object and the UI locally, without
	 * reloading from the server: the count goes up by one and the current user is appended to the
	 * praisers. A failed response toasts its errMsg, and a network error toasts a fixed message.
	 */
	private void toPraise(final LastSnsEntity snsEntity) {
		HttpRequestManager.givePraise(getActivity(), snsEntity.getId(), new RequestResultCallback<PraiseWrapper>() {
			@Override
			public void onError(Request request, Exception e) {
				Toast.makeText(getActivity(), "网络可能有点问题~", Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onResponse(PraiseWrapper object) {
				if(object.getErrCode()==0){
					// The count is raised locally from the last known value, for example 5 becomes
					// 6.
					int praiseNum = snsEntity.getPraiseNum();
					snsEntity.setPraiseNum(praiseNum+1);
					snsEntity.setPraise(true);
					// The listener is swapped so that further taps only show the already-praised
					// toast.
					snsPraiseIV.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							Toast.makeText(mcontext, "已点赞", Toast.LENGTH_SHORT).show();
						}
					});
					snsPraiseNumTV.setText(String.valueOf(snsEntity.getPraiseNum()));
					snsPraiseIV.setImageResource(R.mipmap.sns_parised);
					List<PraisedUser> praisedUser;
					// An existing praiser list is appended in place; a missing one is created and
					// stored back on the post.
					if(snsEntity.getPraisedUser()!=null){
						praisedUser = snsEntity.getPraisedUser();
						PraisedUser user = new LastSnsWrapper().new PraisedUser();
						// The current user's header, nickname and id come from
						// GlobalVariable.userInfoEntity, which must already be set.
						user.setHeadLogo(GlobalVariable.userInfoEntity.getHeadLogo());
						user.setNickName(GlobalVariable.userInfoEntity.getNickName());
						user.setUserId(GlobalVariable.userInfoEntity.getUserId());
						praisedUser.add(user);
						
					}
					else{
						praisedUser = new ArrayList<PraisedUser>();
						PraisedUser user = new LastSnsWrapper().new PraisedUser();
						user.setHeadLogo(GlobalVariable.userInfoEntity.getHeadLogo());
						user.setNickName(GlobalVariable.userInfoEntity.getNickName());
						user.setUserId(GlobalVariable.userInfoEntity.getUserId());
						praisedUser.add(user);
						snsEntity.setPraisedUser(praisedUser);
					}
					
					// The same right-to-left slot rules as the post card apply. For example, a
					// post with no praisers now has one, shown in slot 3.
					switch (praisedUser.size()) {
					case 1:
						praiseUser1IV.setVisibility(View.INVISIBLE);
						praiseUser2IV.setVisibility(View.INVISIBLE);
						praiseUser3IV.setVisibility(View.VISIBLE);
						loadImage(praiseUser3IV,praisedUser.get(0));
						break;
					case 2:
						praiseUser1IV.setVisibility(View.INVISIBLE);
						praiseUser2IV.setVisibility(View.VISIBLE);
						praiseUser3IV.setVisibility(View.VISIBLE);
						loadImage(praiseUser2IV,praisedUser.get(0));
						loadImage(praiseUser3IV,praisedUser.get(1));
						break;
					case 3:
						praiseUser1IV.setVisibility(View.VISIBLE);
						praiseUser2IV.setVisibility(View.VISIBLE);
						praiseUser3IV.setVisibility(View.VISIBLE);
						loadImage(praiseUser1IV,praisedUser.get(0));
						loadImage(praiseUser2IV,praisedUser.get(1));
						loadImage(praiseUser3IV,praisedUser.get(2));
						break;
					default:
						praiseUser1IV.setVisibility(View.VISIBLE);
						praiseUser2IV.setVisibility(View.VISIBLE);
						praiseUser3IV.setVisibility(View.VISIBLE);
						loadImage(praiseUser1IV,praisedUser.get(0));
						loadImage(praiseUser2IV,praisedUser.get(1));
						loadImage(praiseUser3IV,praisedUser.get(2));
						break;
					}
				}
				else{
					Toast.makeText(mcontext, object.getErrMsg(), Toast.LENGTH_SHORT).show();
				}
			}
		});
	}
	/**
	 * Shows one praiser's avatar and opens their profile on tap. For null it only sets the default
	 * header and returns before touching the click listener.
	 */
	private void loadImage(final ImageView imageView,final PraisedUser praisedUser){
		if(praisedUser==null){
			imageView.setImageResource(R.mipmap.icon_default_header);
			return;
		}
		imageView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Builds a SnsEntity holding just the praiser's id, nickname and head logo, the
				// same shape the post-header click passes to ShequOtherActivity.
				SnsEntity snsEntity = new SnsWrapper().new SnsEntity(0);
				snsEntity.setUserId(praisedUser.getUserId());
				snsEntity.setUserName(praisedUser.getNickName());
				snsEntity.setUserHeadLogo(praisedUser.getHeadLogo());
				mcontext.startActivity(new Intent(mcontext, ShequOtherActivity.class).putExtra("snsInfo", snsEntity));
			}
		});
		// An empty or null head logo falls back to the default header image.
		if(praisedUser.getHeadLogo()!=null&&!"".equals(praisedUser.getHeadLogo())){
			Glide.with(mcontext).load(praisedUser.getHeadLogo()).into(imageView);
		}else{
			imageView.setImageResource(R.mipmap.icon_default_header);
		}
	}
}
