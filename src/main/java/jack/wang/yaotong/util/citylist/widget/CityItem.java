/*
 * Holds one city's two strings, set only by the constructor: the Chinese name, returned by
 * getDisplayInfo and getNickName, and the pinyin, returned by getItemForIndex and getFullName.
 */
package jack.wang.yaotong.util.citylist.widget;

/**
 * 城市列表的一项：中文名（nickName）与拼音（fullName），拼音用于排序和分组字母
 */
public class CityItem implements ContactItemInterface {
    private String nickName;
    private String fullName;

    public CityItem(String nickName, String fullName) {
        this.nickName = nickName;
        this.fullName = fullName;
    }

    @Override
    public String getDisplayInfo() {
        return nickName;
    }

    @Override
    public String getItemForIndex() {
        return fullName;
    }

    public String getNickName() {
        return nickName;
    }

    public String getFullName() {
        return fullName;
    }
}
