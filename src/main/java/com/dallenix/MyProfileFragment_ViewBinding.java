/*
 * Connects MyProfileFragment's @BindView and @BindArray members to its inflated layout. The
 * constructor looks up each view by id, throwing if one is missing or of the wrong type, sends
 * btnVideo clicks to clickBtnVideo through a debouncing listener, and loads profileParamTitles
 * from resources. unbind nulls the fragment's view fields and detaches the click listener, and may
 * be called only once.
 */
package com.dallenix;

import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class MyProfileFragment_ViewBinding implements Unbinder {
    private MyProfileFragment target;

    /**
     * Kept so unbind can still remove the click listener after the fragment's btnVideo field has
     * been nulled.
     */
    private View btnVideoView;

    public MyProfileFragment_ViewBinding(MyProfileFragment target, View source) {
        this.target = target;

        target.pointText = Utils.findRequiredViewAsType(source, R.id.pointText, "field 'pointText'", TextView.class);
        target.thumbnailImage = Utils.findRequiredViewAsType(source, R.id.thumbnailImage, "field 'thumbnailImage'", ImageView.class);
        target.selfIntroduction = Utils.findRequiredViewAsType(source, R.id.selfIntroduction, "field 'selfIntroduction'", TextView.class);

        View viewBtnVideo = Utils.findRequiredView(source, R.id.btnVideo, "field 'btnVideo' and method 'clickBtnVideo'");
        target.btnVideo = Utils.castView(viewBtnVideo, R.id.btnVideo, "field 'btnVideo'", RelativeLayout.class);
        btnVideoView = viewBtnVideo;
        // The debouncing listener drops rapid repeat clicks, so a quick double tap starts one
        // video intent.
        viewBtnVideo.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {target.clickBtnVideo();}
        });

        target.profileList = Utils.findRequiredViewAsType(source, R.id.profileList, "field 'profileList'", ListView.class);

        // Initialize the bindings properties
        target.profileParamTitles = source.getContext().getResources().getStringArray(R.array.profileParamTitles);
    }

    @Override
    public void unbind() {
        MyProfileFragment target = this.target;
        // A second unbind finds target already null and throws.
        if (target == null) {throw new IllegalStateException("Bindings already cleared.");}
        this.target = null;

        target.pointText = null;
        target.thumbnailImage = null;
        target.selfIntroduction = null;
        target.btnVideo = null;
        target.profileList = null;

        btnVideoView.setOnClickListener(null);
        btnVideoView = null;
    }
}
