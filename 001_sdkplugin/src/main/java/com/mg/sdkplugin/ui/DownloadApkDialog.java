/*
 * Prompts for an app update that offers only two choices: exit the game or update. On creation it
 * asks HttpUtil for the file size and shows it in the title. Pressing update does one of three
 * things: installs an already-downloaded file, refuses while a download is running, or starts
 * downApk, asking for confirmation first when not on Wi-Fi. isDownloading and mDownloadFile are
 * the shared state that stop a second download from starting and let a later tap reinstall the
 * saved file.
 */
package com.mg.sdkplugin.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.mg.sdkplugin.MGGameSDK;
import com.mg.sdkplugin.R;
import com.mg.sdkplugin.base.BasePluginDialog;
import com.mg.sdkplugin.utils.ApkUtil;
import com.mg.sdkplugin.utils.HttpUtil;
import com.mg.sdkplugin.utils.NetworkUtil;

import java.io.File;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

/**
 * 版本更新提示界面
 */
public class DownloadApkDialog extends BasePluginDialog {
    private String mDownloadUrl;
    private TextView mTvTitle;
    private ProgressBar mProgressBar;
    /**
     * Set only by a successful download; while it is non-null, update taps go straight to
     * installation.
     */
    private File mDownloadFile;
    /**
     * True from the start of downApk until a failure. It is not reset on success, but by then
     * mDownloadFile is set, so the update button installs instead.
     */
    private boolean isDownloading;

    public DownloadApkDialog(Context context, String downloadUrl) {
        super(context);
        mDownloadUrl = downloadUrl;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mg_plugin_dialog_download);
        // Back presses and outside taps are blocked, so only the exit or update buttons close the
        // flow.
        setCancelable(false);
        mTvTitle = findViewById(R.id.tv_title);
        mProgressBar = findViewById(R.id.progressBar);
        mProgressBar.setMax(100);

        findViewById(R.id.tv_exit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                MGGameSDK.getInstance().exitGame();
            }
        });

        findViewById(R.id.tv_update).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap after a finished download reinstalls the saved file, for example if the
                // user backed out of the installer.
                if (mDownloadFile != null) {
                    ApkUtil.install(mPluginContext, mDownloadFile);
                } else {
                    if(isDownloading){
                        Toast.makeText(mPluginContext,"正在下载中,请稍等", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    // On a non-Wi-Fi network the download starts only if the user confirms. The
                    // negative button does nothing and leaves this dialog open.
                    if (!NetworkUtil.isWifiConnected(mPluginContext)) {
                        AlertDialog dialog = new AlertDialog.Builder(mPluginContext).setMessage("当前网络未连接WIFI,是否继续下载?")
                                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialogInterface, int i) {
                                        downApk();
                                    }
                                }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialogInterface, int i) {

                                    }
                                }).create();
                        dialog.show();
                    } else {
                        downApk();
                    }
                }
            }
        });

        HttpUtil.getInstance().getFileSize(mDownloadUrl, new HttpUtil.onGetFileSizeListener() {
            @Override
            public void onGetFileSize(int size) {
                // The pattern "#.00" with US symbols keeps a dot as the decimal separator, so
                // Double.parseDouble can read it in any locale. For example, 5,767,168 bytes /
                // 1,048,576 = 5.5, which is formatted as "5.50" and shown as 5.5M.
                DecimalFormat df = new DecimalFormat("#.00", DecimalFormatSymbols.getInstance(Locale.US));
                double fileSize = Double.parseDouble(df.format((double) size / (1024 * 1024)));
                mTvTitle.setText("检测到新版本需要更新,大约" + fileSize + "M");
            }
        });

    }

    private void downApk() {
        // Guards against the confirmation dialog and the update button both starting a download.
        if(isDownloading){
            return;
        }
        isDownloading = true;
        mProgressBar.setVisibility(View.VISIBLE);
        HttpUtil.getInstance().downApk(mPluginContext, mDownloadUrl, new HttpUtil.OnDownloadListener() {
            @Override
            public void onDownloadSuccess(File file) {
                mDownloadFile = file;
                // Installation starts as soon as the file arrives; the file is also kept for later
                // update taps.
                ApkUtil.install(mPluginContext, file);
            }

            @Override
            public void onDownloading(int progress) {
                mProgressBar.setProgress(progress);
            }

            @Override
            public void onDownloadFailed(Exception e) {
                // Clearing the flag lets the user retry with the update button; the progress bar
                // keeps its last value.
                isDownloading = false;
                Toast.makeText(mPluginContext,"下载失败请重试...", Toast.LENGTH_SHORT).show();
            }
        });
    }

}
