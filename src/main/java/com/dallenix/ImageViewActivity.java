/*
 * Shows one image full screen from the URL in the imageURL extra and closes when the close button
 * is tapped. onCreate checks the URL before setting the layout, so an absent or empty URL finishes
 * the activity without showing anything.
 */
package com.dallenix;

import android.content.Intent;
import android.os.Bundle;
import android.view.WindowManager;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.squareup.picasso.Picasso;

public class ImageViewActivity extends AppCompatActivity {

    @BindView(R.id.imageView) ImageView imageView;

    @OnClick
            (R.id.btnClose)
    public void clickBtnClose() {
        this.finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // FLAG_SECURE keeps the window out of screenshots and off non-secure displays.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);

        Intent intent = getIntent();
        final String url = intent.getStringExtra("imageURL");
        if (url == null || url.isEmpty()) {
            this.finish();
            return;
        }
        this.setContentView(R.layout.image_view);
        ButterKnife.bind(this);
        Picasso.get().load(url).into(imageView);
    }
}
