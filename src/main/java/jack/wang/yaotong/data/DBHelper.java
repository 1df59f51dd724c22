/*
 * Stores per-city weather and air-quality readings in a local SQLite database and reads them back
 * as Environment objects. DBHelper creates three tables on first open: weather (current
 * conditions, index values and seven more day triples of temp, weather and week), air (pollutant
 * readings) and city. ExecData wraps a DBHelper and works on the weather and air tables. Its
 * insert picks a table by type and updates an existing city row instead of adding a second one.
 * find(city) checks the weather table, find() reloads weatherList, airList and count from both
 * tables, and delete removes a city from both tables and then reloads. Each ExecData method gets
 * the database from the helper and closes it before returning.
 */
package jack.wang.yaotong.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import jack.wang.yaotong.data.model.Environment;

import java.util.ArrayList;
import java.util.List;

/**
 * Opens or creates the database file and defines its schema. Rows carry an autoincrement _id, but
 * ExecData finds them by the city text, and the schema does not make city unique; insert keeps one
 * row per city by checking before it writes.
 */
public class DBHelper extends SQLiteOpenHelper {

	public DBHelper(Context context) {
		// The file name and schema version 1 are fixed here. onCreate runs only when the file does
		// not exist yet, so changes to the table definitions below reach existing installs only if
		// this number is raised and onUpgrade handles it.
		super(context, "environment.db", null, 1);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// Every column is declared varchar. SQLite treats the length in varchar(n) as a type hint
		// and not a limit, so a longer value such as a long dressing_advice is stored whole. The
		// day columns come in sec to eight triples, and insert, both find methods and update list
		// them by these exact names.
		db.execSQL(
				"create table weather(_id integer primary key autoincrement,city varchar(20),currentTemp varchar(20),humidity varchar(20)," +
						"time varchar(20),temperature varchar(20),date varchar(20),week varchar(20),weather varchar(20)," +
						"wind varchar(20),dressing_index varchar(20),dressing_advice varchar(200)," +
						"uv_index varchar(20),comfort_index varchar(20),wash_index varchar(20),travel_index varchar(20)," +
						"exercise_index varchar(20),drying_index varchar(20)," +
						"secTemp varchar(20),secWeather varchar(20),secWeek varchar(20)," +
						"thirdTemp varchar(20),thirdWeather varchar(20),thirdWeek varchar(20)," +
						"fourTemp varchar(20),fourWeather varchar(20),fourWeek varchar(20)," +
						"fiveTemp varchar(20),fiveWeather varchar(20),fiveWeek varchar(20)," +
						"sixTemp varchar(20),sixWeather varchar(20),sixWeek varchar(20)," +
						"sevenTemp varchar(20),sevenWeather varchar(20),sevenWeek varchar(20)," +
						"eightTemp varchar(20),eightWeather varchar(20),eightWeek varchar(20))");
		// The air table holds one reading per city. Its time column is separate from the weather
		// table's time, and Environment keeps the two apart as airTime and weatherTime.
		db.execSQL(
				"create table air(_id integer primary key autoincrement,city varchar(20)," +
						"AQI varchar(20),quality varchar(20),PM25 varchar(20),PM10 varchar(20)," +
						"CO varchar(20),NO2 varchar(20),O3 varchar(20)," +
						"SO2 varchar(20),time varchar(50))");
		// Holds only a name per row; ExecData does not read or write this table.
		db.execSQL("create table city(_id integer primary key autoincrement,name varchar(50))");
	}

	/**
	 * Runs when the stored version is lower than the one passed to the constructor. With an empty
	 * body the existing tables and rows stay as they are.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

	}

	/**
	 * A per-caller access object. Its public lists and count are filled only by find() and stay as
	 * they were between calls, so callers read them after find() or delete.
	 */
	public static class ExecData {
		/**
		 * Scratch object that both find methods replace row by row; it is not given to callers.
		 */
		private Environment environment = new Environment();

		public List<Environment> weatherList = new ArrayList<>();// 存放从天气表获取的数据，类型为List<Environment>

		public List<Environment> airList = new ArrayList<>();// 存放从空气表获取的数据，类型为List<Environment>

		/**
		 * Stays -1 until find() first runs; after that it holds the weather table's row count from
		 * the last find() call.
		 */
		public int count = -1;

		DBHelper dbHelper;

