/*
 * Checks that the validator's two entry points, isValid and isValidEmail, agree on every sample:
 * both accept each listed address and both reject each malformed one.
 */
package app.navigation2

import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

class EmailValidatorTest {
    @Test
    fun acceptsAddressesAndRejectsTheRest() {
        listOf("user@example.com", "first.last+tag@mail.example.org", "a_b-c@sub.domain.io").forEach {
            // Each input doubles as the assertion message, so a failure names the sample that
            // broke.
            assertTrue(it, EmailValidator.isValid(it))
            assertTrue(it, EmailValidator.isValidEmail(it))
        }
        listOf("", " ", "user", "user@", "@example.com", "user@@example.com", "user example@mail.com").forEach {
            assertFalse(it, EmailValidator.isValid(it))
            assertFalse(it, EmailValidator.isValidEmail(it))
        }
    }
}
