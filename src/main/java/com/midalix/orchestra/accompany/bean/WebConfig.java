/*
 * Web settings supplied by the host, which AccompanyManager.setWebConfig copies into WebConstants:
 * the user-agent suffix, the JavaScript bridge object name and an optional WebSocket URL.
 */
package com.midalix.orchestra.accompany.bean;

import androidx.annotation.Keep;

@Keep
public class WebConfig {
    //--------------- web ------------------
    private String web_UA_params;                                   //web UA后面追加参数
    private String webJsInterfaceName;                              //web注入的js调用原生的对象名

    /**
     * Only a non-empty value replaces WebConstants.WEB_SOCKET_URL_CUSTOM; a null or empty value
     * leaves the existing URL in place.
     */
    private String customWebSocketUrl;                              //自定义WebSocket Url


    public String getCustomWebSocketUrl() {
        return customWebSocketUrl;
    }

    public void setCustomWebSocketUrl(String customWebSocketUrl) {
        this.customWebSocketUrl = customWebSocketUrl;
    }

    public String getWeb_UA_params() {
        return web_UA_params;
    }

    public void setWeb_UA_params(String web_UA_params) {
        this.web_UA_params = web_UA_params;
    }

    public String getWebJsInterfaceName() {
        return webJsInterfaceName;
    }

    public void setWebJsInterfaceName(String webJsInterfaceName) {
        this.webJsInterfaceName = webJsInterfaceName;
    }
}
