/*
 * OkHttp interceptor that adds common headers and parameters to each request and signs them.
 * Subclasses supply three maps. For GET, intercept appends the query map plus a sign computed over
 * the common and existing URL parameters. For form POST, it rebuilds the body with the merged
 * fields plus a sign field. Any other request changes only in its headers.
 */
package com.lorlaren.decoration.net;

import android.net.Uri;

import com.raltetor.base.common.utils.EncryptUtil;
import com.raltetor.base.common.utils.JLog;
import com.lorlaren.decoration.utils.RunTimeConstant;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.FormBody;
import okhttp3.Headers;
import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public abstract class CommonParamsInterceptor implements Interceptor {


    @Override
    public Response intercept(Chain chain) throws IOException {

        Request request = chain.request();
        Request.Builder builder = request.newBuilder();

        // This starts from the request's existing headers and uses add, so a common header with
        // the same name is appended as a second value rather than replacing the original.
        Headers.Builder headerBuilder = request.headers().newBuilder();

        Map<String, String> headerMap = getHeaderMap();
        if (headerMap != null && !headerMap.isEmpty()) {
            for (Map.Entry<String, String> entry : headerMap.entrySet()) {
                headerBuilder.add(entry.getKey(), entry.getValue());
            }
            builder.headers(headerBuilder.build());
        }

        String method = request.method();
        if ("GET".equals(method)) {
            /**
             * 添加查询字符串参数
             * 处理GET请求的时候，比较简单，因为参数都在URL中，所以只需要给URL添加公共参数即可
             */
            HttpUrl.Builder httpUrlBuilder = request.url().newBuilder();

            Map<String, String> params = getQueryParamMap();
            // With a null or empty map, the URL is left as it is and no sign is added.
            if (params != null && !params.isEmpty()) {
                for (Map.Entry<String, String> entry : params.entrySet()) {
                    httpUrlBuilder.addQueryParameter(entry.getKey(), entry.getValue());
                }

                // 添加签名
                Map<String, String> urlParam = URLRequest(request.url().url().toString());
                // The existing parameters are read from the raw URL string, so their values stay
                // percent-encoded and override a common parameter with the same name. putAll
                // writes into the map that getQueryParamMap returned, so that object also receives
                // the URL parameters.
                params.putAll(urlParam);
                httpUrlBuilder.addQueryParameter("sign", getSign(params));

                builder.url(httpUrlBuilder.build());
            }
        } else if ("POST".equals(method)) {
            /**
             * 添加表单类型参数
             * 处理POST请求的时候，由于可能是表单请求，也可能是文件上传等，所以处理会稍微比较复杂一点
             */
            RequestBody body = request.body();
            // Only form bodies are signed; multipart, other or null bodies continue with header
            // changes only.
            if (body != null && body instanceof FormBody) {
                // -------------------------------------------------------------
                // 处理原有参数
                // -------------------------------------------------------------
                FormBody formBody = (FormBody) body;
                // 原有参数
                Map<String, String> formParmMap = new HashMap<>();
                for (int i = 0, size = formBody.size(); i < size; i++) {
                    // name and value return decoded text, and a repeated field name keeps only its
                    // last value in the HashMap.
                    formParmMap.put(formBody.name(i), formBody.value(i));
                }

                // -------------------------------------------------------------
                // 添加并签名公有参数
                // -------------------------------------------------------------
                Map<String, String> params = getFormBodyParamMap();
                // A null map leaves the body untouched, but an empty map still rebuilds it and
                // adds a sign.
                if (params != null) {
                    formParmMap.putAll(params);

                    FormBody.Builder formBoryBuilder = new FormBody.Builder();

                    for (Map.Entry<String, String> entry : formParmMap.entrySet()) {
                        formBoryBuilder.add(entry.getKey(), entry.getValue());
                    }

                    // 添加签名
                    formBoryBuilder.add("sign", getSign(formParmMap));

                    FormBody formBodyNew = formBoryBuilder.build();

                    builder.method(request.method(), formBodyNew);
                }
            }
        }
        Response response = chain.proceed(builder.build());
        return response;
    }

    private String getSign(FormBody formBody) {
        List<String> sortTemp = new ArrayList<>();
        for (int i = 0; i < formBody.size(); i++) {
            if (!formBody.name(i).equals("sign")) {
                sortTemp.add(String.format("%s=%s", formBody.name(i), formBody.value(i)));
            }
        }
        return getSign(sortTemp);
    }

    private String getSign(Map<String, String> params) {
        List<String> sortTemp = new ArrayList<>();
        for (Map.Entry<String, String> entry : params.entrySet()) {
            // Unlike the FormBody overload, this does not drop a sign key, and a null value is
            // formatted as the text null.
            sortTemp.add(String.format("%s=%s", entry.getKey(), entry.getValue()));
        }
        return getSign(sortTemp);
    }

    /**
     * Sorts whole key=value strings in place, which can differ from sorting by name: a1=2 comes
     * before a=1 because '1' sorts before '='.
     */
    private String getSign(List<String> sortTemp) {
        // 首先要按参数名升序排列
        Collections.sort(sortTemp, new Comparator<String>() {
            @Override
            public int compare(String lhs, String rhs) {
                return lhs.compareTo(rhs);
            }
        });

        // This is an expiry in seconds. The offset is added in milliseconds before dividing, then
        // 300 seconds are added; at 1000000000000 ms with offset 0 this gives 1000000300.
        long now = (System.currentTimeMillis() + RunTimeConstant.SYNCH_TIMESTAMP) / 1000 + 5 * 60;
        String toSign = RunTimeConstant.SIGN_KEY + "&" + now + "&" + join(sortTemp.toArray(), "&");
        JLog.e("MESSAGE", "SIGN=====" + now + "&" + join(sortTemp.toArray(), "&"));
        // The whole string is percent-decoded before hashing, so the encoded and plain forms of a
        // value produce the same hash.
        String md5 = EncryptUtil.encrypt(Uri.decode(toSign), "MD5");
        // Returns characters 12 to 19 of the hash followed by the expiry, for example 8 characters
        // then 1000000300; a hash shorter than 20 characters throws.
        return md5.substring(12, 20) + now;
    }

    public static String join(Object[] array, String separator) {
        return array == null ? null : join(array, separator, 0, array.length);
    }

    public static String join(Object[] array, String separator, int startIndex, int endIndex) {
        String result;
        if (array == null) {
            result = null;
        } else {
            if (separator == null) {
                separator = "";
            }

            // An end at or before the start gives an empty string; indexes outside the array
            // throw.
            int noOfItems = endIndex - startIndex;
            if (noOfItems <= 0) {
                result = "";
            } else {
                StringBuilder buf = new StringBuilder(noOfItems * 16);

                for (int i = startIndex; i < endIndex; ++i) {
                    if (i > startIndex) {
                        buf.append(separator);
                    }

                    // A null element adds nothing, but its separator is still written, so {a,
                    // null, b} joined with & gives a&&b.
                    if (array[i] != null) {
                        buf.append(array[i]);
                    }
                }

                result = buf.toString();
            }
        }

        return result;
    }

    public abstract Map<String, String> getFormBodyParamMap();

    public abstract Map<String, String> getQueryParamMap();

    public abstract Map<String, String> getHeaderMap();

    /**
     * 解析字符串为hashmap
     */
    public Map<String, String> URLRequest(String url) {
        Map<String, String> mapRequest = new HashMap<>();
        String strUrlParam = TruncateUrlPage(url);
        if (strUrlParam == null) {
            return mapRequest;
        }
        //每个键值为一组
        String[] arrSplit = strUrlParam.split("[&]");
        for (String strSplit : arrSplit) {
            // The split happens on every '=', so k=a=b stores a and k= stores an empty value. An
            // empty segment from && is skipped, and a repeated key keeps its last value.
            String[] arrSplitEqual = strSplit.split("[=]");

            //解析出键值
            if (arrSplitEqual.length > 1) {
                //正确解析
                mapRequest.put(arrSplitEqual[0], arrSplitEqual[1]);
            } else {
                if (!"".equals(arrSplitEqual[0])) {
                    //只有参数没有值
                    mapRequest.put(arrSplitEqual[0], "");
                }
            }
        }
        return mapRequest;
    }

    /*
     * 去掉url中的路径，留下请求参数部分
     * @strURL url地址
     * @return url请求参数部分
     */
    private static String TruncateUrlPage(String strURL) {
        String strAllParam = null;
        String[] arrSplit = null;
        strURL = strURL.trim();
        // Only the text between the first and second '?' is kept; a URL without '?', a URL ending
        // in '?', or one of length one or less yields null.
        arrSplit = strURL.split("[?]");
        if (strURL.length() > 1) {
            if (arrSplit.length > 1) {
                if (arrSplit[1] != null) {
                    strAllParam = arrSplit[1];
                }
            }
        }

        return strAllParam;

    }
}
