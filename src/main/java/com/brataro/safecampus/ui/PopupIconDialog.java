/*
 * Presents a dialog with three buttons: take a photo, pick one, or cancel. The first two delegate
 * to a BitmapUtil built for the owning activity and then close the dialog.
 */
package com.brataro.safecampus.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.ImageView;

import com.brataro.safecampus.R;
import com.brataro.safecampus.utils.BitmapUtil;

import java.io.File;

public class PopupIconDialog extends Dialog {

    private Activity context;
    private Button btn_cancel,btn_take_photo,btn_pick_photo;
    ImageView headImageView;
    public static File mCurrentPhotoFile = null;
    /**
     * Static, so each new dialog replaces the single instance reached through
     * PopupIconDialog.bitmapUtil.
     */
    public static BitmapUtil bitmapUtil;
    public PopupIconDialog(Context context) {
        super(context, R.style.groupdialog);
        this.setContentView(R.layout.dialog_choose_photo);
        // The cast requires the dialog to be created with an Activity; any other Context throws
        // ClassCastException here.
        this.context = (Activity)context;
        bitmapUtil = new BitmapUtil(this.context);
        // Full screen width and content height, using the groupdialog style passed to super.
        this.getWindow().setLayout(LayoutParams.FILL_PARENT,
                LayoutParams.WRAP_CONTENT);
        findView();
        setCanceledOnTouchOutside(true);
    }

    private void findView() {
        btn_take_photo = (Button) this.findViewById(R.id.btn_take_photo);
        btn_pick_photo = (Button) this.findViewById(R.id.btn_pick_photo);
        btn_cancel = (Button) this.findViewById(R.id.btn_cancel);
        btn_cancel.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View arg0) {
                dismiss();
            }
        });
       btn_take_photo.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View arg0) {
                // The BitmapUtil call is made before dismiss, so it starts while the dialog is
                // still showing.
                bitmapUtil.doTakePhoto();
                dismiss();
            }
        });
        btn_pick_photo.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View arg0) {
                bitmapUtil.doCropPhoto();
                dismiss();
            }
        });
    }
}
