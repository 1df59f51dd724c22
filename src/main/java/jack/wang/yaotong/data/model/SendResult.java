package jack.wang.yaotong.data.model;

public class SendResult {
    public String file;//这个图片上传成功以后返回的路径
    public int error;//当为 1 出错
    public String errmsg;//出错消息  file_node_exists 文件已存在
    @Override
    public String toString() {
        return file;
    }
}
