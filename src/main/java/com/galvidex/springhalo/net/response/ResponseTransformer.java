/*
 * Turns RxJava streams of responses carrying a code, a message and data into streams of the bare
 * data, mapping failures to the app's exception types. handleResult builds a transformer that
 * first replaces transport and parsing errors through ErrorHandler, then passes each response
 * through ResponseFunction. ResponseFunction emits the data for code 200 and an error for every
 * other code. The url given to handleResult decides whether a 427 ban also switches the user to
 * guest, which login and logout requests do not.
 */
package com.galvidex.springhalo.net.response;

import android.net.ParseException;

import com.blankj.utilcode.util.LogUtils;
import com.blankj.utilcode.util.StringUtils;
import com.google.gson.JsonParseException;
import com.galvidex.springhalo.R;
import com.galvidex.springhalo.data.UserManager;
import com.galvidex.springhalo.exception.ApiException;
import com.galvidex.springhalo.exception.BannedException;
import com.galvidex.springhalo.exception.NetWorkException;
import com.galvidex.springhalo.exception.ResNotFoundException;
import com.galvidex.springhalo.exception.SensitiveContentException;
import com.galvidex.springhalo.exception.TokenExpiredException;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.ObservableTransformer;
import io.reactivex.functions.Function;

import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.security.GeneralSecurityException;
import java.security.cert.CertPathValidatorException;
import java.security.cert.CertificateException;

import org.json.JSONException;

/**
 * 处理请求结果的方法类，对服务器的字段为code、message、data的请求进行自动错误处理
 */
public class ResponseTransformer {

    /**
     * Only changes the kind of error; the stream still ends with an error, and exceptions outside
     * the three groups pass through unchanged.
     */
    public static class ErrorHandler<T> implements Function<Throwable, ObservableSource<? extends Response<T>>> {

        @Override
        public ObservableSource<? extends Response<T>> apply(Throwable e) throws Exception {
            LogUtils.d(e.getMessage());
            String toastMsg;
            if (e instanceof JsonParseException
                    || e instanceof JSONException
                    || e instanceof ParseException) {
                // Example: a JsonParseException with message "x" becomes a plain Throwable whose
                // message is the parse prefix followed by "x".
                toastMsg = "解析错误:" + e.getMessage();
                e = new Throwable(toastMsg);
            } else if (e instanceof ConnectException
                    || e instanceof UnknownHostException
                    || e instanceof SocketTimeoutException) {
                // A refused connection, an unknown host and a timeout all become one
                // NetWorkException carrying the no-network hint string.
                e = new NetWorkException(999, StringUtils.getString(R.string.no_network_hint));
            } else if (e instanceof GeneralSecurityException || e instanceof CertificateException || e instanceof CertPathValidatorException) {
                toastMsg = "您的网络似乎有问题，请检查网络设置";
                e = new com.galvidex.springhalo.exception.SecurityException(toastMsg);
            }
            return Observable.error(e);
        }
    }

    public static class ResponseFunction<T> implements Function<Response<T>, ObservableSource<T>> {

        private final String url;

        /**
         * The url is kept per instance, so each response is checked against its own request.
         */
        public ResponseFunction(String url) {
            this.url = url;
        }

        @Override
        public ObservableSource<T> apply(Response<T> response) throws Exception {
            Throwable error;
            final int errorCode = response.getCode();
            String toastMsg = response.getMessage();
            switch (errorCode) {
                case 200:
                    return Observable.just(response.getData());
                case 404:
                    error = new ResNotFoundException();
                    break;
                case 419:
                    error = new SensitiveContentException(toastMsg);
                    break;
                case 500:
                    // Example: a 500 with an empty message carries the internal-error string
                    // instead of the empty one.
                    toastMsg = StringUtils.isEmpty(toastMsg) ? StringUtils.getString(R.string.internal_error_toast) : toastMsg;
                    error = new ApiException(toastMsg);
                    break;
                case 403: //Token expired
                    error = new TokenExpiredException();
                    break;
                case 427: //Banned
                    // Example: a url ending in "/login" keeps the current user on a 427, while
                    // "/user/info" switches to guest before the error is emitted.
                    if (!isAuthRequest(url)){//非登陆/登出请求，如果出现427错误说明用户被封禁，强制登出
                        UserManager.INSTANCE.switchToGuest();
                    }
                    error = new BannedException();
                    break;
                default:
                    // Any other code, such as 401, becomes a plain Throwable carrying the server's
                    // message.
                    error = new Throwable(toastMsg);
                    break;
            }
            return Observable.error(error);
        }
    }

    /**
     * One static value shared by all requests, set when a transformer is built. Each response is
     * judged by the url of its own ResponseFunction instead.
     */
    public static String lastRequestUrl;

    public static String getLastRequestUrl() {
        return lastRequestUrl;
    }

    public static boolean isAuthRequest(String url){
        return isLoginOrLogoutUrl(url);
    }

    public static boolean isLoginOrLogoutUrl(String url){
        // Null or empty urls are not auth requests; the suffix check is exact, so "/api/login"
        // matches and "/api/login/" does not.
        if (StringUtils.isEmpty(url) || !url.endsWith("login") && !url.endsWith("logout")){
            return false;
        }else {
            return true;
        }
    }

    public static <T> ObservableTransformer<Response<T>, T> handleResult() {
        // An empty url never counts as an auth request, so a 427 here always switches the user to
        // guest.
        return handleResult("");
    }

    public static <T> ObservableTransformer<Response<T>, T> handleResult(String url) {
        lastRequestUrl = url;
        // onErrorResumeNext comes before flatMap, so only upstream failures are mapped; errors
        // raised by ResponseFunction reach the subscriber unchanged.
        return upstream -> upstream
                //请求错误时自定义错误处理：请求超时、无网络服务、解析错误
                .onErrorResumeNext(new ErrorHandler<T>())
                .flatMap(new ResponseFunction<>(url));
    }


}
