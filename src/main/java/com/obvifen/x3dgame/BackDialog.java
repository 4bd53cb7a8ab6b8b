package com.obvifen.x3dgame;

import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;
import android.widget.ImageView;

/**
 * The game's start-up background, full screen: the drawable x3d_background of the app named in
 * the "packname" argument.
 */
public class BackDialog extends DialogFragment {
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        String packname = getArguments().getString("packname");
        int id = getResources().getIdentifier("x3d_background", "drawable", packname);
        ImageView image = new ImageView(getActivity());
        image.setScaleType(ImageView.ScaleType.FIT_XY);
        image.setImageResource(id);
        Dialog dialog = new Dialog(getActivity(), android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        dialog.setContentView(image);
        return dialog;
    }
}
