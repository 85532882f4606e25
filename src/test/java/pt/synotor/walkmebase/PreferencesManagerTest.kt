package pt.synotor.walkmebase

import android.content.Context
import android.util.Base64
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import pt.synotor.walkmebase.managers.PreferencesManager
import pt.synotor.walkmebase.managers.security.WMSecurityManager
import pt.synotor.walkmebase.supers.BaseApp

/**
 * A value saved through PreferencesManager is stored encrypted by WMSecurityManager with the
 * application's security key (App builds it with ObfuscatedString), and reads back as it was saved.
 */
@RunWith(RobolectricTestRunner::class)
class PreferencesManagerTest {

    private fun storedText(key: String): String? {
        val context = RuntimeEnvironment.getApplication()
        // Reads the raw preferences file directly; this name must match the file
        // PreferencesManager writes to, or every stored value reads as null.
        return context.getSharedPreferences("user_prefs_v3_" + context.packageName, Context.MODE_PRIVATE)
            .getString(key, null)
    }

    /**
     * NO_WRAP keeps the Base64 text on one line, so it can be compared exactly with the decrypted
     * string.
     */
    private fun base64(text: String): String =
        String(Base64.encode(text.toByteArray(Charsets.UTF_8), Base64.NO_WRAP), Charsets.UTF_8)

    @Test
    fun savedValueIsStoredEncryptedAndReadsBack() {
        PreferencesManager.saveValue("test_secret", "hello quiz")

        val stored = storedText("test_secret")
        assertNotNull(stored)
        // Neither the text nor its plain Base64 form is what the file holds.
        assertTrue(!stored!!.contains("hello quiz"))
        assertNotEquals(base64("hello quiz"), stored)
        // The security manager, holding the app's key, turns it back into the Base64 text.
        assertEquals(base64("hello quiz"), WMSecurityManager.decryptString(stored))

        assertEquals("hello quiz", PreferencesManager.getSavedValue("test_secret", ""))
    }

    @Test
    fun storedValueNeedsTheAppKey() {
        PreferencesManager.saveValue("test_secret", "hello quiz")
        val stored = storedText("test_secret")!!

        // The key is global; the finally block restores the app's key so the read below and later
        // tests use it again.
        WMSecurityManager.setSecurityKey("another-key")
        try {
            assertNotEquals(base64("hello quiz"), WMSecurityManager.decryptString(stored))
        } finally {
            WMSecurityManager.setSecurityKey(RuntimeEnvironment.getApplication().let { (it as BaseApp).securityKey() })
        }
        assertEquals("hello quiz", PreferencesManager.getSavedValue("test_secret", ""))
    }

    @Test
    fun numbersAndFlagsReadBackWithTheirTypes() {
        PreferencesManager.saveValue("test_long", 1234567890123L)
        PreferencesManager.saveValue("test_flag", true)
        // Setting a user id is what makes hasLogin true below.
        PreferencesManager.setUserId(42L)

        assertEquals(1234567890123L, PreferencesManager.getSavedValue("test_long", 0L))
        assertEquals(true, PreferencesManager.getSavedValue("test_flag", false))
        assertEquals(42L, PreferencesManager.userId)
        assertTrue(PreferencesManager.hasLogin())
        // Flags are stored encrypted too, not as plain Base64.
        assertNotEquals(base64("1"), storedText("test_flag"))
        // An unset key gives its default.
        assertEquals("none", PreferencesManager.getSavedValue("test_unset", "none"))
    }
}
