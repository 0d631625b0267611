/*
 * Converts between Java beans, maps, JSON objects and SharedPreferences files, and stores the
 * logged-in user's data. Bean-to-map conversion reads getters by reflection, and map-to-bean
 * conversion calls one-argument setters. Both use the same key for a property: the field name, or
 * the dataField of its ModelAnnotaion. So a map made by javabeanToMap can be fed back to
 * mapToJavaBean. Nested maps are written to SharedPreferences as separate files whose names the
 * parent file records, and sharedPreferencesToMap follows those names back. The user helpers find
 * the user's file through the "current_user_id" entry of the "configuration" file.
 */
package com.fentanex.android.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;

import com.fentanex.android.FentanexApplication;
import com.fentanex.android.api.ModelAnnotaion;
import com.fentanex.android.model.BaseModel;
import com.fentanex.android.model.UserModel;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Has only static members, and being abstract it cannot be instantiated directly.
 */
@SuppressLint("DefaultLocale")
public abstract class BeanUtil {

	private static final String TAG = BeanUtil.class.getSimpleName();

	/**
	 * 将Map转为JsonObject
	 * 
	 * @param datas
	 *            传入的map集合
	 * @return JsonObject
	 */
	public static JSONObject mapToJsonObject(Map<String, Object> datas) {
		// Starts with every entry of datas. The steps below can then replace at most one string
		// entry holding JSON text, and at most one nested map, with JSONObjects.
		JSONObject jsonObject = new JSONObject(datas);
		Object[] objects = parseHashMap(datas);
		Map<String, Object> data = (Map<String, Object>) objects[0];
		// Puts the parsed JSONObject under the same key in place of the raw string. For example,
		// {"a":"{\"x\":1}"} ends with "a" mapped to an object with x=1 rather than to a string.
		if (objects[2] != null || objects[2] != null) {
			try {
				jsonObject.put(objects[2].toString(), objects[3]);
			} catch (JSONException e) {
				//可能是非普通HashMap对象，出现异常
			}
		}
		// data still equals datas when no nested map was found, because slot 0 then holds datas
		// itself, and recursion stops here. Otherwise the nested map is converted by this same
		// method and stored under the key from slot 1.
		if (!datas.equals(data)) {
			try {
				new JSONObject(data);
				JSONObject json = mapToJsonObject(data);
				jsonObject.put(objects[1].toString(), json);
			} catch (JSONException e) {
			}
		}
		return jsonObject;
	}
	/**
	 * 解析HashMap（最为复杂的要求，map里面可能套着简单对象，也可能套着map对象），是mapToJsonObject递归的基础
	 * 
	 * @param datas
	 *            传入的map集合
	 * @return Object集合
	 */
	public static Object[] parseHashMap(Map<String, Object> datas) {
		Map<String, Object> data = datas;
		// There are four result slots: 0 is the map to recurse into (datas when none is found), 1
		// is that nested map's key, 2 is the key of a string value that parsed as JSON, and 3 is
		// that parsed JSONObject.
		Object[] objects = new Object[4];
		objects[0] = data;
		Iterator<Map.Entry<String, Object>> iter = datas.entrySet().iterator();
		while (iter.hasNext()) {
			Map.Entry<String, Object> entry = iter.next();
			Object key = entry.getKey();
			Object val = entry.getValue();
			String type = val.getClass().getSimpleName();
			// Values whose class simple name is in this list count as simple. The first other
			// value ends the loop at the break, so entries after it in the map's iteration order
			// are never examined.
			if (type.equals("int") || type.equals("long")
					|| type.equals("String") || type.equals("boolean")
					|| type.equals("Integer") || type.equals("Long")
					|| type.equals("Boolean")) {
				try {
					// Each simple value is tried as JSON text. "{\"x\":1}" parses, while "abc" or
					// 5 throw JSONException. A later success overwrites slots 2 and 3 and a later
					// failure clears slot 2, so only the last simple entry visited decides what is
					// reported.
					JSONObject jsonObject = new JSONObject(val.toString());
					objects[2] = key;
					objects[3] = jsonObject;
				} catch (JSONException e) {
					objects[2] = null;
				}
			} else {
				// Any non-simple value is cast to Map here; it becomes slot 0 and its key becomes
				// slot 1.
				data = (Map<String, Object>) val;
				objects[1] = key;
				break;
			}
		}
		objects[0] = data;
		return objects;
	}

