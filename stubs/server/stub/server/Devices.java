// 空气净化器中继服务器和净化器热点的替身：普通的 TCP 程序，按App自己发出的帧写成。
// Plain stand-in for the purifier relay and the purifier's own hotspot, written from the app's own frames.
package stub.server;

import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ThreadFactory;

/**
 * 中继：每帧27字节 99 11 公司(2) 产品序列号(6) 出厂号(10) 状态 定时 环境 保留 校验和 AA DD，
 * 校验和 = 11 到保留各字节之和 & 0xFF。校验对：记下这台净化器的最后状态，原样回这27字节；不对：回 99 EE AA DD。
 * 一个连接可以连续发几帧。
 * 净化器热点：读一行热点名称、一行密码，回身份帧 11 公司 产品序列号 出厂号 校验和 AA（21字节）后关闭。
 */
class Devices {
    static final int FRAME = 27;
    static final byte[] BAD_FRAME = {(byte) 0x99, (byte) 0xEE, (byte) 0xAA, (byte) 0xDD};
    static final ThreadFactory DAEMON = new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread t = new Thread(r);
            t.setDaemon(true);
            return t;
        }
    };

    /** 净化器热点替身的身份：公司+产品序列号+出厂号（36位十六进制） */
    final String identity;
    /** 净化器 id -> 中继收到的最后一帧（大写十六进制） */
    final Map<String, String> relayStates = new HashMap<>();
    volatile String ssid;
    volatile String password;
    private ServerSocket purifierSocket;

    Devices(String identity) {
        this.identity = identity.toUpperCase();
    }

    synchronized String relayState(String id) {
        return relayStates.get(id.toUpperCase());
    }

    int purifierPort() {
        return purifierSocket.getLocalPort();
    }

    void startRelay(final ServerSocket server) {
        accept(server, new Conn() {
            @Override
            public void serve(Socket s) throws IOException {
                DataInputStream in = new DataInputStream(s.getInputStream());
                OutputStream out = s.getOutputStream();
                while (true) {
                    int first = in.read();
                    if (first < 0) return;
                    if (first != 0x99) continue; // 找帧头
                    byte[] f = new byte[FRAME];
                    f[0] = (byte) first;
                    in.readFully(f, 1, FRAME - 1);
                    if ((f[1] & 0xff) == 0x11 && (f[25] & 0xff) == 0xAA && (f[26] & 0xff) == 0xDD
                            && checksum(f, 1, 24) == (f[24] & 0xff)) {
                        String hex = hex(f, 0, FRAME);
                        synchronized (Devices.this) {
                            relayStates.put(hex.substring(4, 40), hex);
                        }
                        System.out.println("[中继] 收到 " + hex);
                        out.write(f);
                    } else {
                        System.out.println("[中继] 坏帧 " + hex(f, 0, FRAME));
                        out.write(BAD_FRAME);
                    }
                    out.flush();
                }
            }
        });
    }

    void startPurifier(ServerSocket server) {
        purifierSocket = server;
        accept(server, new Conn() {
            @Override
            public void serve(Socket s) throws IOException {
                s.setSoTimeout(10000);
                BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.UTF_8));
                String name = in.readLine();
                if (name == null) return;
                String pwd = in.readLine();
                ssid = name;
                password = pwd == null ? "" : pwd;
                System.out.println("[净化器] 收到热点 " + ssid + " / " + password);
                byte[] id = bytes("11" + identity);
                byte[] reply = new byte[id.length + 2];
                System.arraycopy(id, 0, reply, 0, id.length);
                reply[id.length] = (byte) checksum(id, 0, id.length);
                reply[id.length + 1] = (byte) 0xAA;
                OutputStream out = s.getOutputStream();
                out.write(reply);
                out.flush();
            }
        });
    }

    interface Conn {
        void serve(Socket s) throws IOException;
    }

    /** 每个连接一个守护线程，服务完关闭。 */
    private void accept(final ServerSocket server, final Conn conn) {
        DAEMON.newThread(new Runnable() {
            @Override
            public void run() {
                while (!server.isClosed()) {
                    try {
                        final Socket s = server.accept();
                        DAEMON.newThread(new Runnable() {
                            @Override
                            public void run() {
                                try (Socket socket = s) {
                                    conn.serve(socket);
                                } catch (IOException ignored) {
                                    // 对方断开或超时
                                }
                            }
                        }).start();
                    } catch (IOException e) {
                        return;
                    }
                }
            }
        }).start();
    }

    static int checksum(byte[] b, int from, int to) {
        int sum = 0;
        for (int i = from; i < to; i++) sum += b[i] & 0xff;
        return sum & 0xff;
    }

    static String hex(byte[] b, int from, int to) {
        StringBuilder sb = new StringBuilder();
        for (int i = from; i < to; i++) sb.append(String.format("%02X", b[i] & 0xff));
        return sb.toString();
    }

    static byte[] bytes(String hex) {
        byte[] b = new byte[hex.length() / 2];
        for (int i = 0; i < b.length; i++) b[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        return b;
    }
}
