/*
 * Dialog using the Dialog style whose layout holds three images and an optional text row, with
 * each image running its own frame animation from construction on. setText shows that row with the
 * given text, or hides it when the text is empty.
 */
package com.selrefen.baw.widget;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selrefen.baw.R;
import com.selrefen.baw.utils.StringUtils;

public class LoadingDialog extends Dialog {
    private Context mContext;
    private LayoutInflater inflater;
    private TextView newloading_text;
    private LinearLayout newloading_layout;
    //动画的drawable
    private AnimationDrawable animationDrawableLeft, animationDrawableModdle, animationDrawableRight;

    public LoadingDialog(Context context) {
        super(context, R.style.Dialog);
        mContext = context;
        inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflating with a null root means no parent supplies layout params to the layout's root.
        // The views are looked up only after setContentView, since findViewById on the dialog
        // searches its content.
        View layout = inflater.inflate(R.layout.loadingdialog, null);
        setContentView(layout);

        ImageView newloading_left = (ImageView) findViewById(R.id.newloading_left);
        newloading_left.setImageResource(R.anim.anim_newloading_left);
        // Each image resource must be an animation list or this cast fails. Starting the animation
        // here means the frames run as soon as the dialog exists.
        animationDrawableLeft = (AnimationDrawable) newloading_left.getDrawable();
        animationDrawableLeft.start();

        ImageView newloading_moddle = (ImageView) findViewById(R.id.newloading_moddle);
        newloading_moddle.setImageResource(R.anim.anim_newloading_moddle);
        animationDrawableModdle = (AnimationDrawable) newloading_moddle.getDrawable();
        animationDrawableModdle.start();

        ImageView newloading_right = (ImageView) findViewById(R.id.newloading_right);
        newloading_right.setImageResource(R.anim.anim_newloading_right);
        animationDrawableRight = (AnimationDrawable) newloading_right.getDrawable();
        animationDrawableRight.start();

        newloading_layout = (LinearLayout) findViewById(R.id.newloading_layout);
        newloading_text = (TextView) findViewById(R.id.newloading_text);
    }

    public void setText(String text) {
        if (!StringUtils.isNullOrEmpty(text)) {
            newloading_layout.setVisibility(View.VISIBLE);
            newloading_text.setText(text);
        } else {
            // GONE rather than INVISIBLE, so a missing message takes no space in the dialog.
            newloading_layout.setVisibility(View.GONE);
        }

    }
}