	/**
	 * 将javabean转为JSONObject
	 * 
	 * @param javabean
	 *            传入的javabean对象
	 * @return JSONObject
	 */
	public static JSONObject javabeanToJSON(Object javabean) {
		// Flattens the bean to a map first; mapToJsonObject then turns nested maps into nested
		// JSON objects.
		Map<String, Object> datas = javabeanToMap(javabean);
		return mapToJsonObject(datas);
	}
	/**
	 * 将javaBean转换成Map
	 * 
	 * @param javaBean
	 *            javaBean
	 * @return Map对象
	 */
	public static Map<String, Object> javabeanToMap(Object javaBean) {
		Map<String, Object> result = new HashMap<String, Object>();
		// getDeclaredMethods covers only methods declared in the bean's own class, not inherited
		// getters.
		Method[] methods = javaBean.getClass().getDeclaredMethods();
		for (Method method : methods) {
			try {
				if (method.getName().startsWith("get")) {
					String field = method.getName();
					Class<?> type = method.getReturnType();
					// Derives the property name from the getter: "getUserName" becomes "UserName",
					// then "userName".
					field = field.substring(field.indexOf("get") + 3);
					field = field.toLowerCase().charAt(0) + field.substring(1);
					// If no field of exactly that name is declared in the same class, this throws
					// NoSuchFieldException. The catch below swallows it, so that property is left
					// out of the map.
					Field mField = javaBean.getClass().getDeclaredField(field);
					// The annotation's dataField replaces the property name as the map key, and
					// mapToJavaBean applies the same renaming when reading back.
					if(mField.isAnnotationPresent(ModelAnnotaion.class)){
						ModelAnnotaion modelAnnotaion= mField.getAnnotation(ModelAnnotaion.class); 
						field=modelAnnotaion.dataField();
					}
					Object o = method.invoke(javaBean, new Object[0]);
					// Getters that return null are skipped, so the map has no key for them.
					if (o != null && !o.equals(null)) {
						// A Date is kept as the text setValue reads back; return types other than
						// int, long, String, boolean and their boxed types are turned into nested
						// maps recursively.
						if (o instanceof Date) {
							// This pattern drops seconds and milliseconds, so a round trip keeps
							// the date only to the minute.
							o = new SimpleDateFormat("yyyy-MM-dd HH:mm").format((Date) o);
						} else if (!type.getSimpleName().equals("int")
								&& !type.getSimpleName().equals("long")
								&& !type.getSimpleName().equals("String")
								&& !type.getSimpleName().equals("boolean")
								&& !type.getSimpleName().equals("Integer")
								&& !type.getSimpleName().equals("Long")
								&& !type.getSimpleName().equals("Boolean")) {
							o = javabeanToMap(o);
						}
						if (o == null) o = "";
						result.put(field, o);
					}
				}
			} catch (Exception ex) {
            }
		}
		return result;
	}
	/**
	 * 将javaBean转换成JSONObject(单层Map)
	 * 
	 * @param javaBean
	 *            javaBean
	 * @return Map对象
	 */
	public static Map<String, Object> javabeanToMapSingle(Object javaBean) {
		// Uses the same key rules as javabeanToMap, but stores each value as its toString text, so
		// the result is one flat level of strings.
		Map<String, Object> result = new HashMap<String, Object>();
		Method[] methods = javaBean.getClass().getDeclaredMethods();
		for (Method method : methods) {
			try {
				if (method.getName().startsWith("get")) {
					String field = method.getName();
					Class<?> type = method.getReturnType();
					field = field.substring(field.indexOf("get") + 3);
					field = field.toLowerCase().charAt(0) + field.substring(1);
					Field mField = javaBean.getClass().getDeclaredField(field);
					if(mField.isAnnotationPresent(ModelAnnotaion.class)){
						ModelAnnotaion modelAnnotaion= mField.getAnnotation(ModelAnnotaion.class); 
						field=modelAnnotaion.dataField();
					}
					Object value= method.invoke(javaBean, new Object[0]);
					if (value != null && !value.equals(null)) {
						if (value instanceof Date) {
							value = new SimpleDateFormat("yyyy-MM-dd HH:mm").format((Date) value);
						} else if (!type.getSimpleName().equals("int")
								&& !type.getSimpleName().equals("long")
								&& !type.getSimpleName().equals("String")
								&& !type.getSimpleName().equals("boolean")
								&& !type.getSimpleName().equals("Integer")
								&& !type.getSimpleName().equals("Long")
								&& !type.getSimpleName().equals("Boolean")) {
							// A nested bean becomes its JSON text rather than a nested map.
							value = javabeanToJSON(value);
							if (value == null) value = "";
						}
						// Simple values are turned into text as well: an Integer 5 becomes "5" and
						// a Boolean true becomes "true".
						result.put(field, value.toString());
					}
				}
			} catch (Exception ex) {
            }
		}
		return result;
	}

