/*
 * Shows a server-supplied notice in a dialog and then, depending on the response, either closes it
 * by itself after a delay or locks it open. onCreate binds the views and wires the close button
 * before requesting the notice. The HTTP callback fills the text and may post mRunnable on
 * mHandler. The dismiss listener clears the handler, so a pending auto-dismiss cannot fire after
 * the dialog has already closed.
 */
package com.mg.sdkplugin.ui;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.mg.sdkplugin.R;
import com.mg.sdkplugin.base.BasePluginDialog;
import com.mg.sdkplugin.bean.HttpResponse;
import com.mg.sdkplugin.utils.HttpUtil;

import java.io.IOException;

import org.json.JSONObject;

/**
 * 用户公告界面
 */
public class AnnouncementDialog extends BasePluginDialog {
    private TextView mTvMsg;
    private ImageView mIvClose;
    private Handler mHandler = new Handler();
    private Runnable mRunnable = new Runnable() {
        @Override
        public void run() {
            dismiss();
        }
    };

    public AnnouncementDialog(Context context) {
        super(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mg_plugin_dialog_announcement);
        mTvMsg = findViewById(R.id.tv_msg);
        mIvClose = findViewById(R.id.img_sa_close);
        mIvClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // Passing null removes every pending callback and message, including the delayed
                // dismiss posted in getNotice.
                mHandler.removeCallbacksAndMessages(null);
            }
        });
        // The request is sent only after the views are bound, because its callback writes to
        // mTvMsg and mIvClose.
        getNotice();
    }

    private void getNotice() {
        HttpUtil.getInstance().post("https://api.plugin-service.example/construct/announcement", null, new HttpUtil.HttpCallback() {
            @Override
            public void onResponse(final HttpResponse response) {
                if (!response.isSuccess()) {
                    showToast(response.getMessage());
                    return;
                }
                final JSONObject jsonObject = response.getData();
                int time = jsonObject.optInt("time");
                // Literal backslash-n and backslash-t sequences in the content become real line
                // breaks and tabs.
                String reContent = jsonObject.optString("content").replace("\\n", "\n").replace("\\t", "\t");
                mTvMsg.setText(reContent);
                // time is in seconds, so 5 posts the dismiss 5000 ms later. Zero, a negative value
                // or a missing key (optInt gives 0) instead hides the close button and blocks
                // cancelling, so the dialog stays up.
                if (time > 0) {
                    mHandler.postDelayed(mRunnable, time * 1000L);
                } else {
                    mIvClose.setVisibility(View.GONE);
                    setCancelable(false);
                }
            }

            @Override
            public void onFailure(IOException e) {
                showToast(e.toString());
            }
        });
    }

}
