/*
 * Builds and checks hex frames for the air purifier and carries bytes over TCP. hexStr2ByteArr and
 * byteArr2HexStr convert between text and bytes, and makeChecksum sums a frame. sendSSID2 and
 * sendToServer both go through exchange, which connects, writes, collects the reply and returns it
 * as uppercase hex. The network methods block and return a string instead of throwing: "" when
 * connecting, writing or reading fails, or the partial reply on a read timeout.
 * YaoTongAirController calls sendToServer from an AsyncTask.
 */
package jack.wang.yaotong.ui.activity.wifi;

import android.net.Uri;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.nio.charset.Charset;

import jack.wang.yaotong.data.api.APIs;

/**
 * 净化器的十六进制帧工具，以及与净化器热点、中转服务器的TCP收发
 */
public class DataSocketManager {

    //中转服务器端口
    public static final int SERVER_PORT = 7777;
    //连接与读取超时（毫秒）
    static final int TIMEOUT = 3000;
    //中转服务器的应答：控制帧长度（字节），校验错误时的应答
    static final int SERVER_REPLY_LENGTH = 27;
    /**
     * Compared against the whole reply collected so far, so only a reply of exactly these four
     * bytes ends the read early.
     */
    static final String SERVER_REPLY_ERROR = "99EEAADD";

    /**
     * 校验和：各字节相加取低8位，两位大写十六进制
     */
    public static String makeChecksum(String hex) {
        int sum = 0;
        for (byte b : hexStr2ByteArr(hex)) {
            // Masks with 0xFF so that bytes above 0x7F add as 128-255 rather than as negative
            // values.
            sum += b & 0xFF;
        }
        // For example "0102FF" sums 1 + 2 + 255 = 258, and 258 & 0xFF = 2 gives "02".
        return String.format("%02X", sum & 0xFF);
    }

    /**
     * 十六进制字符串转字节数组，两个字符一个字节；状态码中的字母（如关机BY、灭菌M1）按36进制取值
     */
    public static byte[] hexStr2ByteArr(String hex) {
        byte[] bytes = new byte[hex.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            // Uses radix 36 so that letters beyond F still give a digit; for example "BY" gives 11
            // * 16 + 34 = 210, the byte 0xD2. An odd-length string drops its last character
            // because the array length rounds down.
            bytes[i] = (byte) (Character.digit(hex.charAt(i * 2), 36) * 16 + Character.digit(hex.charAt(i * 2 + 1), 36));
        }
        return bytes;
    }

    /**
     * 字节数组转大写十六进制字符串
     */
    static String byteArr2HexStr(byte[] bytes) {
        StringBuilder sb = new StringBuilder(bytes.length * 2);
        for (byte b : bytes) {
            sb.append(String.format("%02X", b & 0xFF));
        }
        return sb.toString();
    }

    /**
     * 把热点名称和密码发给净化器（连在净化器的热点上时，ip为网关地址），返回净化器应答的十六进制串，失败返回""
     */
    public static String sendSSID2(String ssid, String password, String ip, int port) {
        // Sends the name and the password, each followed by a newline, as UTF-8. The read limit of
        // Integer.MAX_VALUE means the reply is read until the device closes the socket or the read
        // times out.
        return exchange(ip, port, (ssid + "\n" + password + "\n").getBytes(Charset.forName("UTF-8")), Integer.MAX_VALUE);
    }

    /**
     * 把控制帧发给中转服务器（APIs.HOST的主机，端口7777），返回应答的十六进制串，失败返回""
     * 应答为27字节的确认帧，校验错误时为99EEAADD
     */
    public static String sendToServer(String hexFrame) {
        // Takes only the host part of APIs.HOST and pairs it with SERVER_PORT; reading stops after
        // 27 bytes.
        return exchange(Uri.parse(APIs.HOST).getHost(), SERVER_PORT, hexStr2ByteArr(hexFrame), SERVER_REPLY_LENGTH);
    }

    /**
     * 连接、发送，读满maxReply字节、收到错误应答、对方关闭或超时为止，返回应答的十六进制串，失败返回""
     */
    static String exchange(String host, int port, byte[] data, int maxReply) {
        Socket socket = new Socket();
        try {
            // The same TIMEOUT bounds the connect and, after setSoTimeout, each read, so one
            // exchange can wait several timeouts in a row.
            socket.connect(new InetSocketAddress(host, port), TIMEOUT);
            socket.setSoTimeout(TIMEOUT);
            OutputStream out = socket.getOutputStream();
            out.write(data);
            out.flush();
            ByteArrayOutputStream reply = new ByteArrayOutputStream();
            InputStream in = socket.getInputStream();
            byte[] buf = new byte[256];
            try {
                int n;
                // The loop ends after at least maxReply bytes (a single read can overshoot), at
                // end of stream, or on the error reply. A SocketTimeoutException thrown by read
                // falls to the inner catch.
                while (reply.size() < maxReply && (n = in.read(buf)) != -1) {
                    reply.write(buf, 0, n);
                    // Re-encodes the whole buffer after each read so that the error reply is still
                    // recognised when it arrives split across several reads.
                    if (byteArr2HexStr(reply.toByteArray()).equals(SERVER_REPLY_ERROR)) {
                        break;
                    }
                }
            } catch (SocketTimeoutException e) {
                //超时：返回已收到的部分
            }
            return byteArr2HexStr(reply.toByteArray());
        } catch (Exception e) {
            // Any other failure, such as a refused connection, a connect timeout or a write error,
            // gives an empty string; callers test for it with TextUtils.isEmpty.
            return "";
        } finally {
            close(socket);
        }
    }

    static void close(Socket socket) {
        try {
            socket.close();
        } catch (Exception e) {
            //忽略
        }
    }
}
