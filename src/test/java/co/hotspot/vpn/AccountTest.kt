/*
 * Robolectric tests of the account flows against a local AccountServer on port 8765. Sign-in
 * answers are stored in the "xxoo" preferences, which the tests read and clear. Requests run on
 * background threads, so results are awaited with waitFor, or with a short sleep followed by
 * draining the main looper.
 */
package co.hotspot.vpn

import android.app.Activity
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.TextView
import co.hotspot.server.AccountServer
import com.wireguard.android.activity.*
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class AccountTest {
    /**
     * This is a field initializer, and JUnit creates one instance per test method, so each test
     * starts its own server.
     */
    private val server = AccountServer.start(8765)
    private val prefs = RuntimeEnvironment.getApplication().getSharedPreferences("xxoo", Context.MODE_PRIVATE)

    @After
    fun stop() = server.stop(0)

    private fun sign(mode: Int, email: String, password: String) =
        Robolectric.buildActivity(SignActivity::class.java, Intent().putExtra("mode", mode)).setup().get().apply {
            emailEdit.setText(email)
            passwordEdit.setText(password)
            findViewById<View>(R.id.sendBtn).performClick()
        }

    private fun toastAfterAWhile(): String {
        // The sleep gives a background request time to post its answer, and idle then runs
        // whatever the main looper has queued, including toasts.
        Thread.sleep(300)
        shadowOf(Looper.getMainLooper()).idle()
        return ShadowToast.getTextOfLatestToast()
    }

    @Test
    fun signUpThenInShowsTheUserAndSignOutClearsIt() {
        // Signing up first creates the account on the server. Clearing preferences afterwards
        // makes the following sign-in the only source of the stored user.
        val up = sign(0, "a@b.c", "pw")
        waitFor { up.isFinishing }
        prefs.edit().clear().commit()
        val signIn = sign(1, "a@b.c", "pw")
        waitFor { signIn.isFinishing }
        assertEquals(Activity.RESULT_OK, shadowOf(signIn).resultCode)
        val account = Robolectric.buildActivity(AccountActivity::class.java).setup().get()
        fun text(id: Int) = account.findViewById<TextView>(id).text.toString()
        // After sign-in the account screen shows the email and the device count, and its two
        // buttons read Switch User and Sign Out.
        assertEquals(listOf("a@b.c", "1/5 devices", "Switch User", "Sign Out"),
            listOf(text(R.id.value3), text(R.id.value2), text(R.id.signInButton), text(R.id.signUpButton)))
        account.findViewById<View>(R.id.signUpButton).performClick()
        // In this flow, the negative button of the dialog is the one that signs out.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick()
        // Signing out must show "-", remove the stored user and set RESULT_OK on the account
        // screen.
        waitFor { text(R.id.value3) == "-" }
        assertNull(prefs.getString("user", null))
        assertEquals(Activity.RESULT_OK, shadowOf(account).resultCode)
    }

    @Test
    fun wrongPasswordOrEmptyFieldLeavesTheUserSignedOut() {
        val up = sign(0, "a@b.c", "pw")
        waitFor { up.isFinishing }
        prefs.edit().clear().commit()
        val wrong = sign(1, "a@b.c", "bad")
        // A wrong password must show the server's message and keep the form open.
        waitFor { ShadowToast.getTextOfLatestToast() == "Wrong password" }
        // An empty password is rejected before any request, so the toast is read after a short
        // wait rather than with waitFor.
        val empty = sign(1, "a@b.c", "")
        assertEquals("Please input password", toastAfterAWhile())
        assertNull(prefs.getString("user", null))
        // Neither attempt may finish the screen, since only a successful answer calls finish.
        assertFalse(wrong.isFinishing || empty.isFinishing)
    }

    @Test
    fun feedbackIsCheckedThenReachesTheServerWithAmpersandEscaped() {
        val feedback = Robolectric.buildActivity(FeedbackActivity::class.java).setup().get()
        feedback.emailEdit.setText("a@b.c")
        feedback.findViewById<View>(R.id.sendBtn).performClick()
        // A missing note is rejected locally with a toast.
        assertEquals("Please input note", toastAfterAWhile())
        // An ampersand in the note must arrive intact, which shows the form value was
        // percent-encoded.
        feedback.noteEdit.setText("R&D")
        feedback.findViewById<View>(R.id.sendBtn).performClick()
        waitFor { feedback.isFinishing }
        assertEquals("Thank you for your feedback", ShadowToast.getTextOfLatestToast())
        // The last recorded feedback must hold "hs-android", the email and the decoded note, in
        // that order.
        assertEquals(listOf("hs-android", "a@b.c", "R&D"), AccountServer.FEEDBACK.last().toList())
    }

    @Test
    fun proCheckClearsIsPro2WhenNotProOrUnreachable() {
        // The test starts from a stored pro flag with a far-future billing date. Opening the main
        // screen must then run the pro check and clear is_pro2.
        prefs.edit().putBoolean("is_pro2", true).putString("next_billing_date2", "2999-01-01T00:00:00.000+0000").commit()
        Robolectric.buildActivity(NewActivity::class.java).setup()
        waitFor { !prefs.getBoolean("is_pro2", true) }
        // With the server stopped, running ProCheckTask directly must also clear the flag, so an
        // unreachable server does not keep it set.
        server.stop(0)
        prefs.edit().putBoolean("is_pro2", true).commit()
        ProCheckTask(prefs).run()
        assertFalse(prefs.getBoolean("is_pro2", true))
    }
}
