package jack.wang.yaotong.data.model;

public class Score {
    public int score;//当前积分总数
    public String message;//当新用户登陆时自动增加数据
    public String ads;//每日分享
}