		public ExecData(Context context) {
			this.dbHelper = new DBHelper(context);
		}

		/**
		 * Writes one Environment into the weather table when type is 0 and into the air table
		 * otherwise. It updates instead of inserting when that table already has the city. The
		 * database is closed on return.
		 */
		public void insert(Environment environment, int type) {
			SQLiteDatabase db = dbHelper.getWritableDatabase();
			// Type 0 means the weather table and any other value means the air table. update uses
			// the opposite numbering.
			if (type == 0) {
				if (find(environment.getCity())) {//如果已存在，则更新
					// The 1 passed here makes update write the weather table.
					update(environment.getCity(), environment, 1);
				} else {
					// find() above closed the database it got from this same helper. The helper
					// returns its cached database object while that object is open, so db may
					// already be closed at this point and is opened again before the insert.
					if (!db.isOpen()) {
						db = dbHelper.getWritableDatabase();
					}
					// 执行插入语句
					db.execSQL("insert into weather(city,currentTemp,humidity," +
									"time,temperature,date,week,weather,wind," +
									"dressing_index,dressing_advice,uv_index ," +
									"comfort_index ,wash_index, travel_index," +
									"exercise_index ,drying_index,"+
									"secTemp,secWeather,secWeek," +
									"thirdTemp,thirdWeather,thirdWeek," +
									"fourTemp,fourWeather,fourWeek," +
									"fiveTemp,fiveWeather,fiveWeek," +
									"sixTemp,sixWeather,sixWeek," +
									"sevenTemp,sevenWeather,sevenWeek," +
									"eightTemp,eightWeather,eightWeek" +
									") values("+
									"?,?,?," +
									"?,?,?,?,?,?," +
									"?,?,?," +
									"?,?,?," +
									"?,?," +
									"?,?,?," +
									"?,?,?," +
									"?,?,?," +
									"?,?,?," +
									"?,?,?," +
									"?,?,?," +
									"?,?,?)",
							new String[]{environment.getCity(), environment.getCurrentTemp(), environment.getHumidity(),
							environment.getWeatherTime(),environment.getTemperature(),environment.getDate(),
							environment.getWeek(),environment.getWeather(),environment.getWind(),
							environment.getDressing_index(),environment.getDressing_advice(),environment.getUv_index(),
							environment.getComfort_index(), environment.getWash_index(),environment.getTravel_index(),
							environment.getExercise_index(), environment.getDrying_index(),
							environment.getSecTemp(),environment.getSecWeather(),environment.getSecWeek(),
							environment.getThirdTemp(),environment.getThirdWeather(),environment.getThirdWeek(),
							environment.getFourTemp(),environment.getFourWeather(),environment.getFourWeek(),
							environment.getFiveTemp(),environment.getFiveWeather(),environment.getFiveWeek(),
							environment.getSixTemp(),environment.getSixWeather(),environment.getSixWeek(),
							environment.getSevenTemp(),environment.getSevenWeather(),environment.getSevenWeek(),
							environment.getEightTemp(),environment.getEightWeather(),environment.getEightWeek()
							});
				}
			} else {
				// find() looks at the weather table only, so the air rows are counted here
				if (DatabaseUtils.queryNumEntries(db, "air", "city = ?", new String[]{environment.getCity()}) > 0) {
					// The 0 makes update write the air table, since air counts as type 0 there.
					update(environment.getCity(), environment, 0);
				} else {
					// Same check as the weather branch, before the insert.
					if (!db.isOpen()) {
						db = dbHelper.getWritableDatabase();
					}
					// 执行插入语句
					db.execSQL("insert into air(city,AQI,quality,PM25,PM10,CO,NO2,O3,SO2,time) values(?,?,?,?,?,?,?,?,?,?)",
							new String[]{environment.getCity(), environment.getAQI(), environment.getQuality(),
									environment.getPM25(), environment.getPM10(), environment.getCO(),
									environment.getNO2(), environment.getO3(), environment.getSO2(),environment.getAirTime()});
				}
			}
			// Closes the database before returning. On the update paths, update has already closed
			// its own handle from the same helper.
			db.close();// 关闭数据库对象
		}

