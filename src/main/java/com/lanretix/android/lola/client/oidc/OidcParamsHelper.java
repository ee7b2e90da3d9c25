/*
 * Converts the parameters handed in through the OidcApi layer into the client's OidcParamConfig,
 * and checks that the OidcParam held by the OidcManager singleton carries what authentication
 * needs. copyParamsTo assigns every field of the target on both paths, while validateParams reads
 * shared manager state, so its answer depends on what was stored there before the call.
 */
package com.lanretix.android.lola.client.oidc;

import errors.OidcErrors;
import sdk.OidcApi;
import util.AppLog;
import util.StringUtils;

// パラメータの変換と検証
public class OidcParamsHelper {
    /**
     * openIDConnectに渡された情報をClient定義の情報に変換する
     *
     * @param in         openIDから渡されたパラメータ
     * @param out        変換先
     */
    public static void copyParamsTo(final OidcApi.AuthParams in, final OidcParam.OidcParamConfig out) {
        AppLog.enter("");
        // With no input every string field is blanked and autoLogin is forced to true; the
        // populated path below copies autoLogin as given instead.
        if (null == in) {
            // パラメータ未指定の場合
            out.clientId = "";
            out.extraParams = "";
            out.state = "";
            out.nonce = "";
            out.scope = "";
            out.responseType = "";

            out.autoLogin = true;

            AppLog.exit("in = null");
            return;
        }

        // Each field falls back to an empty string when isNotEmpty rejects it, so out never keeps
        // an earlier value for that field; extraParams likewise stays empty rather than getting
        // the fixed prefix alone.
        out.clientId = StringUtils.isNotEmpty(in.clientId) ? in.clientId : "";
        // 固定パラメータを先頭に付与
        out.extraParams =
                StringUtils.isNotEmpty(in.extraParams) ?   "atloginseqoff_true "
                                      + "mquery=OFF "
                                      + in.extraParams : "";
        out.state = StringUtils.isNotEmpty(in.state) ? in.state : "";
        out.nonce = StringUtils.isNotEmpty(in.nonce) ? in.nonce : "";
        out.scope = StringUtils.isNotEmpty(in.scope) ? in.scope : "";
        out.responseType = StringUtils.isNotEmpty(in.responseType) ? in.responseType : "";

        out.autoLogin = in.autoLogin;

        AppLog.exit("");
    }

    /**
     * 認証で必要なパラメータが揃っているかを確認する。
     *
     * @param in 未使用。
     * @return NO_ERROR: パラメータがValid。
     *         INVALID_PARAM: 必須の情報が足りない。
     */
    @SuppressWarnings("SameReturnValue")
    public static OidcErrors validateParams(final OidcApi.RequestParams in) {
        AppLog.enter("");
        // The do/while(false) body runs exactly once; its only early exit is the return inside it.
        do{
            // openIDConnectから渡されたパラメータをチェックする。
            final OidcParam targetParam = OidcManager.getInstance().getOidcParam();
            // Fails when the manager has no OidcParam yet or any of clientId, redirectUri or scope
            // is rejected by isNotEmpty; the in argument plays no part in the result.
            if (null == targetParam ||
                    !StringUtils.isNotEmpty(targetParam.clientId) ||
                    !StringUtils.isNotEmpty(targetParam.redirectUri) ||
                    !StringUtils.isNotEmpty(targetParam.scope)
                    ) {

                AppLog.exit("param is null Error");
                return OidcErrors.INVALID_PARAM;
            }
        }while(false);
        AppLog.exit("param is null NoError");
        return OidcErrors.NO_ERROR;
    }
}
