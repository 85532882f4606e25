/*
 * Encrypts and decrypts strings by surrounding them with random padding, XOR-ing each character's
 * low byte against a repeating key, and Base64-encoding the result. The companion's static calls
 * all go through one private instance, so setSecurityKey must run first; until it does, every
 * encrypt and decrypt returns null. An optional auth string is XOR-ed with the stored key to form
 * the working key, so decrypting needs the same auth that was used to encrypt.
 */
package pt.synotor.walkmebase.managers.security

import android.util.Base64
import java.nio.charset.Charset
import java.security.SecureRandom

class WMSecurityManager private constructor() {

    /**
     * Shared by every caller through the singleton; null makes both internal operations return
     * null.
     */
    private var _securityKey: String? = null

    // Characters used for the random padding around the encrypted text
    private val _letters: String = ObfuscatedString()
        .a().b().c().d().e().f().g().h().i()
        .j().k().l().m().n().o().p().q().r()
        .s().t().u().v().w().x().y().z().A()
        .B().C().D().E().F().G().H().I().J()
        .K().L().M().N().O().P().Q().R().S()
        .T().U().V().W().X().Y().Z()._0()._1()._2()
        ._3()._4()._5()._6()._7()._8()._9().___s().dot().dash()
        .comma().semicolon().colon().quotation().plus().equals().paren_left().paren_right().asterisk().ampersand().caret()
        .percent().pound().at().exclamation().back_slash().forward_slash().curly_left().curly_right().bracket_left().bracket_right().bar()
        .less_than().greater_than().underscore().dolar().toString()

    /**
     * With INC_LENGTH 5, encrypting "abc" XORs a 13-character string made of 5 random characters,
     * "abc", then 5 more.
     */
    private fun internalEncryptStringWithAuth(string: String, auth: String?): String? {
        val securityKey = this._securityKey ?: return null

        // With auth, the working key has auth's length because KeyXOR walks the text and repeats
        // the stored key; an empty auth gives an empty key, which makes XOR fail and return null.
        val key: String? = if (auth != null) {
            this.KeyXOR(auth, securityKey)
        } else {
            securityKey
        }

        return this.XOR(this.randomStringWithLength(INC_LENGTH) + string + this.randomStringWithLength(INC_LENGTH), key)
    }

    private fun internalDecryptStringWithAuth(string: String, auth: String?): String? {
        val securityKey = this._securityKey ?: return null

        val key: String? = if (auth != null) {
            this.KeyXOR(auth, securityKey)
        } else {
            securityKey
        }

        val value = DXOR(string, key)

        // Strip the random padding added on both sides when encrypting
        val value2 = try {
            // value!! throws on null, and substring throws when fewer than 5 characters come back;
            // either way the catch returns value unchanged, possibly null.
            value!!.substring(INC_LENGTH)
        } catch (ex: Exception) {
            ex.printStackTrace()
            return value
        }

        return try {
            // Drops the trailing 5 padding characters; if fewer than 5 remain, the front-stripped
            // text is returned instead.
            value2.substring(0, value2.length - INC_LENGTH)
        } catch (ex: Exception) {
            ex.printStackTrace()
            value2
        }
    }

    /**
     * Output has the text's length; character i is XOR-ed with key[i % keySize], so a 3-character
     * key over 7 characters uses indexes 0,1,2,0,1,2,0. An empty key makes i % 0 throw, which is
     * caught and returned as null.
     */
    private fun KeyXOR(text: String?, key: String?): String? {
        return text?.let { t ->
            key?.let { k ->
                try {
                    val keyArray: CharArray = k.toCharArray()
                    val plainText = t.toCharArray()

                    val plainTextSize: Int = plainText.size
                    val keySize: Int = keyArray.size

                    val result = CharArray(plainTextSize)

                    for (i in 0 until plainTextSize) {
                        result[i] = (plainText[i].toByte().toInt() xor keyArray[i % keySize].toByte().toInt()).toByte().toChar()
                    }

                    String(result)
                } catch (ex: Exception) {
                    null
                }
            }
        }
    }

    private fun XOR(text: String?, key: String?): String? {
        return text?.let { t ->
            key?.let { k ->
                try {
                    val keyArray: CharArray = k.toCharArray()
                    val plainText = t.toCharArray()

                    val plainTextSize: Int = plainText.size
                    val keySize: Int = keyArray.size

                    val result = CharArray(plainTextSize)

                    for (i in 0 until plainTextSize) {
                        result[i] = (plainText[i].toByte().toInt() xor keyArray[i % keySize].toByte().toInt()).toByte().toChar()
                    }

                    // Unlike KeyXOR, the XOR-ed characters are turned into UTF-8 bytes and Base64
                    // without line breaks, which DXOR decodes.
                    Base64.encodeToString(String(result).toByteArray(Charsets.UTF_8), Base64.NO_WRAP)
                } catch (ex: Exception) {
                    null
                }
            }
        }
    }

    private fun DXOR(text: String?, key: String?): String? {
        return text?.let { t ->
            key?.let { k ->
                try {
                    // Base64-decodes and reads the bytes as UTF-8 before applying the same
                    // character-wise XOR as XOR; invalid input ends in the catch as null.
                    val plainTextEncoded: String? = String(Base64.decode(t.toByteArray(Charsets.UTF_8), Base64.NO_WRAP), Charset.forName("UTF-8"))
                    val keyArray: CharArray = k.toCharArray()
                    val plainText: CharArray = plainTextEncoded!!.toCharArray()

                    val plainTextSize: Int = plainText.size
                    val keySize: Int = keyArray.size

                    val result = CharArray(plainTextSize)

                    for (i in 0 until plainTextSize) {
                        result[i] = (plainText[i].toByte().toInt() xor keyArray[i % keySize].toByte().toInt()).toByte().toChar()
                    }

                    String(result)
                } catch (ex: Exception) {
                    null
                }
            }
        }
    }

    private fun randomStringWithLength(len: Int): String {
        // A new SecureRandom per call; each character is picked by a uniform random index into
        // _letters.
        val rand = SecureRandom()
        var output = ""

        for (i in 0 until len) {
            output += this._letters[rand.nextInt(this._letters.length)]
        }

        return output
    }

    companion object {

        private const val INC_LENGTH: Int = 5

        private val _instance = WMSecurityManager()

        fun encryptString(string: String): String? {
            return WMSecurityManager.encryptStringWithAuth(string, null)
        }

        fun encryptStringWithAuth(string: String, auth: String?): String? {
            return WMSecurityManager._instance.internalEncryptStringWithAuth(string, auth)
        }

        fun decryptString(string: String): String? {
            return WMSecurityManager.decryptStringWithAuth(string, null)
        }

        fun decryptStringWithAuth(string: String, auth: String?): String? {
            return WMSecurityManager._instance.internalDecryptStringWithAuth(string, auth)
        }

        fun setSecurityKey(securityKey: String?) {
            WMSecurityManager._instance._securityKey = securityKey
        }
    }
}
