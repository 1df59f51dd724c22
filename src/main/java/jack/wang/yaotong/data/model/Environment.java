package jack.wang.yaotong.data.model;

/**
 * 环境信息：天气表（weather）与空气表（air）的一行，由DBHelper读写
 */
public class Environment {
    private String city;// 城市
    private String currentTemp;// 当前温度
    private String humidity;// 湿度
    private String weatherTime;// 天气发布时间
    private String temperature;// 温度范围
    private String date;// 日期
    private String week;// 星期
    private String weather;// 天气
    private String wind;// 风向风力
    private String dressing_index;
    private String dressing_advice;
    private String uv_index;
    private String comfort_index;
    private String wash_index;
    private String travel_index;
    private String exercise_index;
    private String drying_index;
    private String secTemp;
    private String secWeather;
    private String secWeek;
    private String thirdTemp;
    private String thirdWeather;
    private String thirdWeek;
    private String fourTemp;
    private String fourWeather;
    private String fourWeek;
    private String fiveTemp;
    private String fiveWeather;
    private String fiveWeek;
    private String sixTemp;
    private String sixWeather;
    private String sixWeek;
    private String sevenTemp;
    private String sevenWeather;
    private String sevenWeek;
    private String eightTemp;
    private String eightWeather;
    private String eightWeek;
    private String AQI;// 空气质量指数
    private String quality;// 空气质量
    private String PM25;
    private String PM10;
    private String CO;
    private String NO2;
    private String O3;
    private String SO2;
    private String airTime;// 空气发布时间

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getCurrentTemp() {
        return currentTemp;
    }

    public void setCurrentTemp(String currentTemp) {
        this.currentTemp = currentTemp;
    }

    public String getHumidity() {
        return humidity;
    }

    public void setHumidity(String humidity) {
        this.humidity = humidity;
    }

    public String getWeatherTime() {
        return weatherTime;
    }

    public void setWeatherTime(String weatherTime) {
        this.weatherTime = weatherTime;
    }

    public String getTemperature() {
        return temperature;
    }

