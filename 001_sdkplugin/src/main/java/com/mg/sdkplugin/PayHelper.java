/*
 * Checks with the payment server whether an order was paid, then records the paying user and
 * reports the amount to statistics. checkPayState sends order/report unless the stored paying user
 * id matches the current user, in which case it goes straight to reportOrder. A transport failure,
 * a non-success response or an unpaid result calls retry, which reruns checkPayState 30 seconds
 * later. All checks share the static retry_count and the last reportParams.
 */
package com.mg.sdkplugin;

import android.os.Handler;
import android.os.Message;

import com.mg.gamesdk.bean.PayParams;
import com.mg.gamesdk.util.PreferenceUtil;
import com.mg.sdkplugin.bean.HttpResponse;
import com.mg.sdkplugin.config.ConfigManager;
import com.mg.sdkplugin.statistics.StatisticsImpl;
import com.mg.sdkplugin.utils.HttpUtil;

import java.io.IOException;
import java.util.HashMap;

import org.json.JSONObject;

/**
 * 通过网络请求查询当前角色是否支付。
 */
public class PayHelper {
	private static final PayHelper INSTANCE = new PayHelper();
	public static PayHelper getInstance(){
		return INSTANCE;
	}
	private HashMap<String,String> reportParams;
	/**
	 * Counts consecutive retries for every order together; it goes back to 0 when a check finishes
	 * or gives up.
	 */
	private static int retry_count = 0;
	/**
	 * Created without a Looper, so it is tied to the thread that first loads this class; each
	 * retry reruns the whole check, not only the step that failed.
	 */
	private final Handler mHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			if(msg.arg1<5) {//超过5次就不再继续查询状态。
				PayParams payParams = (PayParams)msg.obj;
				checkPayState(reportParams,payParams);
			}else{
				retry_count = 0;
			}
		}
	};

	private static final String PAY_ACCOUNT = "is_first_pay";

	public void checkPayState(final HashMap<String,String> params, final PayParams payParams) {
		// Kept so a delayed retry can resend the same parameters; a later call for another order
		// overwrites it.
		this.reportParams = params;
		final String payed_userId = PreferenceUtil.getString(MGGameSDK.getInstance().getGameActivity(), PAY_ACCOUNT);
		if(payed_userId!=null&&!payed_userId.isEmpty()) {//已支付过
			if (MGUserManager.getInstance().getUserInfo() != null && payed_userId.equals(MGUserManager.getInstance().getUserInfo().getUserId())){//只有当前支付过的账号才不再上传。
				reportOrder(payParams);
				return;
			}
		}
		HttpUtil.getInstance().post(ConfigManager.getInstance().getPayment_url()+"order/report",params,new HttpUtil.HttpCallback(){

			@Override
			public void onFailure(IOException e) {
				if(e!=null) {
					e.printStackTrace();
				}
				retry(payParams);
			}

			@Override
			public void onResponse(HttpResponse response) {
				if(!response.isSuccess()) {
					onFailure(null);
				}else{
					JSONObject jsonObject = response.getData();
					int status = jsonObject.optInt("status");
					// Only status 0 goes on to the payment query; any other status ends the check.
					if(status==0){
						reportOrder(payParams);
					}else{
						retry_count = 0;
					}
				}
			}
		});
	}

	private void reportOrder(final PayParams payParams) {
		HttpUtil.getInstance().post(ConfigManager.getInstance().getPayment_url()+"order/adPayResultAction/?cp_order_num="+payParams.cpOrderNum,null,new HttpUtil.HttpCallback(){

			@Override
			public void onFailure(IOException e) {
				if(e!=null) {
					e.printStackTrace();
				}
				retry(payParams);
			}

			@Override
			public void onResponse(HttpResponse response) {
				if(!response.isSuccess()) {
					onFailure(null);
				}else{
					JSONObject jsonObject = response.getData();
					// A paid result saves the current user id, so later checks for that user skip
					// order/report.
					boolean isPay = jsonObject.optBoolean("is_pay");
					if(isPay){
						if (MGUserManager.getInstance().getUserInfo() != null) {
							PreferenceUtil.putString(MGGameSDK.getInstance().getGameActivity(),PAY_ACCOUNT,MGUserManager.getInstance().getUserInfo().getUserId());
						}
						int money = jsonObject.optInt("money");
						// The check ends here, so the count starts again for the next order.
						retry_count = 0;
						// A money value of 0 sends no statistics event.
						if(money!=0) {
							StatisticsImpl.getInstance().payComplete(payParams, money);
						}
					}else{
						retry(payParams);
					}
				}
			}
		});
	}

	private void retry(PayParams payParams) {
		Message message = mHandler.obtainMessage();
		message.obj = payParams;
		// For example, the fourth failure sets arg1 to 4 and reruns the check; the fifth sets it
		// to 5, so the handler resets the count and stops, giving at most five attempts.
		message.arg1 = ++retry_count;
		mHandler.sendMessageDelayed(message,1000*30);
	}
}
