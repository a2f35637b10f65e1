/*
 * Registers the session with the server as one step of the connection pipeline. It builds a "/reg"
 * request from the data provider's values, passes it through the session's outbound pipe, writes
 * it on the socket and reads the reply through the inbound pipe. The reply sets the session's
 * keep-alive, decides the access token and passes any JSON body to the provider. Any failure is
 * rethrown as "reg error", and the elapsed time is recorded either way.
 */
package com.selrovel.protocol.transport;

import com.selrovel.protocol.Content;
import com.selrovel.protocol.LWP;
import com.selrovel.protocol.LWPConfig;
import com.selrovel.protocol.Request;
import com.selrovel.protocol.Response;
import com.selrovel.protocol.headers.Android;
import com.selrovel.protocol.statistics.ConnectStatistics;
import com.selrovel.protocol.statistics.DataType;

import java.io.BufferedOutputStream;
import java.net.Socket;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

/**
 * @description 登录
 */
public class Register implements Function<Session, Session> {

    private final DataProvider dataProvider;

    public Register(DataProvider dataProvider) {
        this.dataProvider = dataProvider;
    }

    @Override
    public Session apply(Session session) throws Exception {
        long start = System.currentTimeMillis();
        try {
            Socket socket = session.socket();
            int pre = socket.getSoTimeout();
            // Reads wait at most 20 seconds during registration. The previous timeout is restored
            // only on success.
            socket.setSoTimeout((int)TimeUnit.SECONDS.toMillis(20));
            Call call = new Call(socket.getInputStream(), new BufferedOutputStream(socket.getOutputStream()));
            String cacheHeader = dataProvider.getCacheHeader();
            if (cacheHeader == null) {
                // Default list used when the provider supplies no cache header.
                cacheHeader = "token ua did os";
            }
            Request request = LWP.request("/reg")
                    .set(Android.USER_AGENT, dataProvider.getUserAgent())
                    .set(Android.KEEP_ALIVE, LWPConfig.KEEP_ALIVE_TIME)
                    .set(Android.LPN_VERSION, dataProvider.getLpnVersion())
                    .set(Android.TOKEN, dataProvider.getToken())
                    .set(Android.NET_TYPE, dataProvider.getNetType())
                    .set(Android.DEVICE_ID, dataProvider.getDeviceId_2())
                    .set(Android.CLIENT_OS, dataProvider.getClientOS())
                    .set(Android.CACHE_HEADER, cacheHeader)
                    .set(Android.SERVER_BIND,dataProvider.getServerBind());
            String body = dataProvider.registerContent();
            if (body != null) {
                request = request.body(Content.content(body));
            }

            // Registration uses the fixed id "0"; the pipe may return a changed question, so its
            // request is the one sent.
            Question question = (Question) session.pipeOut().apply(new Question("0", request));
            Response response = (Response) session.pipeIn().apply(call.apply(question.request()));

            if (response.contains(Android.KEEP_ALIVE)) {
                session.setKeepAliveOut(response.peek(Android.KEEP_ALIVE));
            }
            String token = dataProvider.getToken();
            if (null != token) {
                // An existing token is kept unless the server answers UNAUTHORIZED, in which case
                // it is cleared. When there is no token, an empty string is stored.
                if (response.startLine() != com.selrovel.protocol.status.Android.UNAUTHORIZED) {
                    session.setAccessToken(token);
                } else {
                    session.setAccessToken(null);
                }
                // The uid is taken from after the first underscore when that underscore is not at
                // index 0. For example, "abc_42" gives "42".
                if (token.indexOf("_")>0) {
                    LWPConfig._CURRENT_UID = token.substring(token.indexOf("_") + 1);
                }
            }else{
                session.setAccessToken("");
            }
            byte[] bodyBytes = response.body().bytes();
            if(bodyBytes != null){
                try{
                    // A body that is not valid JSON is ignored, and registration still succeeds.
                    JSONObject jsonObject = new JSONObject(new String(bodyBytes,"UTF-8"));
                    dataProvider.onRegResponse(jsonObject);
                } catch (Exception e) {
                }
            }
            socket.setSoTimeout(pre);
        } catch (Exception e) {
            throw new Exception("reg error", e);
        }finally {
            ConnectStatistics.addUseTime(DataType.REG_RESPONSE, start);
        }

        return session;
    }
}
