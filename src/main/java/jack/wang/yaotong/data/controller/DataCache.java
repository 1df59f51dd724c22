/*
 * Persists a list of objects in one file, named tableName, under the app's private files
 * directory, using Java object serialization. Every public operation calls load to read the whole
 * list, changes it in memory, and then calls save to rewrite the whole file. No state is held
 * between calls, so each write costs a full read and a full rewrite. update, deleteBy and isExist
 * match elements through the element's equals method.
 */
package jack.wang.yaotong.data.controller;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.List;

public class DataCache<T> implements DataLoader<T> {

    /**
     * Supplies getFilesDir for every read and write for the lifetime of this object.
     */
    Context mContext;
    /**
     * File name inside the files directory; two caches built with the same name share one file.
     */
    String tableName;

    private DataCache() {
    }

    public DataCache(Context context, String tableName) {
        mContext = context;
        this.tableName = tableName;
    }

    /**
     * Deletes any existing file, then writes the whole list as a single serialized object. Write
     * errors are printed and swallowed, so callers cannot detect a failed save.
     */
    private void save(Context context, List<T> data) {
        if (context != null) {
            File file = new File(context.getFilesDir(), tableName);
            if (file.exists()) {
                file.delete();
            }
            try {
                ObjectOutputStream oos = new ObjectOutputStream(new FileOutputStream(file));
                oos.writeObject(data);
                oos.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Returns 1 when a file existed and delete was called, and 0 when there was no file or no
     * context. The boolean result of File.delete is not checked.
     */
    private int remove(Context context) {
        int result = 0;
        if (context != null) {
            File file = new File(context.getFilesDir(), tableName);
            if (file.exists()) {
                file.delete();
                result = 1;
            }
        }
        return result;
    }

    /**
     * Always returns a non-null list. A missing file, a read error or a ClassCastException from
     * the ArrayList cast all end in a new empty ArrayList.
     */
    private List<T> load(Context context) {
        List<T> list = null;
        File file = new File(context.getFilesDir(), tableName);
        if (file.exists()) {
            try (ObjectInputStream ois = new ObjectInputStream(new FileInputStream(file))) {
                list = (ArrayList<T>) ois.readObject();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (list == null) {
            list = new ArrayList<>();
        }
        return list;
    }

    /**
     * 添加单条数据
     */
    @Override
    public void add(T t) {
        // Appends without checking for an equal item, so adding the same id twice stores it twice.
        List<T> cacheList = load(mContext);
        if (cacheList == null) {
            cacheList = new ArrayList<>();
        }
        cacheList.add(t);
        save(mContext, cacheList);
    }

    /**
     * 添加全部数据
     *
     * @param ts
     */
    @Override
    public void addAll(List<T> ts) {
        // If ts is null, ArrayList.addAll throws NullPointerException before anything is saved.
        List<T> cacheList = load(mContext);
        if (cacheList == null) {
            cacheList = new ArrayList<>();
        }
        cacheList.addAll(ts);
        save(mContext, cacheList);
    }

    /**
     * 更新单条数据
     *
     * @param t
     * @return 更新成功返回1，失败返回-1,没有数据返回0
     */
    @Override
    public int update(T t) {
        // Starts at -1, meaning no match. load never returns null, and an empty list skips the
        // loop, so an empty cache returns 0. Every element equal to t is replaced at its own
        // index, and the file is rewritten only when at least one element matched. Example: stored
        // [a, b] with t equal to b gives [a, t] and returns 1.
        int result = -1;
        List<T> list = load(mContext);
        if (list == null) {
            result = 0;
        }
        if (list.size() == 0) {
            result = 0;
        }
        for (int i = 0; i < list.size(); i++) {
            if (t.equals(list.get(i))) {
                list.remove(i);
                list.add(i, t);
                result = 1;
            }
        }
        if (result == 1) {
            save(mContext, list);
        }
        return result;
    }

    /**
     * 查询全部数据
     */
    @Override
    public List<T> query() {
        // Each call deserializes a fresh list, so edits to the returned list are not stored.
        return load(mContext);
    }

    /**
     * 根据条件查询
     *
     * @param t
     * @return null为没有结果
     */
    @Override
    public T queryBy(T t) {
        return null;
    }

    /**
     * 删除数据
     */
    @Override
    public int delete() {
        // Removes the file itself rather than writing an empty list; the next load then returns an
        // empty list.
        return remove(mContext);
    }

    /**
     * 根据条件删除
     *
     * @param t
     */
    @Override
    public int deleteBy(T t) {
        // Uses the same result codes as update: 0 for an empty cache, -1 when nothing equals t,
        // and 1 when at least one element was removed.
        int result = -1;
        List<T> list = load(mContext);
        if (list == null) {
            result = 0;
        }
        if (list.size() == 0) {
            result = 0;
        }
        for (int i = 0; i < list.size(); i++) {
            if (t.equals(list.get(i))) {
                // Example: [x, x, y] with t equal to x. At i=0 the first x is removed and i drops
                // to -1, then the loop moves i back to 0 and removes the second x, leaving [y].
                list.remove(i--);   // 下一个元素移到了i
                result = 1;
            }
        }
        if (result == 1) {
            save(mContext, list);
        }
        return result;
    }

    /**
     * @param t
     * @return 1表示存在 0为不存在
     */
    @Override
    public int isExist(T t) {
        // Stops at the first equal element; a missing file or an empty list gives 0.
        int result = 0;
        List<T> list = load(mContext);
        if (list == null) {
            result = 0;
        } else if (list.size() == 0) {
            result = 0;
        } else {
            for (int i = 0; i < list.size(); i++) {
                if (t.equals(list.get(i))) {
                    result = 1;
                    break;
                }
            }
        }


        return result;
    }
}
