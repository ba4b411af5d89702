/*
 * Compares every field of each nested class of R with the constant of the same class and name
 * parsed from the aapt-generated app-R.java.
 */
package com.veldatix.app

import org.junit.Assert.assertEquals
import org.junit.Test
import java.io.File

class ResourceIdsTest {
    /** The checked-in R must agree with the ids aapt assigned from res/ (public.xml). */
    @Test
    fun handWrittenIdsMatchAapt() {
        val generated = File("target/aapt/app-R.java").readText()
        // Group 1 matches a class header and groups 2 and 3 match a constant, so each constant is
        // keyed under the latest class seen.
        val re = Regex("""class (\w+) \{|public static final int (\w+)=(0x[0-9a-f]+);""")
        var cls = ""
        val aapt = mutableMapOf<String, Int>()
        re.findAll(generated).forEach { m ->
            if (m.groupValues[1].isNotEmpty()) cls = m.groupValues[1]
            else aapt["$cls.${m.groupValues[2]}"] = m.groupValues[3].removePrefix("0x").toLong(16).toInt()
        }
        // A field missing from app-R.java gives null and fails.
        for (c in R::class.java.declaredClasses) for (f in c.declaredFields) {
            assertEquals("${c.simpleName}.${f.name}", aapt["${c.simpleName}.${f.name}"], f.getInt(null))
        }
    }
}
