package com.mg.sdkplugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.widget.EditText;

import com.mg.sdkplugin.ui.login.LoginDialog;
import com.mg.sdkplugin.utils.ParamsUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LoginDialogTest {

    @Test
    public void savedAccountIsPrefilledAndEmptyNameRefused() {
        Application app = RuntimeEnvironment.getApplication();
        MGGameSDK.getInstance().attachBaseContext(app);
        Activity game = Robolectric.buildActivity(Activity.class).setup().get();
        MGGameSDK.getInstance().init(game, null);
        ParamsUtil.saveUserInfo(app, "player01", "secret01");

        MGGameSDK.getInstance().login(game, null);
        ShadowLooper.idleMainLooper();

        LoginDialog dialog = (LoginDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        EditText account = dialog.findViewById(R.id.et_account);
        assertEquals("player01", account.getText().toString());
        assertEquals("secret01", ((EditText) dialog.findViewById(R.id.et_password)).getText().toString());

        account.setText("");
        dialog.findViewById(R.id.btn_enter).performClick();
        assertEquals("用户名不能为空", ShadowToast.getTextOfLatestToast());
    }
}
