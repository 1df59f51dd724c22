/*
 * Weather report in which every value, including temperatures, coordinates and times, is kept as a
 * string. toString prints all seventeen fields inside square brackets as name:value pairs, in
 * declaration order. A new field must be added to toString as well to appear in its output.
 */
package jack.wang.yaotong.data.model;

public class WeatherData {
    public String city;
    public String pinyin;
    public String citycode;
    public String date;
    public String time;
    public String postCode;
    public String longitude;
    public String latitude;
    public String altitude;
    public String weather;
    public String temp;
    public String l_tmp;
    public String h_tmp;
    public String WD;
    public String WS;
    public String sunrise;
    public String sunset;

    @Override
    public String toString() {
        return "[city:"+city+",pinyin:"+pinyin+",citycode:"+citycode+",date:"+date+",time:"+time
                +",postCode:"+postCode+",longitude:"+longitude+",latitude:"+latitude+",altitude:"+altitude
                +",weather:"+weather+",temp:"+temp+",l_tmp:"+l_tmp+",h_tmp:"+h_tmp+",WD:"+WD
                +",WS:"+WS+",sunrise:"+sunrise+",sunset:"+sunset+"]";
    }
}