	/**
	 * 将列表<Map>转换为对象列表
	 * 
	 * @param listHashMaps
	 *            列表
	 * @param cls
	 *            对象类
	 * @return 对象列表
	 */
	@SuppressWarnings("unchecked")
	public static <T> List<T> listofBean(
			List<Map<String, Object>> listHashMaps, Class cls) {
		List<T> list = new ArrayList<T>();
		for (int i = 0; i < listHashMaps.size(); i++) {
			// Each element must really be a HashMap, or the cast throws ClassCastException. Beans
			// are added in list order, and a bean that could not be instantiated is added as null.
			T object = (T) mapToJavaBean(
					(HashMap<String, Object>) listHashMaps.get(i), cls);
			list.add(object);
		}
		return list;
	}

	/**
	 * 通过Map<String,String>创建一个POJO，Vo,Entity等
	 * 
	 * @param map
	 *            HashMap需要转换的属性集合
	 * @param cls
	 *            类对象
	 * @return 类对象
	 */
	public static Object mapToJavaBean(HashMap map, Class<?> cls) {
		Object o = null;
		try {
			// Needs an accessible no-argument constructor. If creation fails, o stays null, every
			// setter call below throws and is swallowed, and null is returned.
			o = cls.newInstance();
		} catch (Exception e) {
			e.printStackTrace();
		}
		// getMethods includes public inherited methods. The field lookup below checks only fields
		// declared in cls, so setters for superclass fields are skipped.
		Method[] method = cls.getMethods();// 获取到对象的函数
		for (int i = 0; i < method.length; i++) {
			String funName = method[i].getName();
			Class[] cc = method[i].getParameterTypes();// 得到这些函数参数的类型
			// Any one-argument method whose name contains "set" is considered; a name with no
			// matching declared field fails the lookup and is skipped.
			if (cc.length == 1 && funName.indexOf("set") >= 0) {// 如果是只有一个参数的set函数
				try {
					// Derives the property name from the setter: "setUserName" becomes "userName".
					funName = funName.substring(3, 4).toLowerCase() + funName.substring(4);
					Field field = cls.getDeclaredField(funName + "");
					if(field.isAnnotationPresent(ModelAnnotaion.class)){
						ModelAnnotaion modelAnnotaion= field.getAnnotation(ModelAnnotaion.class); 
						// The value is read under the annotation's dataField key, which matches
						// the key javabeanToMap writes.
						funName=modelAnnotaion.dataField();
					}
					if (map.containsKey(funName)) {
						// i identifies this setter in the method array for setValue. A key missing
						// from the map leaves the property at its default.
						setValue(cc[0], map.get(funName), i, method, o, funName);
					}
				} catch (Exception ex) {
				}
			}
		}
		return o;
	}