		/**
		 * 按城市查询；仅当天气表中存在该城市时返回true
		 */
		public boolean find(String city) {
			// Returns true when the weather table has at least one row for the city. The air table
			// is queried too, but its rows do not affect the result.
			boolean found = false;
			SQLiteDatabase db = dbHelper.getWritableDatabase();
			// Both cursors are opened on the same database before either is read, and both are
			// closed only after both loops finish.
			Cursor cursorWeather = db.rawQuery("select * from weather where city = ?", new String[]{city});
			Cursor cursorAir = db.rawQuery("select * from air where city = ?", new String[]{city});
			// Each weather row replaces the scratch environment, so when several rows share the
			// city only the last one is kept.
			while (cursorWeather.moveToNext()) {
				found = true;
				environment = new Environment();
				environment.setCity(cursorWeather.getString(cursorWeather.getColumnIndex("city")));
				environment.setCurrentTemp(cursorWeather.getString(cursorWeather.getColumnIndex("currentTemp")));
				environment.setHumidity(cursorWeather.getString(cursorWeather.getColumnIndex("humidity")));
				environment.setDate(cursorWeather.getString(cursorWeather.getColumnIndex("date")));
				environment.setWeatherTime(cursorWeather.getString(cursorWeather.getColumnIndex("time")));
				environment.setTemperature(cursorWeather.getString(cursorWeather.getColumnIndex("temperature")));
				environment.setWeek(cursorWeather.getString(cursorWeather.getColumnIndex("week")));
				environment.setWeather(cursorWeather.getString(cursorWeather.getColumnIndex("weather")));
				environment.setWind(cursorWeather.getString(cursorWeather.getColumnIndex("wind")));
				environment.setDressing_index(cursorWeather.getString(cursorWeather.getColumnIndex("dressing_index")));
				environment.setDressing_advice(cursorWeather.getString(cursorWeather.getColumnIndex("dressing_advice")));
				environment.setUv_index(cursorWeather.getString(cursorWeather.getColumnIndex("uv_index")));
				environment.setComfort_index(cursorWeather.getString(cursorWeather.getColumnIndex("comfort_index")));
				environment.setWash_index(cursorWeather.getString(cursorWeather.getColumnIndex("wash_index")));
				environment.setTravel_index(cursorWeather.getString(cursorWeather.getColumnIndex("travel_index")));
				environment.setExercise_index(cursorWeather.getString(cursorWeather.getColumnIndex("exercise_index")));
				environment.setDrying_index(cursorWeather.getString(cursorWeather.getColumnIndex("drying_index")));

				environment.setSecTemp(cursorWeather.getString(cursorWeather.getColumnIndex("secTemp")));
				environment.setSecWeather(cursorWeather.getString(cursorWeather.getColumnIndex("secWeather")));
				environment.setSecWeek(cursorWeather.getString(cursorWeather.getColumnIndex("secWeek")));
				environment.setThirdTemp(cursorWeather.getString(cursorWeather.getColumnIndex("thirdTemp")));
				environment.setThirdWeather(cursorWeather.getString(cursorWeather.getColumnIndex("thirdWeather")));
				environment.setThirdWeek(cursorWeather.getString(cursorWeather.getColumnIndex("thirdWeek")));
				environment.setFourTemp(cursorWeather.getString(cursorWeather.getColumnIndex("fourTemp")));
				environment.setFourWeather(cursorWeather.getString(cursorWeather.getColumnIndex("fourWeather")));
				environment.setFourWeek(cursorWeather.getString(cursorWeather.getColumnIndex("fourWeek")));
				environment.setFiveTemp(cursorWeather.getString(cursorWeather.getColumnIndex("fiveTemp")));
				environment.setFiveWeather(cursorWeather.getString(cursorWeather.getColumnIndex("fiveWeather")));
				environment.setFiveWeek(cursorWeather.getString(cursorWeather.getColumnIndex("fiveWeek")));
				environment.setSixTemp(cursorWeather.getString(cursorWeather.getColumnIndex("sixTemp")));
				environment.setSixWeather(cursorWeather.getString(cursorWeather.getColumnIndex("sixWeather")));
				environment.setSixWeek(cursorWeather.getString(cursorWeather.getColumnIndex("sixWeek")));
				environment.setSevenTemp(cursorWeather.getString(cursorWeather.getColumnIndex("sevenTemp")));
				environment.setSevenWeather(cursorWeather.getString(cursorWeather.getColumnIndex("sevenWeather")));
				environment.setSevenWeek(cursorWeather.getString(cursorWeather.getColumnIndex("sevenWeek")));
				environment.setEightTemp(cursorWeather.getString(cursorWeather.getColumnIndex("eightTemp")));
				environment.setEightWeather(cursorWeather.getString(cursorWeather.getColumnIndex("eightWeather")));
				environment.setEightWeek(cursorWeather.getString(cursorWeather.getColumnIndex("eightWeek")));
			}
			// The air loop builds a new Environment with only air fields. If the air table has the
			// city, the weather data read above is discarded from the scratch field.
			while (cursorAir.moveToNext()) {
				environment = new Environment();
				environment.setCity(cursorAir.getString(cursorAir.getColumnIndex("city")));
				environment.setAQI(cursorAir.getString(cursorAir.getColumnIndex("AQI")));
				environment.setQuality(cursorAir.getString(cursorAir.getColumnIndex("quality")));
				environment.setPM25(cursorAir.getString(cursorAir.getColumnIndex("PM25")));
				environment.setPM10(cursorAir.getString(cursorAir.getColumnIndex("PM10")));
				environment.setCO(cursorAir.getString(cursorAir.getColumnIndex("CO")));
				environment.setNO2(cursorAir.getString(cursorAir.getColumnIndex("NO2")));
				environment.setO3(cursorAir.getString(cursorAir.getColumnIndex("O3")));
				environment.setSO2(cursorAir.getString(cursorAir.getColumnIndex("SO2")));
				environment.setAirTime(cursorAir.getString(cursorAir.getColumnIndex("time")));
			}
			cursorWeather.close();
			cursorAir.close();
			db.close();
			return found;
		}


