/*
 * The single field shares its class's name, so access reads as message.Message.
 */
package jack.wang.yaotong.data.model;

/**
 * 当返回的数据只有一个message的时候调用这个
 */
public class Message {
    public String Message;
}
