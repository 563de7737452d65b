/*
 * Static access to one private settings file. Plain strings and booleans go straight in, while the
 * student list and the parent pass through saveObject and readObject, which turn them into and out
 * of a stored string. Every call reopens the file through the application instance, which
 * therefore must exist first.
 */
package com.brataro.safecampus.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import com.brataro.safecampus.SafeCampusApp;
import com.brataro.safecampus.model.Student;
import com.brataro.safecampus.model.User;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.List;

/**
 * The app's settings file. Objects are kept as Base64 text of their Java serialization.
 */
public class SharedPreferenceUtils {

	private static final String NAME = "safecampus";

	private static SharedPreferences prefs() {
		return SafeCampusApp.getInstance().getSharedPreferences(NAME, Context.MODE_PRIVATE);
	}

	public static boolean contain(String key) {
		return prefs().contains(key);
	}

	public static String getString(String key) {
		// Absent keys give null here and false from getBoolean.
		return prefs().getString(key, null);
	}

	public static boolean getBoolean(String key) {
		return prefs().getBoolean(key, false);
	}

	public static void store(String key, String value) {
		// commit writes to disk before it returns.
		prefs().edit().putString(key, value).commit();
	}

	public static void store(String key, boolean value) {
		prefs().edit().putBoolean(key, value).commit();
	}

	public static void remove(String key) {
		prefs().edit().remove(key).commit();
	}

	public static void saveStudent(List<Student> students, String key) {
		saveObject(students, key);
	}

	@SuppressWarnings("unchecked")
	public static List<Student> readStudent(String key) {
		// The cast isn't checked per element: a list of another type passes here and fails only
		// when one of its elements is used.
		return (List<Student>) readObject(key);
	}

	public static void saveParent(User user, String key) {
		saveObject(user, key);
	}

	public static User readParent(String key) {
		return (User) readObject(key);
	}

	private static void saveObject(Object value, String key) {
		try {
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			ObjectOutputStream oos = new ObjectOutputStream(bos);
			oos.writeObject(value);
			oos.close();
			// DEFAULT Base64 may insert line breaks, and readObject decodes with the same flag. An
			// object that can't be serialized throws an IOException, which is printed, and nothing
			// is stored.
			store(key, Base64.encodeToString(bos.toByteArray(), Base64.DEFAULT));
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * null when the key is absent or its text can't be read back.
	 */
	private static Object readObject(String key) {
		String text = getString(key);
		if (text == null) {
			return null;
		}
		try {
			ObjectInputStream ois = new ObjectInputStream(new ByteArrayInputStream(Base64.decode(text, Base64.DEFAULT)));
			Object value = ois.readObject();
			ois.close();
			return value;
		} catch (IOException | ClassNotFoundException e) {
			e.printStackTrace();
			return null;
		}
	}
}
