package jack.wang.yaotong.data.controller;

import java.util.List;

public interface DataLoader<T> {
    /**
     * 添加单条数据
     */
    void add(T t);

    /**
     * 添加全部数据
     * @param ts
     */
    void addAll(List<T> ts);

    /**
     * 更新单条数据
     *
     * @param t
     * @return 更新成功返回1，失败返回-1,没有数据返回0
     */
    int update(T t);


    /**
     * 查询全部数据
     */
    List<T> query();

    /**
     * 根据条件查询
     *
     * @param t
     * @return null为没有结果
     */
    T queryBy(T t);

    /**
     * 删除全部数据
     */
    int delete();

    /**
     * 根据条件删除
     *
     * @param t
     */
    int deleteBy(T t);

    /**
     *
     * @param t
     * @return 1表示存在 0为不存在
     */
    int isExist(T t);
}
