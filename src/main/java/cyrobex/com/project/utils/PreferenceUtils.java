/*
 * Reads and writes app settings in one private SharedPreferences file named by prefsFileName, and
 * stores objects as Gson JSON strings. Each method opens the file through init on first use, with
 * the Context it is given, and reuses the cached instance after that. All writes use commit.
 */
package cyrobex.com.project.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;

/**
 * SharePreference存取工具类
 */
public class PreferenceUtils {
	/**
	 * Opened once and shared by every method. Once this is set, any Context passed later is
	 * ignored.
	 */
	private static SharedPreferences sharedPreferences;
	/**
	 * Changing this after the first init does not affect the cached instance.
	 */
	public static String prefsFileName = "HumanFlowTest";

	/**
	 * 通过Gson获取本地存储的对象,解析失败时返回null
	 */
	public static <T> T getObject(Context context, String key, Class<T> clazz) {
		if (sharedPreferences == null) {
			init(context);
		}

		T t = null;
		try {
			// A missing key gives "", for which Gson returns null. Malformed JSON throws and the
			// exception is swallowed, which also returns null.
			t = new Gson().fromJson(sharedPreferences.getString(key, ""),
					clazz);
		} catch (Exception e) {
		}
		return t;
	}

	/**
	 * 获取String
	 */
	public static String getString(Context context, String key) {
		if (sharedPreferences == null) {
			init(context);
		}

		// A missing key returns an empty string, not null.
		return sharedPreferences.getString(key, "");
	}

	/**
	 * 初始化SharedPreferences
	 */
	public static void init(Context context) {
		if (sharedPreferences == null) {
			sharedPreferences = context.getSharedPreferences(prefsFileName,
					Context.MODE_PRIVATE);
		}
	}

	/**
	 * 通过Gson存储对象
	 */
	public static void putObject(Context context, String key, Object value) {
		if (sharedPreferences == null) {
			init(context);
		}

		SharedPreferences.Editor editor = sharedPreferences.edit();

		String json = new Gson().toJson(value);
		editor.putString(key, json);

		// commit writes synchronously, and its boolean result is ignored here and in the other
		// writers.
		editor.commit();
	}

	/**
	 * 写入String
	 */
	public static void putString(Context context, String key, String value) {
		if (sharedPreferences == null) {
			init(context);
		}

		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.putString(key, value);
		editor.commit();
	}

	/**
	 * 写入boolean
	 */
	public static void putBoolean(Context context, String key, boolean value) {
		if (sharedPreferences == null) {
			init(context);
		}

		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.putBoolean(key, value);
		editor.commit();
	}

	/**
	 * 删除某项
	 */
	public static void remove(Context context, String key) {
		if (sharedPreferences == null) {
			init(context);
		}

		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.remove(key);

		editor.commit();
	}

	/**
	 * 获取boolean
	 */
	public static boolean getBoolean(Context context, String key,
									 boolean defValue) {
		if (sharedPreferences == null) {
			init(context);
		}

		return sharedPreferences.getBoolean(key, defValue);
	}
}
