/*
 * Hook that receives an HttpURLConnection; the default does nothing, so subclasses override it.
 */
package com.brataro.safecampus.tool;

import java.net.HttpURLConnection;

public class HttpRequestHandler {

    /**
     * 处理请求
     *
     * @param connection 请求
     * @throws Exception
     */
    public void onRequest(HttpURLConnection connection) throws Exception {
    }
}
