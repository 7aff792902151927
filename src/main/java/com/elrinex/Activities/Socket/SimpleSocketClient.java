package com.elrinex.Activities.Socket;

import android.util.Log;

import com.elrinex.Static.modStatic;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

/**
 * Talks to the device's setup socket: one request, one reply.
 */
public class SimpleSocketClient {

    /**
     * Sends the data, then returns everything the device answers until it closes; "" when the
     * device can't be reached.
     */
    public String SimpleSocketClient(String data, String host, int port) {
        try (Socket socket = new Socket()) {
            socket.connect(new InetSocketAddress(host, port), modStatic.timeout);
            socket.setSoTimeout(modStatic.timeout);
            socket.getOutputStream().write(data.getBytes(StandardCharsets.UTF_8));
            socket.getOutputStream().flush();
            socket.shutdownOutput();
            InputStream in = socket.getInputStream();
            ByteArrayOutputStream reply = new ByteArrayOutputStream();
            byte[] buffer = new byte[256];
            int n;
            while ((n = in.read(buffer)) != -1) {
                reply.write(buffer, 0, n);
            }
            return reply.toString("UTF-8");
        } catch (Exception ex) {
            Log.e("SimpleSocketClient", "" + ex);
            return "";
        }
    }
}
