/*
 * A WebSocket client on the RFC 6455 protocol draft that sends caller-supplied HTTP headers with
 * its opening handshake.
 */
package com.midalix.orchestra.accompany.websocket;

import java.net.URI;
import java.nio.ByteBuffer;
import java.util.Map;

import org.java_websocket.client.WebSocketClient;
import org.java_websocket.drafts.Draft_6455;
import org.java_websocket.handshake.ServerHandshake;

public class JWebSocketClient extends WebSocketClient {

    //初始化
    public JWebSocketClient(URI serverUri, Map<String, String> httpHeaders) {
        // Draft_6455 fixes the protocol version, and httpHeaders are added to the handshake
        // request.
        super(serverUri, new Draft_6455(), httpHeaders);
    }

    @Override
    public void onOpen(ServerHandshake handshakedata) {
    }

    @Override
    public void onMessage(String message) {
    }


    @Override
    public void onMessage(ByteBuffer bytes) {
    }

    @Override
    public void onClose(int code, String reason, boolean remote) {

    }

    @Override
    public void onError(Exception ex) {

    }

    StringBuilder sb;
}