		/**
		 * 查询全部数据
		 */
		public boolean find() {
			// Reloads both lists from every row in the weather and air tables. It returns true
			// only when the weather table has rows.
			boolean found = false;
			SQLiteDatabase db = dbHelper.getWritableDatabase();
			Cursor cursorWeather = db.rawQuery("select * from weather", null);
			Cursor cursorAir = db.rawQuery("select * from air", null);
			// count(1) with no grouping always returns exactly one row, so the loop below runs
			// once and sets count, which is 0 on an empty table.
			Cursor cursorCount = db.rawQuery("select count(1) from weather", null);
			// The lists are cleared on every call, so repeated calls replace the contents instead
			// of adding to them.
			weatherList.clear();
			airList.clear();
			while (cursorCount.moveToNext()) {
				count = cursorCount.getInt(0);
			}
			// weatherList gets one Environment per weather row with only the weather fields set.
			// Its air fields stay whatever a new Environment holds.
			while (cursorWeather.moveToNext()) {
				environment = new Environment();
				environment.setCity(cursorWeather.getString(cursorWeather.getColumnIndex("city")));
				environment.setCurrentTemp(cursorWeather.getString(cursorWeather.getColumnIndex("currentTemp")));
				environment.setHumidity(cursorWeather.getString(cursorWeather.getColumnIndex("humidity")));
				environment.setTemperature(cursorWeather.getString(cursorWeather.getColumnIndex("temperature")));
				environment.setDate(cursorWeather.getString(cursorWeather.getColumnIndex("date")));
				environment.setWeatherTime(cursorWeather.getString(cursorWeather.getColumnIndex("time")));
				environment.setWeek(cursorWeather.getString(cursorWeather.getColumnIndex("week")));
				environment.setWeather(cursorWeather.getString(cursorWeather.getColumnIndex("weather")));
				environment.setWind(cursorWeather.getString(cursorWeather.getColumnIndex("wind")));
				environment.setDressing_index(cursorWeather.getString(cursorWeather.getColumnIndex("dressing_index")));
				environment.setDressing_advice(cursorWeather.getString(cursorWeather.getColumnIndex("dressing_advice")));
				environment.setUv_index(cursorWeather.getString(cursorWeather.getColumnIndex("uv_index")));
				environment.setComfort_index(cursorWeather.getString(cursorWeather.getColumnIndex("comfort_index")));
				environment.setWash_index(cursorWeather.getString(cursorWeather.getColumnIndex("wash_index")));
				environment.setTravel_index(cursorWeather.getString(cursorWeather.getColumnIndex("travel_index")));
				environment.setExercise_index(cursorWeather.getString(cursorWeather.getColumnIndex("exercise_index")));
				environment.setDrying_index(cursorWeather.getString(cursorWeather.getColumnIndex("drying_index")));

				environment.setSecTemp(cursorWeather.getString(cursorWeather.getColumnIndex("secTemp")));
				environment.setSecWeather(cursorWeather.getString(cursorWeather.getColumnIndex("secWeather")));
				environment.setSecWeek(cursorWeather.getString(cursorWeather.getColumnIndex("secWeek")));
				environment.setThirdTemp(cursorWeather.getString(cursorWeather.getColumnIndex("thirdTemp")));
				environment.setThirdWeather(cursorWeather.getString(cursorWeather.getColumnIndex("thirdWeather")));
				environment.setThirdWeek(cursorWeather.getString(cursorWeather.getColumnIndex("thirdWeek")));
				environment.setFourTemp(cursorWeather.getString(cursorWeather.getColumnIndex("fourTemp")));
				environment.setFourWeather(cursorWeather.getString(cursorWeather.getColumnIndex("fourWeather")));
				environment.setFourWeek(cursorWeather.getString(cursorWeather.getColumnIndex("fourWeek")));
				environment.setFiveTemp(cursorWeather.getString(cursorWeather.getColumnIndex("fiveTemp")));
				environment.setFiveWeather(cursorWeather.getString(cursorWeather.getColumnIndex("fiveWeather")));
				environment.setFiveWeek(cursorWeather.getString(cursorWeather.getColumnIndex("fiveWeek")));
				environment.setSixTemp(cursorWeather.getString(cursorWeather.getColumnIndex("sixTemp")));
				environment.setSixWeather(cursorWeather.getString(cursorWeather.getColumnIndex("sixWeather")));
				environment.setSixWeek(cursorWeather.getString(cursorWeather.getColumnIndex("sixWeek")));
				environment.setSevenTemp(cursorWeather.getString(cursorWeather.getColumnIndex("sevenTemp")));
				environment.setSevenWeather(cursorWeather.getString(cursorWeather.getColumnIndex("sevenWeather")));
				environment.setSevenWeek(cursorWeather.getString(cursorWeather.getColumnIndex("sevenWeek")));
				environment.setEightTemp(cursorWeather.getString(cursorWeather.getColumnIndex("eightTemp")));
				environment.setEightWeather(cursorWeather.getString(cursorWeather.getColumnIndex("eightWeather")));
				environment.setEightWeek(cursorWeather.getString(cursorWeather.getColumnIndex("eightWeek")));
				// 将数据填充进Environment类对象
				weatherList.add(environment);// 向list中添加对象
			}
			// airList is filled the same way from air rows, so one city's weather and air data sit
			// in separate objects in separate lists. They are matched only by the city value.
			while (cursorAir.moveToNext()) {
				environment = new Environment();
				environment.setCity(cursorAir.getString(cursorAir.getColumnIndex("city")));
				environment.setAirTime(cursorAir.getString(cursorAir.getColumnIndex("time")));
				environment.setAQI(cursorAir.getString(cursorAir.getColumnIndex("AQI")));
				environment.setQuality(cursorAir.getString(cursorAir.getColumnIndex("quality")));
				environment.setPM25(cursorAir.getString(cursorAir.getColumnIndex("PM25")));
				environment.setPM10(cursorAir.getString(cursorAir.getColumnIndex("PM10")));
				environment.setCO(cursorAir.getString(cursorAir.getColumnIndex("CO")));
				environment.setNO2(cursorAir.getString(cursorAir.getColumnIndex("NO2")));
				environment.setO3(cursorAir.getString(cursorAir.getColumnIndex("O3")));
				environment.setSO2(cursorAir.getString(cursorAir.getColumnIndex("SO2")));
				environment.setAirTime(cursorAir.getString(cursorAir.getColumnIndex("time")));
				// 将数据填充进Environment类对象
				airList.add(environment);// 向list中添加对象
			}
			cursorWeather.close();
			cursorAir.close();
			cursorCount.close();
			db.close();
			// The result depends on the weather count alone. For example, with 0 weather rows and
			// 3 air rows, airList gets 3 entries, count is 0 and the method returns false.
			if (count > 0) {
				found = true;
			}
			return found;
		}

