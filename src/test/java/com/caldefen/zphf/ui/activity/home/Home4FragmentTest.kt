/*
 * Robolectric tests for the mine tab as the launcher shows it, each against a fresh local
 * BackendServer. They cover the header's name, membership line and version, the menu rows chosen
 * by the channel's audit flag, the screens those rows and buttons open, and deleting or leaving
 * the account.
 */
package com.caldefen.zphf.ui.activity.home

import android.app.Activity
import android.content.Intent.FLAG_ACTIVITY_CLEAR_TOP
import androidx.fragment.app.FragmentActivity
import com.caldefen.zphf.*
import com.caldefen.zphf.constant.ApiConfig
import com.caldefen.zphf.stub.BackendServer
import com.caldefen.zphf.stub.BackendServer.Account
import com.caldefen.zphf.ui.activity.*
import com.caldefen.zphf.ui.activity.agreement.*
import com.caldefen.zphf.ui.activity.login.LoginActivity
import com.caldefen.zphf.utils.SaveUtil
import org.junit.After
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowAlertDialog
import java.util.TimeZone

@RunWith(RobolectricTestRunner::class)
class Home4FragmentTest {
    /**
     * JUnit makes a new instance for each test, so each test gets its own server and port, which
     * the After hook stops.
     */
    private val server = BackendServer()

    @After
    fun stop() = server.stop()

    private fun launch(token: String?, name: String? = null): Activity {
        ApiConfig.BASE_URL = server.url
        SaveUtil.token = token
        val app = RuntimeEnvironment.getApplication()
        // The launcher comes from the manifest rather than a named class, so the tests follow
        // whatever the manifest launches.
        val intent = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        val launcher = Class.forName(intent.component!!.className).asSubclass(Activity::class.java)
        // When a name is given, it waits until the header shows it, which means the detail answer
        // has been applied.
        return Robolectric.buildActivity(launcher, intent).setup().get().also { a ->
            if (name != null) settle { a.text(R.id.tvName) == "昵称：$name" }
        }
    }

    private fun assertLoggedOut(activity: Activity) {
        assertNull(SaveUtil.token)
        assertEquals("昵称：暂未登录", activity.text(R.id.tvName))
        val login = activity.started()
        assertEquals(LoginActivity::class.java.name, login.component!!.className)
        // Only the CLEAR_TOP bit is checked; other flags may be set as well.
        assertEquals(FLAG_ACTIVITY_CLEAR_TOP, login.flags and FLAG_ACTIVITY_CLEAR_TOP)
    }

    // The start, as the README runs it: the manifest's launcher (as in every test here), filled from the stand-in server.
    @Test
    fun launcherShowsMineTab() {
        server.accounts += Account("demo", 1, "小明", null, 7, null, 5)
        // The channel must match the app_id and code that the app sends, 180 and "official", the
        // string getFlavor gives; audit false gives the full menu.
        server.channels += BackendServer.Channel(180, "official", false)
        val activity = launch("demo", "小明")
        val screen = listOf(activity.text(R.id.tvName), activity.text(R.id.tvTime)) + activity.rows(R.id.rvMine)
        println(screen.joinToString("\n"))
        assertEquals(listOf("昵称：小明", "还剩5次使用次数", "申诉退款", "隐私协议", "用户协议", "联系客服", "注销账户", "退出账户"), screen)
    }

    @Test
    fun headerShowsMembershipAndVersion() {
        // The time line is formatted in the default zone, so the zone is fixed to UTC.
        TimeZone.setDefault(TimeZone.getTimeZone("UTC"))
        server.accounts += listOf(Account("count", 1, "甲", null, 7, null, 4),
            Account("time", 2, "乙", null, 1, "1700000000", 0), Account("none", 3, "丙", null, 0, null, 0))
        // One line per account, in order: uses left for level 7, the member_time for level 1
        // (1700000000 read as seconds since the epoch, in UTC), and a fixed prompt for level 0.
        val expected = listOf("还剩4次使用次数", "2023-11-14 22:13", "升级VIP，享受更多专属特权")
        for ((i, account) in server.accounts.toList().withIndex()) {
            val activity = launch(account.token, account.name)
            assertEquals(expected[i], activity.text(R.id.tvTime))
            assertEquals("版本号:V1.0.0", activity.text(R.id.edition))
        }
    }

