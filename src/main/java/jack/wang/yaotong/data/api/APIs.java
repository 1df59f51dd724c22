/*
 * Holds the server endpoint addresses the app requests. Each one is built once, when the class
 * loads, by putting a relative path after HOST. Many entries are printf-style templates: the
 * caller fills the %d and %s placeholders in the order they appear, for example with
 * String.format, and page size always comes before page index. Entries without placeholders are
 * used as they are. apiCheckVersion ends in a slash so that the caller can append the current
 * version number.
 */
package jack.wang.yaotong.data.api;

public class APIs {

    /**
     * Read once from the system property yaotong.host, falling back to the built-in address. The
     * value must end with a slash because every path below is appended directly. The other
     * constants copy it during class initialization, so setting the property later does not change
     * them.
     */
    public static final String HOST = System.getProperty("yaotong.host", "http://203.0.113.1/");

    //最新消息
    public static final  String apiNotice = HOST + "api/Notice/Get?pageSize=%d&pageIndex=%d";
    //首页(所有版块)
    public static final  String apiPanel = HOST + "api/Panel/Get?hostId=%s";
    //所选版块的所有设备
    public static final  String apiPanelDetail = HOST + "api/Panel/Details/%s";
    //全部分类列表
    public static final  String apiCategory = HOST + "api/Category/Get";
    //注册
    public static final  String apiRegister = HOST + "api/Account/Register";
    //登陆
    public static final  String apiLogin = HOST + "api/Account/login";
    /**
     * Has no placeholders, so it is used exactly as written.
     */
    public static final  String apiUpdate = HOST + "api/Account/Update";
    public static final  String apiFeedbackNewMessage = HOST + "api/Suggest/NewMessage";
    /**
     * Takes one string, the feedback id, for %s. The list template below takes two integers, page
     * size and then page index.
     */
    public static final  String apiFeedbackDetail = HOST + "api/Suggest/Details/%s";
    /**
     * Same argument order as the other paged templates, such as apiNotice and apiPostList.
     */
    public static final  String apiFeedbackList = HOST + "api/Suggest/Get?pageSize=%d&pageIndex=%d";
    //添加反馈
    public static final  String apiSuggest = HOST + "api/Suggest/Post";
    //版本更新 api/app/Checkversion/{version} 参数是当前版本号
    public static final  String apiCheckVersion = HOST + "api/app/Checkversion/";
    //用户详情
    public static final  String apiUserDetails = HOST + "api/Account/Details";
    //积分排行用户
    public static final  String apiGetTopUser = HOST + "api/LinqBBS/GetTopUser?Count=%d";
    //论坛主信息
    public static final  String apiGetBbsMainInfo = HOST + "api/LinqBBS/GetBbsMainInfo";
    //发布新帖
    public static final  String apiPost = HOST + "api/LinqBBS/Post";
    //获取帖子列表
    public static final  String apiPostList = HOST + "api/LinqBBS/Get?pageSize=%d&pageIndex=%d";
    //获取帖子评论回复记录
    public static final  String apiReplyList = HOST + "api/LinqBBS/getReply?bbsId=%s&pageSize=%d&pageIndex=%d";
    //帖子点赞
    public static final  String apiUp = HOST + "api/LinqBBS/Up/%s";
    //签到
    public static String  apiSigns = HOST + "api/Account/Sign";
    //获取主机列表
    public  static final String  apiHost = HOST + "api/Host/Get";
    //添加主机
    public static String apiAddHost = HOST + "api/Host/Post";
    //以登陆的状态进入微信商城
   public static String apiWebViewLogin = HOST + "mall/account/login";

    //微信商城
   public static final  String apiMicMall = HOST + "mall";
   //首页图片列表
   public static String apiImageList = HOST + "api/Ads/ImgList";
   //退出登录
   public static String apiLoginOut = HOST + "api/Account/Logout";

   //帮助列表
    public static String  apiGetHelp = HOST +"api/Help/Get?pageSize=%d&pageIndex=%d";

   //更新用户信息
    public static final  String apiUpdateUserInfo = HOST +"api/Account/UpdateUserInfo";

   //更新用户头像
    public static final  String apiUpdateUserPhoto = HOST +"api/Account/UpdateUserPhoto";
    //获取积分
    public static String apiGetPoints = HOST +"api/MyWalletApi/Get";
    //找回密码
    public static String apiFindPassWord = HOST +"mall/account/Forgotpassword";
    //发送验证码
    public static String apiSendSMS= HOST +"api/Account/SendSMS";


    //获取shortUrl
    public static final  String  apiGetShortUrl= HOST +"api/Share/GetShortUrl?url=%s";

    /**
     * Takes three integers in order: category id, page size and page index. Passing a String for
     * any %d makes String.format throw IllegalFormatConversionException.
     */
    public static final  String  apiGoodsListByCategory= HOST +"api/Goods/ListByCategory?categoryId=%d&pageSize=%d&pageIndex=%d";
    //获取购物车列表
    public static final  String  apiShopCart= HOST +"Mall/Cart/";
    //微信商城点击搜索
    public static String  apiSearch= HOST +"mall/goods/index?c=%s";
    //我的钱包
    public static final  String  apiWallet= HOST +"Mall/MyWallet/";
    //获取我的分店列表
    public static final  String  apiMyShops= HOST +"mall/shops/index/%s";
    //获取我的商家列表
    public static String  apiMyReferenceList= HOST +"api/Account/MyReferenceList?pageSize=%d&pageIndex=%d";

    //主机数据
    public static String  apiGetDataDay= HOST +"api/Host/GetDataDay?hostSN=%s";
    /**
     * Like the day template above, it takes the host serial number as its only %s. The path is
     * spelled GetDataMonty and is sent exactly as written.
     */
    public static String  apiGetDataMonty= HOST +"api/Host/GetDataMonty?hostSN=%s";

    /**
     * Fields like this one are not final, so any code can reassign them at runtime.
     */
    public static String  apiGetDataYear= HOST +"api/Host/GetDataYear?hostSN=%s";

    /**
     * Takes only the host serial number.
     */
    public static String  apiGetSumData= HOST +"api/Host/GetSumData?hostSN=%s";

    /**
     * Takes three strings in order: d1, then d2, then hostSN.
     */
    public static String  apiHostDataSearch= HOST +"api/Host/Search?d1=%s&d2=%s&hostSN=%s";

    /**
     * Unlike the other host paths, this one uses lower-case host and the parameter name hostSn.
     * The text is sent exactly as written.
     */
    public static String  apiGetHostStat= HOST +"api/host/GetHostStat?hostSn=%s";


    //空气设备
    public static String  apiAddAir= HOST +"api/Air/Post";
    //空气设备列表
    public static String  apiAir= HOST +"api/Air/Get";

    //城市天气
    public static final String apiWeather = HOST + "api/Weather/Get?city=%s";
    //城市空气质量
    public static final String apiAirQuality = HOST + "api/Weather/Aqi?city=%s";
}
