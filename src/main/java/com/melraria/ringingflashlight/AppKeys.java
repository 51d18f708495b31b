/*
 * String constants shared across the app: the key names of stored settings, the paths of the
 * bundled Roboto font files, the file names of the per-language properties files, and the English
 * display name of each language. Every field is public static but not final, so any code can
 * reassign a value at runtime, and later readers then see the new value.
 */
package com.melraria.ringingflashlight;

public class AppKeys {
	// Keys of stored settings.
	public static String ROOT_KEY = "KEY";
	/**
	 * These strings are the identities of saved data, so changing one leaves any value already
	 * stored under the old string unreachable; two keys with equal strings would share one stored
	 * entry.
	 */
	public static String ON_OFF_KEY = "KEY_ON_OFF";
	public static String SMS_ON_OFF_KEY = "KEY_ON_OFF_SMS";
	public static String CALLING_ON_OFF_KEY = "KEY_ON_OFF_CALLING";
	public static String SMS_BLINK_TIME_KEY = "KEY_SMS_BLINK_TIME";
	public static String BLINK_SPEED_KEY = "KEY_BLINK_SPEED";
	public static String SMS_BLINK_SPEED_KEY = "KEY_BLINK_SPEED_SMS";
	public static String DISABLE_WHEN_VIBRATE_KEY = "KEY_DISABLE_WHEN_VIBRATE";
	public static String DISABLE_WHEN_SILENT_KEY = "KEY_DISABLE_WHEN_SILENT";
	public static String SHOW_NOTIFICATION_KEY = "KEY_SHOW_NOTIFICATION";
	/**
	 * Seven day keys, one per weekday from Monday to Sunday.
	 */
	public static String MONDAY_KEY = "KEY_MONDAY";
	public static String TUESDAY_KEY = "KEY_TUESDAY";
	public static String WEDNESDAY_KEY = "KEY_WEDNESDAY";
	public static String THURSDAY_KEY = "KEY_THURSDAY";
	public static String FRIDAY_KEY = "KEY_FRIDAY";
	public static String SATURDAY_KEY = "KEY_SATURDAY";
	public static String SUNDAY_KEY = "KEY_SUNDAY";
	public static String BATTERY_LEVEL_KEY = "KEY_BATTERY_LEVEL";
	public static String LANG_KEY = "KEY_LANG";
	public static String SHAKE_TO_STOP_FLASH_KEY = "KEY_SHAKE_TO_STOP_FLASH";
	public static String NOTIFICATION_FLASH_ON_OFF_KEY = "KEY_ON_OFF_FLASH_ON_NOTIFICATION";
	public static String ED_TAG = "ED";
	public static String BS_TAG = "BS";
	public static String BT_TAG = "BT";
	public static String FIRST_TIME_KEY = "KEY_IS_FIRST_TIME";
	public static String RATED_KEY = "KEY_IS_RATED";
	// Fonts
	public static String BLACK_FONT = "font/Roboto-Black.ttf";
	public static String BLACK_ITALIC_FONT = "font/Roboto-BlackItalic.ttf";
	public static String BOLD_FONT = "font/Roboto-Bold.ttf";
	public static String BOLD_ITALIC_FONT = "font/Roboto-BoldItalic.ttf";
	public static String ITALIC_FONT = "font/Roboto-Italic.ttf";
	public static String LIGHT_FONT = "font/Roboto-Ligt.ttf";
	public static String LIGHT_ITALIC_FONT = "font/Roboto-LigtItalic.ttf";
	public static String MEDIUM_FONT = "font/Roboto-Medium.ttf";
	public static String MEDIUM_ITALIC_FONT = "font/Roboto-MediumItalic.ttf";
	public static String REGULAR_FONT = "font/Roboto-Regular.ttf";
	public static String THIN_FONT = "font/Roboto-Thin.ttf";
	public static String THIN_ITALIC_FONT = "font/Roboto-ThinItalic.ttf";

	// Files
	public static String PORTUGUESE_FILE = "portuguese.properties";
	public static String ENGLISH_FILE = "english.properties";
	public static String VIETNAMESE_FILE = "vietnamese.properties";
	public static String RUSSIAN_FILE = "russian.properties";
	public static String TURKISH_FILE = "turkish.properties";
	public static String ARABIC_FILE = "arabic.properties";
	public static String FRENCH_FILE = "french.properties";
	public static String GERMAN_FILE = "german.properties";
	public static String GREEK_FILE = "greek.properties";
	public static String ITALIAN_FILE = "italian.properties";
	public static String CHINESE_FILE = "chinese.properties";
	public static String SPANISH_FILE = "spanish.properties";
	public static String DUTCH_FILE = "dutch.properties";
	public static String JAPANESE_FILE = "japanese.properties";

	// Language Name
	public static String ENGLISH_NAME = "English";
	public static String VIETNAMESE_NAME = "Vietnamese";
	public static String RUSSIAN_NAME = "Russian";
	public static String PORTUGUESE_NAME = "Portuguese";
	public static String TURKISH_NAME = "Turkish";
	public static String ARABIC_NAME = "Arabic";
	public static String FRENCH_NAME = "French";
	public static String GERMAN_NAME = "German";
	public static String GREEK_NAME = "Greek";
	public static String ITALIAN_NAME = "Italian";
	public static String CHINESE_NAME = "Chinese";
	public static String SPANISH_NAME = "Spanish";
	public static String DUTCH_NAME = "Dutch";
	public static String JAPANESE_NAME = "Japanese";
}