    @Test
    fun channelAuditFlagRebuildsMenu() {
        // With no channel on the server (an empty list) the menu follows the stored flag.
        SaveUtil.examine = true
        // Token t has no account, so only the channel answer matters here.
        val stored = launch("t")
        settle()
        // With examine stored, the first row carries the FeedbackActivity title.
        assertEquals("意见反馈", stored.rows(R.id.rvMine)[0])
        server.channels += BackendServer.Channel(180, "official", false)
        val activity = launch("t")
        // The channel's audit false replaces the stored flag, and the rebuilt menu no longer has
        // that row.
        settle { !SaveUtil.examine }
        assertEquals(listOf("申诉退款", "隐私协议", "用户协议", "联系客服", "注销账户", "退出账户"), activity.rows(R.id.rvMine))
    }

    @Test
    fun vipAndMenuRowsOpenTheirScreens() {
        val activity = launch(null)
        activity.click(R.id.go_vip)
        assertEquals(VipActivity::class.java.name, activity.startedName())
        activity.click(R.id.home4_vip_icon)
        assertEquals(VipActivity::class.java.name, activity.startedName())
        // Rows 0 to 3 open these screens in order, and each startedName call consumes the intent
        // it reads.
        val screens = listOf(FeedbackActivity::class.java, PrivateActivity::class.java, ClauseActivity::class.java, CustomerServiceActivity::class.java)
        screens.forEachIndexed { i, screen ->
            activity.row(R.id.rvMine, i).performClick()
            assertEquals(screen.name, activity.startedName())
        }
    }

    @Test
    fun deletingTheAccountNeedsItsOwnId() {
        // The detail call finds no account yet, so the id sent stays 0 and the server refuses.
        val wrong = launch("u")
        settle()
        // The account appears only now, after the detail call has already answered.
        server.accounts += Account("u", 3, "丁", null, 0, null, 0)
        // Row 4 deletes the account after a confirm dialog.
        wrong.row(R.id.rvMine, 4).performClick()
        confirmLatestDialog()
        // A refused delete keeps the token and opens no screen.
        assertEquals("u", SaveUtil.token)
        assertNull(wrong.started())

        // This launch waits for the detail answer, so the fragment holds id 3 and the delete
        // matches.
        val right = launch("u", "丁")
        right.row(R.id.rvMine, 4).performClick()
        confirmLatestDialog()
        settle { SaveUtil.token == null }
        // The server removed the account, and the tab cleared the token, reset the name and opened
        // login.
        assertEquals(0, server.accounts.size)
        assertNull(SaveUtil.token)
        assertEquals("昵称：暂未登录", right.text(R.id.tvName))
        assertEquals(LoginActivity::class.java.name, right.startedName())
    }

    @Test
    fun answersAfterTheTabIsGoneAreStillTaken() {
        // Id 0 is the id the fragment holds before any detail answer, so the delete can match even
        // while the detail call is held back.
        server.accounts += Account("t", 0, "甲", null, 0, null, 0)
        // The server answers under its own lock, so holding it keeps both answers back until the tab is gone.
        synchronized(server) {
            val activity = launch("t") as FragmentActivity
            activity.row(R.id.rvMine, 4).performClick()
            confirmLatestDialog()
            // commitNow removes the fragment at once, while both requests still wait on the lock.
            activity.supportFragmentManager.run { beginTransaction().remove(fragments[0]).commitNow() }
        }
        settle()
        // Once the lock is released both answers land: the account is gone and the token is
        // cleared, even though the fragment no longer exists.
        assertEquals(0, server.accounts.size)
        assertNull(SaveUtil.token)
    }

    @Test
    fun exitAccountClearsTokenAndOpensLogin() {
        server.accounts += Account("t", 1, "甲", null, 0, null, 0)
        val activity = launch("t", "甲")
        // Row 5 leaves the account once its dialog is confirmed.
        activity.row(R.id.rvMine, 5).performClick()
        confirmLatestDialog()
        assertLoggedOut(activity)
    }

    @Test
    fun headerLogoutAsksOnlyWithAToken() {
        // Without a token, the header's logout button shows no dialog and starts nothing.
        val none = launch(null)
        none.click(R.id.logout)
        assertNull(ShadowAlertDialog.getLatestAlertDialog())
        assertNull(none.started())

        server.accounts += Account("t", 1, "甲", null, 0, null, 0)
        val activity = launch("t", "甲")
        // With a token it asks first, and confirming logs out just as the exit row does.
        activity.click(R.id.logout)
        confirmLatestDialog()
        assertLoggedOut(activity)
    }
}
