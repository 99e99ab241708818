/*
 * Shows the points value passed in the launching intent, with links to the points record and the
 * points market. A clickable phrase inside a text view also opens AboutActivity; onCreate builds
 * that link by wrapping the view's own layout text in a SpannableStringBuilder.
 */
package com.norlevex.wistomapp.ui;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.TextView;

import com.norlevex.wistomapp.BaseFragmentActivity;
import com.norlevex.wistomapp.R;

/**
 *  积分中心
 */
public class PointsActivity extends BaseFragmentActivity {

    private TextView pointsTV;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStatusBarColor(Color.parseColor("#5581FF"));
        setContentView(R.layout.activity_points);

        pointsTV = (TextView) findViewById(R.id.points_value);
        // The launching intent must carry extras; getExtras() returns null when none were put, and
        // the getString call would then throw.
        pointsTV.setText(getIntent().getExtras().getString("points"));
        findViewById(R.id.title_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        findViewById(R.id.points_change).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(PointsActivity.this, PointsRecordActivity.class));
            }
        });
        findViewById(R.id.points_market).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(PointsActivity.this, PointsMarketActivity.class));
            }
        });

        TextView faceBack = (TextView) findViewById(R.id.points_faceback);
        String faceback = faceBack.getText().toString().trim();
        SpannableStringBuilder sb = new SpannableStringBuilder();
        // The span covers four characters from faceStart, the length of the searched phrase. The
        // layout text must contain that phrase, because otherwise indexOf returns -1 and setSpan
        // rejects a negative start.
        int faceStart = faceback.indexOf("意见反馈");
        sb.append(faceback);
        ClickableSpan clickableSpan1 = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                startActivity(new Intent(PointsActivity.this, AboutActivity.class));
            }
        };
        sb.setSpan(clickableSpan1, faceStart, faceStart + 4, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        faceBack.setText(sb);
        sb.setSpan(new ForegroundColorSpan(Color.parseColor("#0000FF")), faceStart, faceStart + 4, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        // LinkMovementMethod routes taps on the text to the ClickableSpan. The text is set again
        // after this so the view shows the builder with both spans.
        faceBack.setMovementMethod(LinkMovementMethod.getInstance());
        faceBack.setText(sb);
    }
}
