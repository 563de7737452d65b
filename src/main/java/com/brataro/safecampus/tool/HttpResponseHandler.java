/*
 * HTTP result callbacks: by default a timeout throws HttpClientException("Timeout") and a response
 * is ignored.
 */
package com.brataro.safecampus.tool;

public class HttpResponseHandler {

    /**
     * 处理超时
     *
     * @throws Exception
     */
    public void onTimeout() throws Exception {
        throw new HttpClientException("Timeout");
    }

    /**
     * 处理返回
     *
     * @param meta 返回
     * @throws Exception
     */
    public void onResponse(HttpResponse meta) throws Exception {
    }
}
