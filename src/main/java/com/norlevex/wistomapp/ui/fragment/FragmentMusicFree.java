/*
 * Shows a cover image scaled to the screen width and a start button that opens TracingActivity1.
 * As in the other fragments, the root view is inflated once and detached from any old parent when
 * it is reused.
 */
package com.norlevex.wistomapp.ui.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.ImageView;

import com.norlevex.wistomapp.R;
import com.norlevex.wistomapp.ui.TracingActivity1;
import com.norlevex.wistomapp.utils.DisplayUtil;

/**
 * 音频运动-自由运动
 */
public class FragmentMusicFree extends Fragment {

    private View rootView;
    private Context mContext;
    private ImageView coverIV;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        if (rootView == null){
            rootView = inflater.inflate(R.layout.fragment_music_free, null);
            initView();
        } else{
            ViewParent p = rootView.getParent();
            if (p != null){
                ((ViewGroup)p).removeView(rootView);
            }
        }

        return rootView;
    }

    private void initView() {
        mContext = getActivity();
        coverIV = (ImageView) rootView.findViewById(R.id.fragment_free_cover);
        // Width is the screen width minus 120dp, and height keeps an 822:905 ratio. For example, a
        // width of 822 px gives a height of 905 px.
        int realWidth = DisplayUtil.getScreenWidth(mContext) - DisplayUtil.dip2px(mContext, 60f * 2);
        ViewGroup.LayoutParams layoutParams = coverIV.getLayoutParams();
        layoutParams.width = realWidth;
        layoutParams.height = (int) (realWidth * 905f / 822f);
        coverIV.setLayoutParams(layoutParams);
        // The start button only launches the tracing screen; no data is passed in the Intent.
        rootView.findViewById(R.id.fragment_music_start).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getActivity(), TracingActivity1.class));
            }
        });
    }
}
