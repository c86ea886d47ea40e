package com.valreren.app.activity;

import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.valreren.app.R;
import com.valreren.app.activity.base.ValrerenActionBarActivity;

import java.util.Date;

/**
 * A comment's image in full screen with the comment text and its time. Extras: "url" (the image;
 * METHOD 1 = load from that url, the only method), EXTRA_TEXT and EXTRA_TIMESTAMP (ms).
 */
public class ShowImageActivity extends ValrerenActionBarActivity {

    public static final String EXTRA_TEXT = "com.valreren.app.activity.ShowImageActivity.EXTRA_TEXT";
    public static final String EXTRA_TIMESTAMP = "com.valreren.app.activity.ShowImageActivity.EXTRA_TIMESTAMP";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (!grantedAccess) {
            return;
        }
        setContentView(R.layout.activity_show_image);
        Picasso.get().load(getIntent().getStringExtra("url")).placeholder(R.drawable.ic_no_image)
                .into((ImageView) findViewById(R.id.image));
        ((TextView) findViewById(R.id.text)).setText(getIntent().getStringExtra(EXTRA_TEXT));
        long timestamp = getIntent().getLongExtra(EXTRA_TIMESTAMP, 0);
        if (timestamp > 0) {
            ((TextView) findViewById(R.id.createdAt)).setText(valrerenContext.getPrettyTime().format(new Date(timestamp)));
        }
    }

    @Override
    protected boolean isDisplayHomeAsUpEnabled() {
        return true;
    }
}