	@SuppressWarnings("unused")
	@SuppressLint({ "UseValueOf", "UseValueOf" })
	private static void setValue(Class<?> cc, Object value, int i,
			Method[] method, Object bean, String parms) {

		/**
		 * 将obj存入到指定的javaBean里面
		 */
		String type = cc.getSimpleName();
		// Null, values equal to null, and empty values pass "" to the setter. This only works for
		// String parameters; for other types the call throws and is ignored, so the property is
		// left unchanged.
		if (value == null || value.equals(null) || value.equals("")) {
			try {
				method[i].invoke(bean, "");
			} catch (Exception e) {
				//出现异常不一定为空字段
			}
		} else {
			try {
				if (type.equals("String")) {
					method[i].invoke(bean, String.valueOf(value));
				} else if (type.equals("int") || type.equals("Integer")) {
					// Numbers go through their text: a value 12 becomes "12" and then 12. Text
					// that is not a valid int, such as "12.5" or a number beyond the int range,
					// throws NumberFormatException and the setter is not called.
					method[i].invoke(bean, new Integer(value + ""));
				} else if (type.equals("long") || type.equals("Long")) {
					method[i].invoke(bean, new Long(value + ""));
				} else if (type.equals("boolean") || type.equals("Boolean")) {
					// Only text equal to "true", ignoring case, gives true; any other text gives
					// false.
					method[i].invoke(bean, new Boolean(value + ""));
				} else if (type.equals("Date")) {
					Date date;
					// A Date object is passed through as it is. Any other value is cast to String,
					// so a non-string such as a Long throws and is ignored.
					if (value.getClass().getName().equals("java.util.Date")) {
						date = (java.util.Date) value;
					} else {
						// The pattern chosen depends on whether a colon appears; "HH" is the
						// 24-hour field.
						String format = ((String) value).indexOf(":") > 0 ? "yyyy-MM-dd HH:mm"
								: "yyyy-MM-dd";
						date = parseDateTime(value + "", format);
					}
					// An unparsable date string makes parseDateTime return null, and then the
					// setter is not called.
					if (date != null) {
						method[i].invoke(bean, date);
					}
				} else if (type.equals("byte[]")) {
					// Encodes the value's text with the platform default charset.
					method[i].invoke(bean, new String(value + "").getBytes());
				} else {
					if (value.getClass().getSimpleName().equals("HashMap")) {
						//嵌套的HashMap转换为对应类型的javaBean
						Object objClass = Class.forName(cc.getName());
						value = mapToJavaBean((HashMap) value, (Class<?>) objClass);
					}
					method[i].invoke(bean, value);
				}
			} catch (Exception ex) {
                //出现异常不一定为空字段
			}
		}
	}

	/**
	 * 通过String值得到java.util.Date类型
	 * 
	 * @param dateValue
	 *            String
	 * @param format
	 *            String
	 * @return java.util.Date
	 */
	private static java.util.Date parseDateTime(String dateValue, String format) {
		// Uses the default locale and time zone; a parse failure returns null instead of throwing.
		SimpleDateFormat dateFormat = new SimpleDateFormat(format);
		java.util.Date date = null;
		try {
			date = dateFormat.parse(dateValue);
		} catch (Exception e) {
            //出现异常不一定为空字段
		}
		return date;
	}

	/**
	 * 将HashMap中的数据值存放在SharedPreferences文件中
	 * 
	 * @param dataEditor 一个SharedPreferences的编辑器
	 * @param map        HashMap对象
	 */
	public static void mapToSharedPreferences(
			SharedPreferences.Editor dataEditor, Map<String, Object> map) {
		/**
		 * key是字符串时，putString 即可 boolean ,long/int ,string 即可
		 */
		try {
			// Entries are handled by the runtime class of their value. Each put is committed at
			// once, so entries already handled stay written even if a later one fails.
			for (Map.Entry<String, Object> entry : map.entrySet()) {
				String type = entry.getValue().getClass().getSimpleName();
				if (type.equals("int") || type.equals("Integer")) {
					dataEditor.putInt(entry.getKey(),
							Integer.valueOf(String.valueOf(entry.getValue())));
					dataEditor.commit();
				} else if (type.equals("long") || type.equals("Long")) {
					dataEditor.putLong(entry.getKey(),
							Long.valueOf(String.valueOf(entry.getValue())));
					dataEditor.commit();
				} else if (type.equals("String")) {
					dataEditor.putString(entry.getKey(),
							String.valueOf(entry.getValue()));
					dataEditor.commit();
				} else if (type.equals("boolean") || type.equals("Boolean")) {
					dataEditor.putBoolean(entry.getKey(),
							Boolean.valueOf(String.valueOf(entry.getValue())));
					dataEditor.commit();
				} else {
					// A nested map goes into its own preferences file named after its key; the
					// parent stores that name as both key and value, the marker
					// sharedPreferencesToMap looks for.
					dataEditor.putString(entry.getKey(), entry.getKey()
							.toString());
					dataEditor.commit();
					// The child file is opened as private through the application object and
					// filled by this same method, so deeper maps produce further nested files.
					SharedPreferences fentanexData = FentanexApplication
							.getInstance().getSharedPreferences(
									entry.getKey(), Context.MODE_PRIVATE);
					mapToSharedPreferences(fentanexData.edit(),
							(Map<String, Object>) entry.getValue());
				}
			}

		} catch (NumberFormatException e) {
			// Only NumberFormatException is caught. It commits pending edits, and the remaining
			// entries are skipped.
			dataEditor.commit();
		}
	}
	
