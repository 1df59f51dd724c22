/*
 * Pairs an id with a boolean flag that records whether it is praised.
 */
package jack.wang.yaotong.data.model;

/**
 * 首页赞
 */
public class Praise {
    public String id;
    public boolean isPraise;
}
