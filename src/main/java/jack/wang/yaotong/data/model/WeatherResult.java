/*
 * Pairs an error number and message with one WeatherData held in retData.
 */
package jack.wang.yaotong.data.model;

public class WeatherResult<T> {
    public int errNum;
    public String errMsg;
    public WeatherData retData;
}
