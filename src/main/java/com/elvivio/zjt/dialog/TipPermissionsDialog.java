/*
 * Shows a full-screen, undimmed permission tip with a title, a message, detail text and two
 * buttons. setContent stores the texts and onCreateView copies them into the views, so they must
 * be set before the dialog is shown. Cancel dismisses the dialog. The confirm button's label is
 * set in code; the button only calls the registered listener and leaves the dialog open.
 */
package com.elvivio.zjt.dialog;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.elvivio.zjt.R;

public class TipPermissionsDialog extends DialogFragment implements View.OnClickListener {
        private TextView tv_title;
        private TextView tv_hit_message;
        private TextView tv_tip_details;
        private TextView tv_ok;
        private TextView tv_cancel;
        private String title;
        private String tipMessage;
        private String tipDetails;

        public void setOnItemClickListener(setOnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }
        @Override
        public void onStart() {
        // Runs on each start, after the view exists; MATCH_PARENT for both sizes makes the window
        // cover the screen, and with dimming cleared and a transparent background the layout alone
        // decides what shows.
        super.onStart();
        Window window = getDialog().getWindow();
        WindowManager.LayoutParams wParams = window.getAttributes();
        wParams.gravity = Gravity.BOTTOM;
        wParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
        wParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
        window.setAttributes(wParams);
        window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }
        public interface setOnItemClickListener{
        void confirmClick();
    }
        @Nullable
        @Override
        public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.common_tip_permission_dialog, container, false);
        tv_title = view.findViewById(R.id.tv_title);
        tv_hit_message = view.findViewById(R.id.tv_hit_message);
        tv_tip_details = view.findViewById(R.id.tv_tip_details);
        tv_ok = view.findViewById(R.id.tv_ok);
        tv_cancel = view.findViewById(R.id.tv_cancel);
        tv_ok.setText("去设置");
        tv_ok.setOnClickListener(this);
        tv_cancel.setOnClickListener(this);
        // Empty or null texts leave the layout's default text in place; the null checks cover a
        // layout that lacks one of these ids.
        if(!TextUtils.isEmpty(title) && tv_title!=null)tv_title.setText(title);
        if(!TextUtils.isEmpty(tipMessage) && tv_hit_message!=null)tv_hit_message.setText(tipMessage);
        if(!TextUtils.isEmpty(tipDetails) && tv_tip_details!=null)tv_tip_details.setText(tipDetails);
        // getDialog() is null when the fragment is not shown as a dialog, and the window setup is
        // skipped in that case.
        Dialog dialog = getDialog();
        if (dialog != null) {
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.setCanceledOnTouchOutside(true);
        }
        return view;
    }

        /**
         * Only stores the strings; calling this after the view is created does not update the
         * displayed text.
         */
        public void setContent(String title,String message,String tipDetails) {
        this.title = title;
        this.tipMessage=message;
        this.tipDetails=tipDetails;
    }

        @Override
        public void onClick(View v) {
        int id = v.getId();
        if(id==R.id.tv_cancel){
        dismiss();
    }else if(id==R.id.tv_ok && onItemClickListener != null){
        onItemClickListener.confirmClick();
    }
    }

        /**
         * Set through setOnItemClickListener; it may stay null.
         */
        private setOnItemClickListener onItemClickListener;
    }