    public void setTemperature(String temperature) {
        this.temperature = temperature;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getWeek() {
        return week;
    }

    public void setWeek(String week) {
        this.week = week;
    }

    public String getWeather() {
        return weather;
    }

    public void setWeather(String weather) {
        this.weather = weather;
    }

    public String getWind() {
        return wind;
    }

    public void setWind(String wind) {
        this.wind = wind;
    }

    public String getDressing_index() {
        return dressing_index;
    }

    public void setDressing_index(String dressing_index) {
        this.dressing_index = dressing_index;
    }

    public String getDressing_advice() {
        return dressing_advice;
    }

    public void setDressing_advice(String dressing_advice) {
        this.dressing_advice = dressing_advice;
    }

    public String getUv_index() {
        return uv_index;
    }

    public void setUv_index(String uv_index) {
        this.uv_index = uv_index;
    }

    public String getComfort_index() {
        return comfort_index;
    }

    public void setComfort_index(String comfort_index) {
        this.comfort_index = comfort_index;
    }

    public String getWash_index() {
        return wash_index;
    }

    public void setWash_index(String wash_index) {
        this.wash_index = wash_index;
    }

    public String getTravel_index() {
        return travel_index;
    }

    public void setTravel_index(String travel_index) {
        this.travel_index = travel_index;
    }

    public String getExercise_index() {
        return exercise_index;
    }

    public void setExercise_index(String exercise_index) {
        this.exercise_index = exercise_index;
    }

    public String getDrying_index() {
        return drying_index;
    }

    public void setDrying_index(String drying_index) {
        this.drying_index = drying_index;
    }

    public String getSecTemp() {
        return secTemp;
    }

    public void setSecTemp(String secTemp) {
        this.secTemp = secTemp;
    }

    public String getSecWeather() {
        return secWeather;
    }

    public void setSecWeather(String secWeather) {
        this.secWeather = secWeather;
    }

    public String getSecWeek() {
        return secWeek;
    }

    public void setSecWeek(String secWeek) {
        this.secWeek = secWeek;
    }

    public String getThirdTemp() {
        return thirdTemp;
    }

    public void setThirdTemp(String thirdTemp) {
        this.thirdTemp = thirdTemp;
    }

    public String getThirdWeather() {
        return thirdWeather;
    }

    public void setThirdWeather(String thirdWeather) {
        this.thirdWeather = thirdWeather;
    }

    public String getThirdWeek() {
        return thirdWeek;
    }

    public void setThirdWeek(String thirdWeek) {
        this.thirdWeek = thirdWeek;
    }

    public String getFourTemp() {
        return fourTemp;
    }

    public void setFourTemp(String fourTemp) {
        this.fourTemp = fourTemp;
    }

    public String getFourWeather() {
        return fourWeather;
    }

    public void setFourWeather(String fourWeather) {
        this.fourWeather = fourWeather;
    }

    public String getFourWeek() {
        return fourWeek;
    }

    public void setFourWeek(String fourWeek) {
        this.fourWeek = fourWeek;
    }

    public String getFiveTemp() {
        return fiveTemp;
    }

    public void setFiveTemp(String fiveTemp) {
        this.fiveTemp = fiveTemp;
    }

    public String getFiveWeather() {
        return fiveWeather;
    }

    public void setFiveWeather(String fiveWeather) {
        this.fiveWeather = fiveWeather;
    }

    public String getFiveWeek() {
        return fiveWeek;
    }

    public void setFiveWeek(String fiveWeek) {
        this.fiveWeek = fiveWeek;
    }

    public String getSixTemp() {
        return sixTemp;
    }

    public void setSixTemp(String sixTemp) {
        this.sixTemp = sixTemp;
    }

    public String getSixWeather() {
        return sixWeather;
    }

    public void setSixWeather(String sixWeather) {
        this.sixWeather = sixWeather;
    }

    public String getSixWeek() {
        return sixWeek;
    }

    public void setSixWeek(String sixWeek) {
        this.sixWeek = sixWeek;
    }

    public String getSevenTemp() {
        return sevenTemp;
    }

    public void setSevenTemp(String sevenTemp) {
        this.sevenTemp = sevenTemp;
    }

    public String getSevenWeather() {
        return sevenWeather;
    }

    public void setSevenWeather(String sevenWeather) {
        this.sevenWeather = sevenWeather;
    }

    public String getSevenWeek() {
        return sevenWeek;
    }

    public void setSevenWeek(String sevenWeek) {
        this.sevenWeek = sevenWeek;
    }

    public String getEightTemp() {
        return eightTemp;
    }

    public void setEightTemp(String eightTemp) {
        this.eightTemp = eightTemp;
    }

    public String getEightWeather() {
        return eightWeather;
    }

    public void setEightWeather(String eightWeather) {
        this.eightWeather = eightWeather;
    }

    public String getEightWeek() {
        return eightWeek;
    }

    public void setEightWeek(String eightWeek) {
        this.eightWeek = eightWeek;
    }

    public String getAQI() {
        return AQI;
    }

    public void setAQI(String AQI) {
        this.AQI = AQI;
    }

    public String getQuality() {
        return quality;
    }

    public void setQuality(String quality) {
        this.quality = quality;
    }

    public String getPM25() {
        return PM25;
    }

    public void setPM25(String PM25) {
        this.PM25 = PM25;
    }

    public String getPM10() {
        return PM10;
    }

    public void setPM10(String PM10) {
        this.PM10 = PM10;
    }

    public String getCO() {
        return CO;
    }

    public void setCO(String CO) {
        this.CO = CO;
    }

    public String getNO2() {
        return NO2;
    }

    public void setNO2(String NO2) {
        this.NO2 = NO2;
    }

    public String getO3() {
        return O3;
    }

    public void setO3(String O3) {
        this.O3 = O3;
    }

    public String getSO2() {
        return SO2;
    }

    public void setSO2(String SO2) {
        this.SO2 = SO2;
    }

    public String getAirTime() {
        return airTime;
    }

    public void setAirTime(String airTime) {
        this.airTime = airTime;
    }
}
