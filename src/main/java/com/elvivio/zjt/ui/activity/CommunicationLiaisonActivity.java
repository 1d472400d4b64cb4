package com.elvivio.zjt.ui.activity;

import android.os.Bundle;
import android.view.View;

import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;

import com.elvivio.zjt.R;
import com.elvivio.zjt.base.BaseActivity;
import com.elvivio.zjt.dialog.RecordAudioDialog;
import com.elvivio.zjt.utils.LocationalUtils;
import com.elvivio.zjt.viewmodel.CommunicationLiaisonViewModel;

/**
 * 语音联系：录制声音并上传比对声纹
 */
public class CommunicationLiaisonActivity extends BaseActivity {
    private CommunicationLiaisonViewModel viewModel;
    private RecordAudioDialog recordAudioDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_communication_liaison);
    }

    @Override
    protected void getData() {
        viewModel = ViewModelProviders.of(this).get(CommunicationLiaisonViewModel.class);
        viewModel.setContext(this);
    }

    @Override
    protected void initView() {
        findViewById(R.id.tv_record).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                recordAudioShow();
            }
        });
    }

    @Override
    protected void initData() {
        //上传成功后关闭页面
        viewModel.uploadAudioStatus.observe(this, new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean aBoolean) {
                if (aBoolean) {
                    finish();
                }
            }
        });
    }

    private void recordAudioShow() {
        recordAudioDialog = new RecordAudioDialog();
        recordAudioDialog.setContent(this);
        recordAudioDialog.setOnDismissListener(new RecordAudioDialog.setOnDismissListener() {
            @Override
            public void OnDismissListener(String path) {
                if (!path.equals("cancel")) {
                    viewModel.checkAndSaveVocal(getUserData().getId() + "", path, LocationalUtils.getLastLocation());
                    recordAudioDialog.dismiss();
                }
            }
        });
        recordAudioDialog.show(getSupportFragmentManager(), "recordAudioDialog");
    }
}
