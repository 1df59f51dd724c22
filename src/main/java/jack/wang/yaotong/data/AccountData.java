package jack.wang.yaotong.data;

import android.content.Context;

import java.io.File;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

import jack.wang.yaotong.data.model.User;

/**
 * 已登录用户的信息，保存在本地文件中（同UserLocal）
 */
public class AccountData {
    public static final String ACCOUNT = "ACCOUNT";//保存登录用户的文件名

    //把登录用户保存到本地文件
    public static void saveAccount(Context context, User user) {
        try {
            ObjectOutputStream oos = new ObjectOutputStream(context.openFileOutput(ACCOUNT, Context.MODE_PRIVATE));
            oos.writeObject(user);
            oos.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //保存服务器返回的用户信息，保留本地记录的密码
    public static void saveSafeAccount(Context context, User user) {
        user.localPwd = loadAccount(context).localPwd;
        saveAccount(context, user);
    }

    //从本地文件中加载登录用户，未登录时返回空用户
    public static User loadAccount(Context context) {
        User user = null;
        if (new File(context.getFilesDir(), ACCOUNT).exists()) {
            try {
                ObjectInputStream ois = new ObjectInputStream(context.openFileInput(ACCOUNT));
                user = (User) ois.readObject();
                ois.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return user == null ? new User() : user;
    }

    public static boolean isLogin(Context context) {
        return new File(context.getFilesDir(), ACCOUNT).exists();
    }

    //退出登录，删除本地保存的用户
    public static void loginOut(Context context) {
        new File(context.getFilesDir(), ACCOUNT).delete();
    }
}
