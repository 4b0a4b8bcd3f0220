package preferences

import android.content.Context
import com.google.gson.Gson
import com.telnetro.core.locator.SimpleLocatorData

/**
 * Keeps the last reading position of each document in shared preferences, keyed by the locator's
 * source URL.
 */
class SharedPreferencesManager(context: Context) {
    private val preferences = context.getSharedPreferences("reader_locators", Context.MODE_PRIVATE)
    private val gson = Gson()

    fun saveLocator(locator: SimpleLocatorData) {
        // apply writes in the background; saving again under the same sourceUrl replaces the
        // earlier position.
        preferences.edit().putString(locator.sourceUrl, gson.toJson(locator)).apply()
    }

    /** The position last saved for this URL, or null when there is none. */
    fun locatorForUrl(url: String?): SimpleLocatorData? {
        val json = preferences.getString(url, null) ?: return null
        // Gson throws JsonSyntaxException when the stored text is not valid JSON.
        return gson.fromJson(json, SimpleLocatorData::class.java)
    }
}
