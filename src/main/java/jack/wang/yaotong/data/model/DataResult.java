/*
 * T is chosen by whoever parses the response; code and message sit beside the typed list.
 */
package jack.wang.yaotong.data.model;

import java.util.List;

/**
 * 当返回对象为对象集合时可以用该对象
 */

public class DataResult<T> {
    public int code;
    public String message;
    public List<T> result;
}
