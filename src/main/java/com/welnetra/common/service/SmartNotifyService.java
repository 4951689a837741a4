/*
 * Keeps a WebSocket open to the notify server while at least one client is bound, and feeds
 * incoming messages to PushNotifier and to registered listeners. onBind posts a message to a
 * private HandlerThread, and that thread runs connect, which builds an OkHttpClient and opens the
 * socket with socketListener. On open, the listener stores the socket, sends the auth message and
 * tells the listeners. Text and binary frames are parsed as JSON maps. After a close or failure
 * the socket reopens while the account is logged in. onUnbind clears webSocket before closing it,
 * which is how onClosed tells a close from unbinding apart from a dropped connection.
 */
package com.welnetra.common.service;

import android.app.Service;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Binder;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import app.device.api.AccountManager;
import app.device.api.CommandBuilder;
import app.device.api.PushNotifier;
import app.frame.core.util.JsonUtils;
import app.frame.core.util.Logger;

import java.util.HashMap;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

import okhttp3.Request;
import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;
import okhttp3.OkHttpClient;

import okio.ByteString;

import org.json.JSONException;

public class SmartNotifyService extends Service {
    /**
     * The list is copy-on-write, so OkHttp callback threads can iterate it while the main thread
     * clears it in onUnbind. The list exists only after onCreate.
     */
    public List<WebSocketListener> listeners;
    /**
     * This handler runs on the WebSocketService thread, so connect never runs on the main thread.
     */
    public volatile ServiceHandler handler;

    public OkHttpClient okHttpClient;
    /**
     * Written on OkHttp's thread in onOpen and read or cleared on the main thread in send and
     * onUnbind, so it is volatile.
     */
    public volatile WebSocket webSocket;
    public Request request;
    /** The notify socket: system property "notify.url", else the address the app names. */
    public static String server = System.getProperty("notify.url", "wss://notify.example/ws");

    /**
     * These are the callbacks bound clients receive. Binary frames are not forwarded to them, and
     * close and failure reach them only while logged in.
     */
    public interface WebSocketListener{
        void onMessage(WebSocket socket, String text);
        void onFailure(WebSocket webSocket, Throwable t, Response response);
        void onOpen(WebSocket webSocket, Response response);
        void onClosed(WebSocket webSocket, int code, String reason);
    }

    /**
     * Hands bound clients the service instance itself, so they can call send or add listeners
     * directly.
     */
    public class LocalBinder extends Binder {
        public SmartNotifyService getService(){
            return SmartNotifyService.this;
        }
    }

    public final class ServiceHandler extends Handler {
        public ServiceHandler(Looper looper){
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            // Message 1 is the only one handled. It is posted by onBind.
            if(1==msg.what){
                connect();
            }
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // 启动一个单独的线程
        HandlerThread thread = new HandlerThread("WebSocketService");
        thread.start();
        // 获取HandlerThread的looper对象
        Looper looper = thread.getLooper();
        // 创建handler
        handler = new ServiceHandler(looper);

        listeners = new CopyOnWriteArrayList<>();
    }

    @Override
    public void onDestroy() {
        // Quitting the looper ends the HandlerThread. The socket itself is closed in onUnbind, not
        // here.
        handler.getLooper().quit();
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return super.onStartCommand(intent, flags, startId);
    }

    public void connect(){
        // Every call builds a new client with 30-second connect, read and write timeouts. The
        // client and request are kept so that later reconnects can reuse them.
        okHttpClient = new OkHttpClient().newBuilder().connectTimeout(30, TimeUnit.SECONDS)
                .readTimeout(30,TimeUnit.SECONDS)
                .writeTimeout(30, TimeUnit.SECONDS).build();
        request = new Request.Builder().url(server).build();
        // This call returns right away. The socket is stored only when onOpen fires.
        okHttpClient.newWebSocket(request,socketListener);
    }

    public void sendAuth(){
        // Sends a JSON object with the keys appid and token, where the token comes from the
        // current account.
        send(CommandBuilder.buildJson(new String[]{"appid", "token"}, "YOUR_APP_ID", AccountManager.getInstance().getToken()));
    }

    public void send(String msg){
        // A message is silently dropped if no socket has opened yet or after unbinding. Only the
        // message length is logged, not its content.
        if(null != webSocket){
            Logger.i("SmartNotifyService","msg length: "+ msg.length());
            webSocket.send(msg);
        }
    }