	/**
	 * 将ArrayList中的数据(BaseModel model 对象)
	 * 
	 * @param dataEditor 一个SharedPreferences的编辑器
	 * @param baseModels BaseModel列表
	 */
	public static void arrayListToSharedPreferences(
			SharedPreferences.Editor dataEditor, ArrayList<BaseModel> baseModels) {
				
		// Each model's fields are stored under names suffixed with its index; for example, the
		// second model's id goes to "id1". sharedPreferencesToArrayList reads the same keys.
		for(int i =0;i<baseModels.size();i++){
			dataEditor.putString("id"+i, baseModels.get(i).getId());
			dataEditor.putBoolean("flag"+i, baseModels.get(i).isFlag());
			dataEditor.putString("imgPath"+i, baseModels.get(i).getImgPath());
			dataEditor.putString("imgPathBig"+i, baseModels.get(i).getImgPathBig());
			dataEditor.putString("imgPathMiddle"+i, baseModels.get(i).getImgPathMiddle());
			dataEditor.putString("imgPathSmall"+i, baseModels.get(i).getImgPathSmall());
			dataEditor.putString("firstName"+i, baseModels.get(i).getFirstName());
			dataEditor.putString("lastName"+i, baseModels.get(i).getLastName());
			dataEditor.putString("createDate"+i, baseModels.get(i).getCreateDate());
			}
		// The reader loops up to this count. Keys left from an earlier, longer list stay in the
		// file but lie beyond size and are never read.
		dataEditor.putInt("size", baseModels.size());
		dataEditor.commit();
	}
	
	
	
	/**
	 * 从sharedPreferencesToArrayList中读取数据(BaseModel)
	 * 
	 * @param name SharedPreferences文件名称 
	 * @param mode int 
	 * @return ArrayList中的BaseModel
	 */
	public static ArrayList<BaseModel> sharedPreferencesToArrayList(String name,int mode) {
		SharedPreferences getData = FentanexApplication.getInstance().getSharedPreferences(name, mode);
			
		 ArrayList<BaseModel> arrayList = new ArrayList<BaseModel>();
		 // A missing "size" gives 0 and an empty list. Missing per-index keys give null strings
		 // and a false flag.
		 int size = getData.getInt("size", 0);
		
		
		for(int i =0;i<size;i++){
			BaseModel model= new BaseModel();
			model.setId(getData.getString("id"+i, null));
			model.setFlag(getData.getBoolean("flag"+i, false));
			model.setImgPath(getData.getString("imgPath"+i, null));
			model.setImgPathBig(getData.getString("imgPathBig"+i, null));
			model.setImgPathSmall(getData.getString("imgPathSmall"+i, null));
			model.setImgPathMiddle(getData.getString("imgPathMiddle"+i, null));
			model.setFirstName(getData.getString("firstName"+i, null));
			model.setLastName(getData.getString("lastName"+i, null));
			model.setCreateDate(getData.getString("createDate"+i, null));
			arrayList.add(model);
		}
			
		return arrayList;
			
	}

	/**
	 * 将SharedPreferences文件中的数据读取成Map对象,Map对象的值有可能是Map
	 * 
	 * @param name SharedPreferences文件名称 
	 * @param mode int 
	 * @return Map中套着map
	 */
	@SuppressWarnings("unchecked")
	public static Map<String, Object> sharedPreferencesToMap(String name,int mode) {
		SharedPreferences getData = FentanexApplication.getInstance()
				.getSharedPreferences(name, mode);
		Map<String, Object> map = (Map<String, Object>) getData.getAll();
		for (Map.Entry<String, ?> entry : map.entrySet()) {
			// Any entry whose value equals its own key is taken as the marker written by
			// mapToSharedPreferences. The file of that name is read recursively and its map
			// replaces the marker. Nested files are opened private whatever mode was passed in.
			if (entry.getKey().equals(entry.getValue())) {
				Map<String, Object> map1 = sharedPreferencesToMap(entry.getValue().toString(), Context.MODE_PRIVATE);
				// Only existing keys are replaced, so the entry set is not structurally changed
				// during the iteration.
				map.put(entry.getKey(), map1);
			}
		}
		return map;
	}
	
