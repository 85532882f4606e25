/*
 * Builds a string one character per chained call: each method appends a fixed character to a
 * private buffer and returns the same instance. toString() then yields the text so far. Call order
 * equals character order, so t().w().o() gives "two". Instances are mutable and never reset, so
 * reading toString() mid-chain and continuing keeps extending the same value.
 */
package pt.synotor.walkmebase.managers.security

class ObfuscatedString {
    /**
     * Starts empty and grows only by appending; nothing removes or clears characters once added.
     */
    private var _value = ""

    /**
     * Returns the accumulated text without clearing it, so later calls still extend the same
     * value.
     */
    public override fun toString(): String {
        return _value
    }

    /**
     * Lowercase a() to z() each append the letter they are named for, e.g. a().b() gives "ab".
     */
    fun a(): ObfuscatedString {
        _value += "a"
        return this
    }

    fun b(): ObfuscatedString {
        _value += "b"
        return this
    }

    fun c(): ObfuscatedString {
        _value += "c"
        return this
    }

    fun d(): ObfuscatedString {
        _value += "d"
        return this
    }

    fun e(): ObfuscatedString {
        _value += "e"
        return this
    }

    fun f(): ObfuscatedString {
        _value += "f"
        return this
    }

    fun g(): ObfuscatedString {
        _value += "g"
        return this
    }

    fun h(): ObfuscatedString {
        _value += "h"
        return this
    }

    fun i(): ObfuscatedString {
        _value += "i"
        return this
    }

    fun j(): ObfuscatedString {
        _value += "j"
        return this
    }

    fun k(): ObfuscatedString {
        _value += "k"
        return this
    }

    fun l(): ObfuscatedString {
        _value += "l"
        return this
    }

    fun m(): ObfuscatedString {
        _value += "m"
        return this
    }

    fun n(): ObfuscatedString {
        _value += "n"
        return this
    }

    fun o(): ObfuscatedString {
        _value += "o"
        return this
    }

    fun p(): ObfuscatedString {
        _value += "p"
        return this
    }

    fun q(): ObfuscatedString {
        _value += "q"
        return this
    }

    fun r(): ObfuscatedString {
        _value += "r"
        return this
    }

    fun s(): ObfuscatedString {
        _value += "s"
        return this
    }

    fun t(): ObfuscatedString {
        _value += "t"
        return this
    }

    fun u(): ObfuscatedString {
        _value += "u"
        return this
    }

    fun v(): ObfuscatedString {
        _value += "v"
        return this
    }

    fun w(): ObfuscatedString {
        _value += "w"
        return this
    }

    fun x(): ObfuscatedString {
        _value += "x"
        return this
    }

    fun y(): ObfuscatedString {
        _value += "y"
        return this
    }

    fun z(): ObfuscatedString {
        _value += "z"
        return this
    }

    /**
     * Uppercase A() to Z() append the capital letter; Kotlin names are case-sensitive, so A() and
     * a() are distinct methods.
     */
    fun A(): ObfuscatedString {
        _value += "A"
        return this
    }

    fun B(): ObfuscatedString {
        _value += "B"
        return this
    }

    fun C(): ObfuscatedString {
        _value += "C"
        return this
    }

    fun D(): ObfuscatedString {
        _value += "D"
        return this
    }

    fun E(): ObfuscatedString {
        _value += "E"
        return this
    }

    fun F(): ObfuscatedString {
        _value += "F"
        return this
    }

    fun G(): ObfuscatedString {
        _value += "G"
        return this
    }

    fun H(): ObfuscatedString {
        _value += "H"
        return this
    }

    fun I(): ObfuscatedString {
        _value += "I"
        return this
    }

    fun J(): ObfuscatedString {
        _value += "J"
        return this
    }

    fun K(): ObfuscatedString {
        _value += "K"
        return this
    }

    fun L(): ObfuscatedString {
        _value += "L"
        return this
    }

    fun M(): ObfuscatedString {
        _value += "M"
        return this
    }

    fun N(): ObfuscatedString {
        _value += "N"
        return this
    }

    fun O(): ObfuscatedString {
        _value += "O"
        return this
    }

    fun P(): ObfuscatedString {
        _value += "P"
        return this
    }

    fun Q(): ObfuscatedString {
        _value += "Q"
        return this
    }

    fun R(): ObfuscatedString {
        _value += "R"
        return this
    }

    fun S(): ObfuscatedString {
        _value += "S"
        return this
    }

    fun T(): ObfuscatedString {
        _value += "T"
        return this
    }

    fun U(): ObfuscatedString {
        _value += "U"
        return this
    }

    fun V(): ObfuscatedString {
        _value += "V"
        return this
    }

    fun W(): ObfuscatedString {
        _value += "W"
        return this
    }

