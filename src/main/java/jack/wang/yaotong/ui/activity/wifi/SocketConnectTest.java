/*
 * Manual test screen for a raw TCP link to the host of APIs.HOST on DataSocketManager.SERVER_PORT.
 * Connect opens a SocketChannel in a background task and switches it to non-blocking mode. Send
 * builds a hex command from the edit fields, turns it into bytes and writes them. Listen starts a
 * thread that keeps reading and logging the bytes as hex. The client field is shared by the UI
 * thread, the background tasks and the listener thread, so send and listen only work after a
 * connect has succeeded; before that, their exceptions are only logged.
 */
package jack.wang.yaotong.ui.activity.wifi;

import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;

import jack.wang.yaotong.R;
import jack.wang.yaotong.data.api.APIs;
import jack.wang.yaotong.ui.activity.BaseActivity;
import jack.wang.yaotong.util.Utils;

import java.io.IOException;
import java.net.ConnectException;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.nio.channels.SocketChannel;

public class SocketConnectTest extends BaseActivity {

    public static final String TAG = "SocketConnectTest";

    /**
     * Replaced on each connect; closed by disconnect, and by onDestroy when it is still connected.
     */
    private SocketChannel client = null;
    private InetSocketAddress serverAddress = null;

    EditText mCommandEdit;
    EditText mTimingEdit;
    EditText mEnvironmentEdit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tcp_test);



        findViewById(R.id.connect).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                connect();
            }
        });

        findViewById(R.id.disconnect).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                disconnectWithSafe();
            }
        });

        findViewById(R.id.send).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendMessageToServer(generalString());
            }
        });

        findViewById(R.id.listener).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startServerListener();
            }
        });

        mCommandEdit = (EditText) findViewById(R.id.edit1);
        mTimingEdit = (EditText) findViewById(R.id.edit2);
        mEnvironmentEdit = (EditText) findViewById(R.id.edit3);
    }

    /*
    * 拼接测试指令：前导 + 起始 + 产品ID + 指令 + 定时 + 环境 + 保留 + 校验和 + 结束
    * */
    String generalString() {
        String beforeStart = "99";
        String start = "115954";
        String productID = "01010101010101010101010101010101";
        String zhiling = "04";
        if (!TextUtils.isEmpty(mCommandEdit.getText().toString())) {
            zhiling = mCommandEdit.getText().toString();
        }
        String dingshi = "02";
        if (!TextUtils.isEmpty(mTimingEdit.getText().toString())) {
            dingshi = mTimingEdit.getText().toString();
        }
        String huanjing = "00";
        if (!TextUtils.isEmpty(mEnvironmentEdit.getText().toString())) {
            huanjing = mEnvironmentEdit.getText().toString();
        }
        String baoliu = "00";
        // The checksum covers only start through reserved; the "99" lead-in and the "AADD" end are
        // not included.
        String checksum = DataSocketManager.makeChecksum(start + productID + zhiling + dingshi + huanjing + baoliu);
        String end = "AADD";
        return beforeStart + start + productID + zhiling + dingshi + huanjing + baoliu + checksum + end;
    }

    void connect() {
        Utils.executeAsyncTask(new AsyncTask<Object, Object, Object>() {
            @Override
            protected Object doInBackground(Object... params) {
                try {
                    // Closing the previous channel first keeps repeated connect presses from
                    // leaving older sockets open.
                    if (client != null) {   // 再点连接时先关掉上一个通道
                        client.close();
                    }
                    client = SocketChannel.open();
                    serverAddress = new InetSocketAddress(android.net.Uri.parse(APIs.HOST).getHost(), DataSocketManager.SERVER_PORT);
                    // Blocks this background thread until connected or until
                    // DataSocketManager.TIMEOUT milliseconds pass, which is why it is not run on
                    // the UI thread.
                    client.socket().connect(serverAddress, DataSocketManager.TIMEOUT);
                    // Non-blocking mode makes reads return at once, possibly with 0 bytes, which
                    // the listener loop relies on.
                    client.configureBlocking(false);
                } catch (ConnectException e) {
                    // Failures are only logged, and client keeps the new but unconnected channel,
                    // so disconnectWithSafe's isConnected check then skips it.
                    Log.d(TAG, "connect ConnectException=" + e.toString());
                } catch (IOException ie) {
                    Log.d(TAG, "connect IOException=" + ie.toString());
                }
                return null;
            }
        });

    }

    void disconnect() {
        try {
            client.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    void disconnectWithSafe() {
        // isConnected guards the close so onDestroy and the disconnect button can be used whether
        // or not a connect worked.
        if (client != null && (client.isConnected())) {
            disconnect();
        }
    }

    void startServerListener() {
        // Each press starts a separate thread on the same channel.
        ServerListener listener = new ServerListener();
        listener.start();
    }

    private class ServerListener extends Thread {
        @Override
        public void run() {
            try {
                // There is no exit condition; the loop ends only when read throws, for example
                // after the channel is closed, or when client is still null.
                while (true) {
                    // A fresh 50-byte buffer each pass means a reply longer than 50 bytes is
                    // logged across several lines.
                    ByteBuffer buf = ByteBuffer.allocate(50);
                    client.read(buf);
                    // flip sets the limit to the number of bytes read, so a read of 0 or -1 leaves
                    // nothing remaining and nothing is logged.
                    buf.flip();
                    if (buf.hasRemaining()) {
                        StringBuffer sb = new StringBuffer(buf.array().length * 2);
                        // Only the bytes read are converted. Negative bytes are shifted into the
                        // range 0..255 and padded to two digits, so -1 becomes "ff" and 10 becomes
                        // "0a".
                        for (int i = 0; i < buf.limit(); i++) {
                            int resultByte = buf.array()[i];
                            if (resultByte < 0) {
                                resultByte += 256;
                            }
                            if (resultByte < 0x10)
                                sb.append("0");
                            sb.append(Integer.toString(resultByte, 16));
                        }
                        Log.d(TAG, "resultByte=" + sb.toString());
                    }

                }
            } catch (Exception e) {
                Log.d(TAG, "ServerListener Exception=" + e.toString());
            }
        }
    }

    /**
     * mes must be a hex string; hexStr2ByteArr turns it into the bytes that are written, and the
     * write runs off the UI thread.
     */
    void sendMessageToServer(final String mes) {
        Utils.executeAsyncTask(new AsyncTask<Object, Object, Object>() {
            @Override
            protected Object doInBackground(Object... params) {
                try {

                    ByteBuffer.allocate(1024);
                    ByteBuffer bytebuf= ByteBuffer.wrap(DataSocketManager.hexStr2ByteArr(mes));
                    client.write(bytebuf);
                    bytebuf.flip();
                } catch (Exception e) {
                    Log.d(TAG, "sendMessageToServer Exception=" + e.toString());
                }
                return null;
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Runs after super.onDestroy and closes only a connected channel; any listener thread
        // stops when its next read fails on the closed channel.
        disconnectWithSafe();
    }
}
