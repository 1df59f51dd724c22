/*
 * Three integer positions, with the meanings of the first noted inline; it is Serializable, so it
 * can be stored whole.
 */
package jack.wang.yaotong.data.model;

import java.io.Serializable;

public class Options implements Serializable {
    public int modelPosition;//0紫外消毒  1负离子 2 睡眠
    public int timingPosition;
    public int windPosition;

}