		/**
		 * 删除数据
		 */
		public void delete(String city) {
			// Removes the city's rows from both tables. A city that is in neither table deletes
			// nothing and raises no error.
			SQLiteDatabase db = dbHelper.getWritableDatabase();
			db.delete("air", "city = ?",
					new String[]{city});
			db.delete("weather", "city = ?",
					new String[]{city});
			// Reloads weatherList, airList and count so that they no longer contain the deleted
			// city. find() closes the helper's database itself before the close below.
			find();
			db.close();
		}

		/**
		 * Overwrites every stored row whose city equals the city argument. Type 0 writes the air
		 * table and any other value writes the weather table, which is the reverse of insert's
		 * numbering.
		 */
		public void update(String city, Environment environment, int type) {
			SQLiteDatabase db = dbHelper.getWritableDatabase();
			// Both value sets are always built from the Environment, but only the one that matches
			// type is written. The city column is in neither set, so the row keeps its key.
			ContentValues airValues = new ContentValues();
			ContentValues weatherValues = new ContentValues();

			airValues.put("AQI", environment.getAQI());
			airValues.put("CO", environment.getCO());
			airValues.put("NO2", environment.getNO2());
			airValues.put("SO2", environment.getSO2());
			airValues.put("O3", environment.getO3());
			airValues.put("PM25", environment.getPM25());
			airValues.put("PM10", environment.getPM10());
			airValues.put("quality", environment.getQuality());
			airValues.put("time", environment.getAirTime());

			weatherValues.put("currentTemp",environment.getCurrentTemp());
			weatherValues.put("humidity",environment.getHumidity());
			weatherValues.put("temperature",environment.getTemperature());
			weatherValues.put("date",environment.getDate());
			weatherValues.put("time",environment.getWeatherTime());
			weatherValues.put("week",environment.getWeek());
			weatherValues.put("weather",environment.getWeather());
			weatherValues.put("wind",environment.getWind());
			weatherValues.put("dressing_index",environment.getDressing_index());
			weatherValues.put("dressing_advice",environment.getDressing_advice());
			weatherValues.put("uv_index",environment.getUv_index());
			weatherValues.put("comfort_index", environment.getComfort_index());
			weatherValues.put("wash_index",environment.getWash_index());
			weatherValues.put("travel_index",environment.getTravel_index());
			weatherValues.put("exercise_index", environment.getExercise_index());
			weatherValues.put("drying_index", environment.getDrying_index());

			weatherValues.put("secTemp",environment.getSecTemp());
			weatherValues.put("secWeather",environment.getSecWeather());
			weatherValues.put("secWeek",environment.getSecWeek());
			weatherValues.put("thirdTemp",environment.getThirdTemp());
			weatherValues.put("thirdWeather",environment.getThirdWeather());
			weatherValues.put("thirdWeek",environment.getThirdWeek());
			weatherValues.put("fourTemp",environment.getFourTemp());
			weatherValues.put("fourWeather",environment.getFourWeather());
			weatherValues.put("fourWeek",environment.getFourWeek());
			weatherValues.put("fiveTemp", environment.getFiveTemp());
			weatherValues.put("fiveWeather", environment.getFiveWeather());
			weatherValues.put("fiveWeek", environment.getFiveWeek());
			weatherValues.put("sixTemp",environment.getSixTemp());
			weatherValues.put("sixWeather",environment.getSixWeather());
			weatherValues.put("sixWeek", environment.getSixWeek());
			weatherValues.put("sevenTemp", environment.getSevenTemp());
			weatherValues.put("sevenWeather", environment.getSevenWeather());
			weatherValues.put("sevenWeek",environment.getSevenWeek());
			weatherValues.put("eightTemp", environment.getEightTemp());
			weatherValues.put("eightWeather",environment.getEightWeather());
			weatherValues.put("eightWeek",environment.getEightWeek());
			//上面环境参数赋值

			if (type == 0) {
				// Nothing changes when no air row has this city. insert calls update only after it
				// has seen a row for the city.
				db.update("air", airValues, "city = ?",
						new String[]{city});
			} else {
				// Writes all 16 current-day columns and the 21 day-triple columns in one
				// statement.
				db.update("weather", weatherValues, "city = ?",
						new String[]{city});
			}
			// The handle is closed here, so a caller such as insert that still holds the same
			// database object reopens it before its next use.
			db.close();
		}
	}


}
