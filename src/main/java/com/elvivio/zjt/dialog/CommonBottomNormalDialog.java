package com.elvivio.zjt.dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.elvivio.zjt.R;

/**
 * 底部两项选择弹窗
 */
public class CommonBottomNormalDialog extends DialogFragment {
    private String name1;
    private String name2;
    private setOnItemClickListener onItemClickListener;

    /**
     * Called for the two options and for cancel. None of these clicks dismisses the dialog, so the
     * listener has to do it.
     */
    public interface setOnItemClickListener {
        void onName1Click();

        void onName2Click();

        void cancel();
    }

    /**
     * Must be called before the view is created, because the texts are copied into the views only
     * in onCreateView.
     */
    public void setContentName(String name1, String name2) {
        this.name1 = name1;
        this.name2 = name2;
    }

    /**
     * May be null. Clicks then do nothing.
     */
    public void setOnItemClickListener(setOnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_bottom_normal, container, false);
        TextView tvName1 = view.findViewById(R.id.tv_name1);
        TextView tvName2 = view.findViewById(R.id.tv_name2);
        tvName1.setText(name1);
        tvName2.setText(name2);
        tvName1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onItemClickListener != null) onItemClickListener.onName1Click();
            }
        });
        tvName2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onItemClickListener != null) onItemClickListener.onName2Click();
            }
        });
        view.findViewById(R.id.tv_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onItemClickListener != null) onItemClickListener.cancel();
            }
        });
        return view;
    }
}
