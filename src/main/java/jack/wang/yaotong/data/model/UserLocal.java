/*
 * Stores one name and password pair in a private file named ACCOUNTLOCAL using Java serialization.
 * saveAccount replaces the file, loadAccount reads it back, and deleteAccount removes it. All
 * three reach the same file through the context's files directory, so they must be given a Context
 * whose getFilesDir points there.
 */
package jack.wang.yaotong.data.model;

import android.content.Context;

import java.io.File;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

public class UserLocal implements Serializable {


    public String name;
    public String pwd;
    public static final String ACCOUNTLOCAL = "ACCOUNTLOCAL";//保存用户名和密码的文件名

    public UserLocal(String name, String pwd) {
        this.name = name;
        this.pwd = pwd;
    }

    public UserLocal() {
    }

    /**
     * Does nothing when no file exists.
     */
    public static void deleteAccount(Context context) {
        File file = new File(context.getFilesDir(), ACCOUNTLOCAL);
        if (file.exists()) {
            file.delete();
        }
    }


    //把账号保存到本地文件
    public static void saveAccount(Context context, UserLocal ac) {
        //先删除之前存在的账号数据
        File file = new File(context.getFilesDir(), ACCOUNTLOCAL);
        if (file.exists()) {
            file.delete();

        }
        try {
            // openFileOutput writes into getFilesDir, the same directory that the exists and
            // delete checks above use. Any exception is dropped without being logged.
            ObjectOutputStream oos = new ObjectOutputStream(context.openFileOutput(
                    ACCOUNTLOCAL, Context.MODE_PRIVATE));
            oos.writeObject(ac);
            oos.close();
        } catch (Exception e) {

        }
    }

    //从本地文件中加载出用户名和密码
    public static UserLocal loadAccount(Context context) {
        UserLocal userLocal = null;
        File file = new File(context.getFilesDir(), ACCOUNTLOCAL);
        if (file.exists()) {
            try (ObjectInputStream ois = new ObjectInputStream(context
                    .openFileInput(ACCOUNTLOCAL))) {
                userLocal = (UserLocal) ois.readObject();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Never returns null. A missing or unreadable file yields an object whose name and pwd are
        // null, so callers must check the fields rather than the object.
        if (userLocal == null) {
            userLocal = new UserLocal();
        }
        return userLocal;
    }
}
