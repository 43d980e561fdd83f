package brameza.commerce.utils;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.preference.PreferenceManager;

import java.util.Locale;

import brameza.commerce.application.XuePayApplication;

/**
 * The app language, "zh" or "en": the choice saved under the pref "app_language"
 * (R.string.app_language_pref_key), or the system language until one is chosen. setLanguage also
 * switches the app's resources; wrapContext gives an activity its base context in that language.
 */
public class LanguageManager {
	private static final String PREF_KEY = "app_language";
	private static LanguageManager instance;

	public static synchronized LanguageManager getInstance() {
		if (instance == null)
			instance = new LanguageManager();
		return instance;
	}

	public String getLanguage() {
		String saved = PrefsUtils.getString(PREF_KEY);
		if (!StringUtils.isEmpty(saved))
			return saved;
		return "zh".equals(Locale.getDefault().getLanguage()) ? "zh" : "en";
	}

	public boolean isChinese() {
		return "zh".equals(getLanguage());
	}

	@SuppressWarnings("deprecation")
	public void setLanguage(String language) {
		PrefsUtils.putString(PREF_KEY, language);
		Locale locale = localeOf(language);
		Locale.setDefault(locale);
		Context context = XuePayApplication.getContext();
		Resources resources = context.getResources();
		Configuration config = new Configuration(resources.getConfiguration());
		config.setLocale(locale);
		resources.updateConfiguration(config, resources.getDisplayMetrics());
	}

	private static Locale localeOf(String language) {
		return "zh".equals(language) ? Locale.SIMPLIFIED_CHINESE : Locale.ENGLISH;
	}

	/**
	 * base with the language saved under prefKey; base itself while none is saved.
	 */
	public static Context wrapContext(Context base, String prefKey) {
		String language = PreferenceManager.getDefaultSharedPreferences(base).getString(prefKey, "");
		if (StringUtils.isEmpty(language))
			return base;
		Configuration config = new Configuration(base.getResources().getConfiguration());
		config.setLocale(localeOf(language));
		return base.createConfigurationContext(config);
	}
}
