/*
 * Builds a fixed list of sample cities, each a CityItem pairing a Chinese display name with its
 * lowercase pinyin, then sorts it with ContactItemComparator before returning it. A new ArrayList
 * is made on every call, so a caller may filter or reorder its copy without affecting later calls.
 * The adds below are only loosely grouped by initial; for example 北京 is added before 包头, so the
 * final sort alone decides the order callers see.
 */
package jack.wang.yaotong.util.citylist.widget;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 城市列表的示例数据（中文名 + 拼音），按拼音排序
 */
public class CityData {

    public static List<ContactItemInterface> getSampleContactList() {
        // First constructor argument is what getDisplayInfo returns to the list; the second is the
        // pinyin that getItemForIndex returns.
        List<ContactItemInterface> list = new ArrayList<ContactItemInterface>();
        list.add(new CityItem("鞍山", "anshan"));
        list.add(new CityItem("北京", "beijing"));
        list.add(new CityItem("包头", "baotou"));
        list.add(new CityItem("保定", "baoding"));
        list.add(new CityItem("成都", "chengdu"));
        list.add(new CityItem("重庆", "chongqing"));
        list.add(new CityItem("长沙", "changsha"));
        list.add(new CityItem("长春", "changchun"));
        list.add(new CityItem("常州", "changzhou"));
        list.add(new CityItem("大连", "dalian"));
        list.add(new CityItem("东莞", "dongguan"));
        list.add(new CityItem("大同", "datong"));
        list.add(new CityItem("福州", "fuzhou"));
        list.add(new CityItem("佛山", "foshan"));
        list.add(new CityItem("广州", "guangzhou"));
        list.add(new CityItem("贵阳", "guiyang"));
        list.add(new CityItem("桂林", "guilin"));
        list.add(new CityItem("杭州", "hangzhou"));
        list.add(new CityItem("合肥", "hefei"));
        list.add(new CityItem("哈尔滨", "haerbin"));
        list.add(new CityItem("海口", "haikou"));
        // Pinyin is written without tones, spaces or separators even for multi-syllable names,
        // e.g. 呼和浩特 becomes huhehaote.
        list.add(new CityItem("呼和浩特", "huhehaote"));
        list.add(new CityItem("济南", "jinan"));
        list.add(new CityItem("嘉兴", "jiaxing"));
        list.add(new CityItem("昆明", "kunming"));
        list.add(new CityItem("兰州", "lanzhou"));
        list.add(new CityItem("拉萨", "lasa"));
        list.add(new CityItem("洛阳", "luoyang"));
        list.add(new CityItem("南京", "nanjing"));
        list.add(new CityItem("南昌", "nanchang"));
        list.add(new CityItem("南宁", "nanning"));
        list.add(new CityItem("宁波", "ningbo"));
        list.add(new CityItem("青岛", "qingdao"));
        list.add(new CityItem("泉州", "quanzhou"));
        list.add(new CityItem("上海", "shanghai"));
        list.add(new CityItem("深圳", "shenzhen"));
        list.add(new CityItem("沈阳", "shenyang"));
        list.add(new CityItem("苏州", "suzhou"));
        list.add(new CityItem("石家庄", "shijiazhuang"));
        list.add(new CityItem("天津", "tianjin"));
        list.add(new CityItem("太原", "taiyuan"));
        list.add(new CityItem("武汉", "wuhan"));
        list.add(new CityItem("无锡", "wuxi"));
        list.add(new CityItem("乌鲁木齐", "wulumuqi"));
        list.add(new CityItem("温州", "wenzhou"));
        list.add(new CityItem("西安", "xian"));
        list.add(new CityItem("厦门", "xiamen"));
        list.add(new CityItem("西宁", "xining"));
        list.add(new CityItem("徐州", "xuzhou"));
        list.add(new CityItem("银川", "yinchuan"));
        list.add(new CityItem("烟台", "yantai"));
        list.add(new CityItem("扬州", "yangzhou"));
        list.add(new CityItem("郑州", "zhengzhou"));
        list.add(new CityItem("珠海", "zhuhai"));
        // Sorting after every add is done means the order of the add calls above does not matter;
        // a new city can go anywhere in the list.
        Collections.sort(list, new ContactItemComparator());
        return list;
    }
}
