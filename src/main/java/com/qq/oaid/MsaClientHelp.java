/*
 * Fetches the OAID through the MSA SDK and reports the result to the listener as a code and a
 * message. fetch starts the SDK and reports init errors at once; for OK or DELAY the SDK calls
 * onSupport later. On success the OAID is saved to preferences and ThinkingManager before the
 * listener hears code 0, so the listener can rely on both.
 */
package com.qq.oaid;

import android.content.Context;
import android.text.TextUtils;

import com.bun.miitmdid.core.InfoCode;
import com.bun.miitmdid.core.MdidSdkHelper;
import com.bun.miitmdid.interfaces.IIdentifierListener;
import com.bun.miitmdid.interfaces.IdSupplier;
import com.qq.analytics.AnalyticsUtils;
import com.qq.analytics.ThinkingManager;
import com.qq.tools.Loggers;

/**
 * 通过 MSA SDK 获取 oaid: 成功时保存并回调 code 0, 否则回调 SDK 的错误码及说明
 */
public class MsaClientHelp implements IIdentifierListener {
    private final Context mContext;
    private final MsaCallBackListener mListener;

    public MsaClientHelp(Context context, MsaCallBackListener listener) {
        mContext = context;
        mListener = listener;
    }

    public void fetch() {
        int code = MdidSdkHelper.InitSdk(mContext, false, this);
        Loggers.LogE("MsaClientHelp", "InitSdk code = " + code);
        //OK / DELAY 时结果由 onSupport 回调
        if (code != InfoCode.INIT_INFO_RESULT_OK && code != InfoCode.INIT_INFO_RESULT_DELAY) {
            // A device-unsupported code reports "device not supported"; any other failing code
            // reports "msa init error" with that code.
            mListener.onOaIdStatus(code, code == InfoCode.INIT_ERROR_DEVICE_NOSUPPORT
                    ? "device not supported" : "msa init error");
        }
    }

    @Override
    public void onSupport(IdSupplier supplier) {
        // A null supplier, an unsupported device or an empty OAID each report the
        // device-unsupported code.
        String oaId = supplier == null || !supplier.isSupported() ? "" : supplier.getOAID();
        if (TextUtils.isEmpty(oaId)) {
            mListener.onOaIdStatus(InfoCode.INIT_ERROR_DEVICE_NOSUPPORT, "oaid not supported");
            return;
        }
        AnalyticsUtils.setUserOaId(oaId);
        ThinkingManager.instance().setOaId(oaId);
        mListener.onOaIdStatus(0, "success");
    }

    public interface MsaCallBackListener {
        void onOaIdStatus(int code, String messageError);
    }
}