    public okhttp3.WebSocketListener socketListener = new okhttp3.WebSocketListener() {
        @Override
        public void onOpen(WebSocket webSocket, Response response) {
            super.onOpen(webSocket, response);
            // This runs before sendAuth, because send does nothing while webSocket is null.
            SmartNotifyService.this.webSocket = webSocket;
            sendAuth();
            if(null != listeners && listeners.size()>0){
                for(WebSocketListener webSocketListener : listeners){
                    webSocketListener.onOpen(webSocket,response);
                }
            }
        }

        @Override
        public void onMessage(WebSocket webSocket, String text) {
            super.onMessage(webSocket, text);
            Logger.log("SmartNotifyService", "onMessage text: "+text);
            // Listeners get the raw text before the empty check, so they still see empty frames.
            if(null != listeners && listeners.size()>0){
                for(WebSocketListener webSocketListener : listeners){
                    webSocketListener.onMessage(webSocket,text);
                }
            }
            // An empty frame is not parsed. A JSON parse error is only printed, and the frame is
            // then dropped.
            if (TextUtils.isEmpty(text)){
                return;
            }
            try {
                HashMap<String,Object> wsMap = JsonUtils.toMap(text);
                PushNotifier.getInstance().onNotifyMsg(SmartNotifyService.this, wsMap);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onMessage(WebSocket webSocket, ByteString bytes) {
            super.onMessage(webSocket, bytes);
            Logger.log("SmartNotifyService", "onMessage bytes: " + bytes.toString());
            // A binary frame is decoded as UTF-8 and handled like a text frame, apart from the
            // listener callbacks.
            if (TextUtils.isEmpty(bytes.utf8())){
                return;
            }
            try {
                HashMap<String,Object> wsMap = JsonUtils.toMap(bytes.utf8());
                PushNotifier.getInstance().onNotifyMsg(SmartNotifyService.this,wsMap);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onClosed(WebSocket webSocket, int code, String reason) {
            super.onClosed(webSocket, code, reason);
            Logger.log("SmartNotifyService", "onClosed");
            // Reconnects with the same request and listener only while logged in and the socket
            // was not closed by unbinding. Listeners hear about the close only in that case.
            if(AccountManager.getInstance().isLoggedIn() && SmartNotifyService.this.webSocket == webSocket){
                // The new socket reports to this same listener, so its onOpen replaces webSocket
                // and sends the auth message again.
                okHttpClient.newWebSocket(request, socketListener);
                if(null != listeners && listeners.size()>0){
                    for(WebSocketListener webSocketListener : listeners){
                        webSocketListener.onClosed(webSocket,code,reason);
                    }
                }
            }
        }

        @Override
        public void onClosing(WebSocket webSocket, int code, String reason) {
            super.onClosing(webSocket, code, reason);
            Logger.log("SmartNotifyService", "onClosing");
        }

        @Override
        public void onFailure(WebSocket webSocket, Throwable t, Response response) {
            super.onFailure(webSocket, t, response);
            Logger.log("SmartNotifyService", "onFailure msg: " + t.getMessage());
            // Unlike onClosed, this does not check which socket failed. Any failure while logged
            // in opens another socket.
            if(AccountManager.getInstance().isLoggedIn()){
                okHttpClient.newWebSocket(request, socketListener);
                if(null != listeners && listeners.size()>0){
                    for(WebSocketListener webSocketListener : listeners){
                        webSocketListener.onFailure(webSocket,t,response);
                    }
                }
            }
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        if(null != handler){
            // Only the first bind triggers the connect. The socket opens asynchronously on the
            // handler thread.
            Message tempMsg = handler.obtainMessage();
            tempMsg.what = 1;
            handler.sendMessage(tempMsg);
        }
        return new LocalBinder();
    }

    @Override
    public boolean onUnbind(Intent intent) {
        if(null != webSocket){
            // The field is cleared before close is called, so onClosed finds a different socket
            // and does not reconnect.
            WebSocket closing = webSocket;
            webSocket = null;
            closing.close(1000,"close");
        }
        webSocket = null;
        // Unbinding drops every listener, so clients that bind again must register again.
        listeners.clear();
        return super.onUnbind(intent);
    }

    @Override
    public void unbindService(ServiceConnection conn) {
        super.unbindService(conn);
    }
}
