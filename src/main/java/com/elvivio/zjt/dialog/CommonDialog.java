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
 * 通用确认弹窗
 */
public class CommonDialog extends DialogFragment {
    private static final String KEY_CONTENT = "content";
    private static final String KEY_POSITIVE = "positive";
    private static final String KEY_NEGATIVE = "negative";
    private OnDialogButtonClickListener listener;

    public interface OnDialogButtonClickListener {
        void onPositiveClick(View v, Bundle bundle);

        void onNegativeClick(View v, Bundle bundle);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_common, container, false);
        Bundle args = getArguments();
        ((TextView) view.findViewById(R.id.tv_content)).setText(args.getString(KEY_CONTENT));
        TextView positive = view.findViewById(R.id.tv_positive);
        TextView negative = view.findViewById(R.id.tv_negative);
        positive.setText(args.getInt(KEY_POSITIVE));
        negative.setText(args.getInt(KEY_NEGATIVE));
        positive.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) listener.onPositiveClick(v, args);
                dismiss();
            }
        });
        negative.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) listener.onNegativeClick(v, args);
                dismiss();
            }
        });
        return view;
    }

    public static class Builder {
        private String contentMessage = "";
        private int positiveText = R.string.rc_confirm;
        private int negativeText = R.string.rc_cancel;
        private OnDialogButtonClickListener listener;

        public void setContentMessage(String contentMessage) {
            this.contentMessage = contentMessage;
        }

        public void setButtonText(int positiveText, int negativeText) {
            this.positiveText = positiveText;
            this.negativeText = negativeText;
        }

        public void setDialogButtonClickListener(OnDialogButtonClickListener listener) {
            this.listener = listener;
        }

        public CommonDialog build() {
            CommonDialog dialog = new CommonDialog();
            Bundle args = new Bundle();
            args.putString(KEY_CONTENT, contentMessage);
            args.putInt(KEY_POSITIVE, positiveText);
            args.putInt(KEY_NEGATIVE, negativeText);
            dialog.setArguments(args);
            dialog.listener = listener;
            return dialog;
        }
    }
}