    fun X(): ObfuscatedString {
        _value += "X"
        return this
    }

    fun Y(): ObfuscatedString {
        _value += "Y"
        return this
    }

    fun Z(): ObfuscatedString {
        _value += "Z"
        return this
    }

    /**
     * Digits need a leading underscore because Kotlin identifiers cannot begin with a digit; _1()
     * appends "1", and _0() comes after _9().
     */
    fun _1(): ObfuscatedString {
        _value += "1"
        return this
    }

    fun _2(): ObfuscatedString {
        _value += "2"
        return this
    }

    fun _3(): ObfuscatedString {
        _value += "3"
        return this
    }

    fun _4(): ObfuscatedString {
        _value += "4"
        return this
    }

    fun _5(): ObfuscatedString {
        _value += "5"
        return this
    }

    fun _6(): ObfuscatedString {
        _value += "6"
        return this
    }

    fun _7(): ObfuscatedString {
        _value += "7"
        return this
    }

    fun _8(): ObfuscatedString {
        _value += "8"
        return this
    }

    fun _9(): ObfuscatedString {
        _value += "9"
        return this
    }

    fun _0(): ObfuscatedString {
        _value += "0"
        return this
    }

    /**
     * Symbol methods are named for the character they append: space() adds " ", point() adds ".",
     * dash() adds "-".
     */
    fun space(): ObfuscatedString {
        _value += " "
        return this
    }

    fun point(): ObfuscatedString {
        _value += "."
        return this
    }

    fun dash(): ObfuscatedString {
        _value += "-"
        return this
    }

    fun comma(): ObfuscatedString {
        _value += ","
        return this
    }

    fun semicolon(): ObfuscatedString {
        _value += ";"
        return this
    }

    fun colon(): ObfuscatedString {
        _value += ":"
        return this
    }

    /**
     * Appends a double quote, escaped inside the literal.
     */
    fun quotation(): ObfuscatedString {
        _value += "\""
        return this
    }

    /**
     * Lacks the operator modifier and takes no parameter, so it is only reachable as a plain call,
     * e.g. _1().plus()._2() gives "1+2".
     */
    fun plus(): ObfuscatedString {
        _value += "+"
        return this
    }

    /**
     * Takes no parameter, so it overloads rather than overrides Any.equals(other); == still uses
     * the inherited equality, not this append.
     */
    fun equals(): ObfuscatedString {
        _value += "="
        return this
    }

    fun paren_left(): ObfuscatedString {
        _value += "("
        return this
    }

    fun paren_right(): ObfuscatedString {
        _value += ")"
        return this
    }

    fun asterisk(): ObfuscatedString {
        _value += "*"
        return this
    }

    fun ampersand(): ObfuscatedString {
        _value += "&"
        return this
    }

    fun caret(): ObfuscatedString {
        _value += "^"
        return this
    }

    fun percent(): ObfuscatedString {
        _value += "%"
        return this
    }

    /**
     * Appends a dollar sign, escaped inside the literal.
     */
    fun dolar(): ObfuscatedString {
        _value += "$"
        return this
    }

    fun pound(): ObfuscatedString {
        _value += "#"
        return this
    }

    fun at(): ObfuscatedString {
        _value += "@"
        return this
    }

    fun exclamation(): ObfuscatedString {
        _value += "!"
        return this
    }

    /**
     * Appends a single backslash; the literal escapes it as two.
     */
    fun back_slash(): ObfuscatedString {
        _value += "\\"
        return this
    }

    fun forward_slash(): ObfuscatedString {
        _value += "/"
        return this
    }

    /**
     * Curly and square brackets append one character each; pairing is not checked, so curly_left()
     * alone leaves "{" unmatched.
     */
    fun curly_left(): ObfuscatedString {
        _value += "{"
        return this
    }

    fun curly_right(): ObfuscatedString {
        _value += "}"
        return this
    }

    fun bracket_left(): ObfuscatedString {
        _value += "["
        return this
    }

    fun bracket_right(): ObfuscatedString {
        _value += "]"
        return this
    }

    fun bar(): ObfuscatedString {
        _value += "|"
        return this
    }

    fun less_than(): ObfuscatedString {
        _value += "<"
        return this
    }

    fun greater_than(): ObfuscatedString {
        _value += ">"
        return this
    }

    /**
     * Last single-character appender; the aliases below reuse space() and point().
     */
    fun underscore(): ObfuscatedString {
        _value += "_"
        return this
    }

    // Aliases of space() and point()
    fun ___s(): ObfuscatedString {
        // Delegates to space(), so ___s() and space() always append the same character.
        space()
        return this
    }

    /**
     * Delegates to point(), appending "." exactly as it does.
     */
    fun dot(): ObfuscatedString {
        point()
        return this
    }
}