	/**
	 * 重置JavaBean的null字段为空字符
	 * 
	 * @param javaBean 对象
	 */
	public static void removeNUllOfJavaBean(Object javaBean) {
		if (javaBean != null) {
			Method[] methods = javaBean.getClass().getDeclaredMethods();
			for (int i = 0; i < methods.length; i++) {
				String method = methods[i].getName();
				// Any declared method whose name contains "get" is treated as a getter. Its name
				// after the first three characters picks the setter, so "getName" pairs with
				// "setName" taking the getter's return type.
				if (method.indexOf("get") >= 0) {
					try {
						Class type = methods[i].getReturnType();
						Object objValue;
						String value = method.substring(3);
						objValue = methods[i].invoke(javaBean, new Object[0]);
						if (objValue == null || objValue.equals(null)) {
							// The setter is given "", which fits only String setters. For other
							// types the call throws and the property stays null; getters that take
							// parameters also throw at invoke and are skipped.
							javaBean.getClass()
									.getMethod("set" + value.toString(), type)
									.invoke(javaBean, "");
						}
					} catch (Exception ex) {
						//出现异常不一定为空字段
					}
				}
			}
		}
	}
	
	
	
	
	/**
	 * 保存登录用户信息
	 * 
	 * @param mUser  UserModel对象
	 */
	public static void saveUserInfo(UserModel mUser) {
		// The "current_user_id" entry of "configuration" names the per-user file. When that entry
		// is absent, the literal "current_user_id" is used as the file name.
		SharedPreferences fentanexData = FentanexApplication.getInstance().getSharedPreferences("configuration", Context.MODE_PRIVATE);
		SharedPreferences userData= FentanexApplication.getInstance().getSharedPreferences(fentanexData.getString("current_user_id", "current_user_id"), Context.MODE_PRIVATE);
		SharedPreferences.Editor userEditor = userData.edit();
		// Nested beans inside the user become maps, and mapToSharedPreferences stores them as
		// separate files.
		mapToSharedPreferences(userEditor, BeanUtil.javabeanToMap(mUser));
	}
	

	/**
	 * 通过SharedPreferences文件中的数据获取用户信息
	 * 
	 * @return UserModel对象
	 */
	public static UserModel getUserInfoByModel() {
		// Reads the same per-user file that saveUserInfo writes, with nested files merged back in
		// as maps.
		@SuppressWarnings("unchecked")
		Map<String, Object> mHashMap = (HashMap<String, Object>) BeanUtil.sharedPreferencesToMap(
				(FentanexApplication.getInstance().getSharedPreferences("configuration", Context.MODE_PRIVATE)).getString("current_user_id", "current_user_id"), Context.MODE_PRIVATE);
		UserModel userModel = (UserModel) BeanUtil.mapToJavaBean((HashMap<String, Object>) mHashMap, UserModel.class);
		// mapToJavaBean returns null when UserModel cannot be instantiated; in that case an empty
		// UserModel is returned instead.
		if (userModel == null)
			userModel = new UserModel();
		return userModel;
	}

	/**
	 * 通过SharedPreferences文件中的数据获取用户信息
	 * 
	 * @return Map对象
	 */
	public static Map<String, Object> getUserInfoByMap() {
		// Uses the same lookup as getUserInfoByModel, but opens the configuration file with
		// MODE_MULTI_PROCESS and returns the raw map.
		return BeanUtil.sharedPreferencesToMap(
				(FentanexApplication.getInstance().getSharedPreferences("configuration", FentanexApplication.MODE_MULTI_PROCESS)).getString("current_user_id", "current_user_id"), Context.MODE_PRIVATE);
	}
	
	/**
	 * 写入已经认证的标识
	 * 
	 * @param isAuth 是否已认证
	 */
	public static void writeAuthInfo(boolean isAuth) {
		SharedPreferences configuration = FentanexApplication.getInstance().getSharedPreferences("configuration", Context.MODE_MULTI_PROCESS);
		SharedPreferences.Editor configDataEditor = configuration.edit();
		configDataEditor.putBoolean("authentication", isAuth);
		// commit writes synchronously, so the flag is stored by the time this returns.
		configDataEditor.commit();
	}
}
