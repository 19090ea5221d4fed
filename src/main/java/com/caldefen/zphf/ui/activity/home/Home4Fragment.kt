/*
 * Drives the account tab: a header with avatar, nickname and membership text, a version label, and
 * a menu whose rows open feedback, agreement, support and VIP screens, sign the user out, or
 * delete the account. The menu is built from SaveUtil.examine in initList, and initView binds it
 * to the adapter. On each resume, start() fills the header and records userId, and getChannel()
 * re-reads the audit flag and rebuilds the same list. SaveUtil.token goes with every request and
 * is set to null on sign-out or deletion. Row clicks are matched by label text, so the labels
 * added here must equal the when branches.
 */
package com.caldefen.zphf.ui.activity.home

import android.annotation.SuppressLint
import android.content.Intent
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.google.gson.Gson
import com.mumu.dialog.MMAlertDialog
import com.caldefen.zphf.R
import com.caldefen.zphf.base.BaseApplication
import com.caldefen.zphf.base.BaseFragment
import com.caldefen.zphf.bean.ChannelBean
import com.caldefen.zphf.bean.PublicBean
import com.caldefen.zphf.bean.UserDetailBean
import com.caldefen.zphf.bean.UserEdit
import com.caldefen.zphf.constant.ApiConfig
import com.caldefen.zphf.ui.activity.CustomerServiceActivity
import com.caldefen.zphf.ui.activity.FeedbackActivity
import com.caldefen.zphf.ui.activity.VipActivity
import com.caldefen.zphf.ui.activity.agreement.ClauseActivity
import com.caldefen.zphf.ui.activity.agreement.PrivateActivity
import com.caldefen.zphf.ui.activity.login.LoginActivity
import com.caldefen.zphf.ui.adapter.MineAdapter
import com.caldefen.zphf.ui.view.BaseDialog
import com.caldefen.zphf.utils.APKVersionCodeUtils
import com.caldefen.zphf.utils.DateUtil
import com.caldefen.zphf.utils.Logger
import com.caldefen.zphf.utils.OkHttpUtils
import com.caldefen.zphf.utils.SaveUtil
import com.caldefen.zphf.utils.isNotNull
import com.caldefen.zphf.utils.click

import org.json.JSONObject

/**
 * Fragment for the fourth home tab; it keeps the menu list, the adapter and the server-side user
 * id between lifecycle calls.
 */
class Home4Fragment : BaseFragment() {

    companion object {
        /**
         * Takes no arguments and sets no bundle, so the fragment needs nothing passed in at
         * creation.
         */
        fun newInstance(): Home4Fragment {
            return Home4Fragment()
        }
    }

    override fun layoutId(): Int {
        return R.layout.layout_home_4;
    }

    /**
     * Server id of the signed-in user, taken from the detail response in start(); it stays 0 until
     * that request succeeds, and requestLogout sends whatever value it holds.
     */
    private var userId = 0
    override fun initData() {
        initList()
    }

    /**
     * Single backing list shared by initList, getChannel and the item click handler, which looks
     * rows up by position in it.
     */
    private val mList: MutableList<PublicBean> = ArrayList()
    private var mAdapter = MineAdapter()

    /**
     * Clears first, so calling it again never duplicates rows; it always yields six entries, and
     * only the first depends on the audit flag.
     */
    private fun initList() {
        mList.clear()
        // In audit mode the first entry is feedback instead of refund appeal
        if (SaveUtil.examine){
            mList.add(PublicBean(R.drawable.img_mine_feedback, "意见反馈"))
        }else{
            mList.add(PublicBean(R.drawable.img_mine_feedback, "申诉退款"))
        }
        mList.add(PublicBean(R.drawable.img_mine_private, "隐私协议"))
        mList.add(PublicBean(R.drawable.img_mine_register, "用户协议"))
        mList.add(PublicBean(R.drawable.img_mine_phone, "联系客服"))
        mList.add(PublicBean(R.drawable.img_mine_exit, "注销账户"))
        mList.add(PublicBean(R.drawable.img_mine_exit, "退出账户"))
    }

    /**
     * Both requests run on every return to the tab, so the header and menu reflect changes made on
     * other screens such as VIP purchase or login; neither request reads the other's result.
     */
    override fun onResume() {
        super.onResume()
        start()
        getChannel()
    }

    @SuppressLint("SetTextI18n")
    override fun initView() {
        // The VIP banner and the VIP icon below both open the same VipActivity.
        view?.findViewById<LinearLayout>(R.id.go_vip).click {
            startActivity(Intent(activity, VipActivity::class.java))
        }
        initClick()
        // The layout manager is set before the adapter so the RecyclerView can lay out rows as
        // soon as the adapter is attached.
        requireView().findViewById<RecyclerView>(R.id.rvMine).setLayoutManager(LinearLayoutManager(context))
        mAdapter.setList(mList)
        requireView().findViewById<RecyclerView>(R.id.rvMine).setAdapter(mAdapter)
        view?.findViewById<ImageView>(R.id.home4_vip_icon).click {
            startActivity(Intent(activity, VipActivity::class.java))
        }
        mAdapter.setOnItemClickListener { _, _, position ->
                "click position"+position
                // Dispatch uses the row's label, not its position, so reordering mList needs no
                // change here; a label with no matching branch does nothing on click.
                when (mList.get(position).content) {
                    "会员专属权益" -> {
                        startActivity(Intent(activity, VipActivity::class.java))
                    }
                    "意见反馈","申诉退款" -> {
                        startActivity(Intent(activity, FeedbackActivity::class.java))
                    }
                    "注销账户" -> {
                        // The account is deleted only from the second (confirm) button; cancelling
                        // just closes the dialog.
                        MMAlertDialog.showDialog(activity,"提示","是否要注销当前账号？","取消","确定",false,
                            {dialog, _ ->
                                dialog.dismiss()
                            },{dialog, _ ->
                                requestLogout()
                                dialog.dismiss()
                            })
                    }
                    "退出账户" -> {
                        // Sign-out is local only: no request is sent, the token is set to null and
                        // the header is reset to its signed-out text before the login screen
                        // opens.
                        MMAlertDialog.showDialog(activity,"提示","是否要退出当前账号？","取消","退出",false,
                            {dialog, _ ->
                                dialog.dismiss()
                            },{dialog, _ ->
                                SaveUtil.token=null
                                Glide.with(BaseApplication.mContext).load(R.drawable.img_headview_default).into(requireView().findViewById(R.id.head_view))
                                view?.findViewById<TextView>(R.id.tvName)?.text ="昵称：暂未登录"
                                view?.findViewById<TextView>(R.id.tvTime)?.text="会员有效期：暂无开通会员"
                                // With FLAG_ACTIVITY_CLEAR_TOP, if a LoginActivity is already in
                                // the task, the activities above it are cleared instead of
                                // stacking a second copy.
                                startActivity(Intent(activity, LoginActivity::class.java).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
                                dialog.dismiss()
                            })
                    }
                    "用户协议" -> {
                        startActivity(Intent(activity, ClauseActivity::class.java))
                    }
                    "联系客服" -> {
                        startActivity(Intent(activity, CustomerServiceActivity::class.java))
                    }
                    "隐私协议" -> {
                        startActivity(Intent(activity, PrivateActivity::class.java))
                    }
                }
        }
    }

    /**
     * Asks the server for the channel settings of this build flavor and, when any are returned,
     * rebuilds the menu to match the audit flag.
     */
    private fun getChannel() {
        var json = JSONObject()
        json.put("token", SaveUtil.token)
        json.put("app_id", 180)
        // The build flavor is sent as the channel code, so each flavor can get its own settings.
        json.put("code",APKVersionCodeUtils.getFlavor())
        Logger.d("test", "判断会员+++++ json:" + json)
        OkHttpUtils.instance.postJson(ApiConfig.requestChannel,json.toString(),object : OkHttpUtils.HttpCallBack {
                override fun onSuccess(data: JSONObject) {
                    Logger.d("test", "判断会员+++++ data:" + data)
                    val bean = Gson().fromJson(data.toString(), ChannelBean::class.java)
                    // A null or empty data array leaves both SaveUtil.examine and the current menu
                    // untouched.
                    if (bean.data.isNullOrEmpty()) {
                        return
                    }
                    // Only the first channel entry is used; the flag is stored in SaveUtil so
                    // later calls to initList see it too.
                    SaveUtil.examine = bean.data!![0].isAudit
                    // Repeats the initList rows in place rather than calling it, then hands the
                    // list to the adapter again so the first row's label updates.
                    mList.clear()
                    if (SaveUtil.examine){
                        mList.add(PublicBean(R.drawable.img_mine_feedback, "意见反馈"))
                    }else{
                        mList.add(PublicBean(R.drawable.img_mine_feedback, "申诉退款"))
                    }
                    mList.add(PublicBean(R.drawable.img_mine_private, "隐私协议"))
                    mList.add(PublicBean(R.drawable.img_mine_register, "用户协议"))
                    mList.add(PublicBean(R.drawable.img_mine_phone, "联系客服"))
                    mList.add(PublicBean(R.drawable.img_mine_exit, "注销账户"))
                    mList.add(PublicBean(R.drawable.img_mine_exit, "退出账户"))
                    mAdapter.setList(mList)
                }
                // Errors are ignored, leaving the menu built from the earlier flag.
                override fun onError(meg: String?) {
                }
            })
    }

    /**
     * Binds the separate sign-out button and fills the version label; it is called from initView,
     * so the view already exists.
     */
    private fun initClick() {
        view?.findViewById<LinearLayout>(R.id.logout).click {
            // The confirmation is shown only while a token is present; with no token, tapping the
            // button does nothing.
            if (SaveUtil.token != null) {
                BaseDialog.create(activity, "是否退出当前帐户", "", "确定", { v ->
                    SaveUtil.token = null
                    Glide.with(BaseApplication.mContext).load(R.drawable.img_headview_default).into(requireView().findViewById(R.id.head_view))
                    view?.findViewById<TextView>(R.id.tvName)?.setText("昵称：暂未登录")
                    view?.findViewById<TextView>(R.id.tvTime)?.setText("会员有效期：暂无开通会员")
                    startActivity(Intent(activity, LoginActivity::class.java).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
                }, "取消", null, true, true,  false).show()
            }
        }
        // The label is "版本号:V" followed by the app's version name, for example 1.2.0 gives
        // "版本号:V1.2.0".
        requireView().findViewById<TextView>(R.id.edition).setText("版本号:V" + APKVersionCodeUtils.getVerName(activity));
    }

    /**
     * Sends the token and userId to delete the account, and clears the local session only when the
     * reply status is 1.
     */
    private fun requestLogout(){
        var json = JSONObject()
        json.put("token", SaveUtil.token)
        json.put("id", userId)
        Logger.d("test", "注销账户 json:" + json)
        OkHttpUtils.instance.postJson(
            ApiConfig.requestLogout,
            json.toString(),
            object : OkHttpUtils.HttpCallBack {
                override fun onSuccess(data: JSONObject) {
                    Logger.d("test", "注销账户 data:" + data)
                    val bean = Gson().fromJson(
                        data.toString(),
                        UserEdit::class.java
                    )
                    // Any status other than 1 ends silently: the token stays and no message is
                    // shown.
                    if (bean.status != 1) {
                        return
                    } else {
                        // The login screen, while this tab is attached, is started before the token
                        // is cleared and the header, if still shown, is reset.
                        activity?.let { startActivity(Intent(it,LoginActivity::class.java)) }
                        SaveUtil.token = null
                        view?.findViewById<ImageView>(R.id.head_view)?.let { Glide.with(BaseApplication.mContext).load(R.drawable.img_headview_default).into(it) }
                        view?.findViewById<TextView>(R.id.tvName)?.text = "昵称：暂未登录"
                        // Unlike sign-out, deletion resets the membership line to the upgrade
                        // prompt rather than the "no membership" text.
                        view?.findViewById<TextView>(R.id.tvTime)?.text = "升级VIP，享受更多专属特权"
                    }
                }
                // Network or parse failures are only logged; the user stays signed in.
                override fun onError(meg: String?) {
                    Logger.d("test", "注销账户 meg:" + meg)
                }
            })
    }

    /**
     * Sends a new nickname with the token; the header text changes only after the server replies
     * with status 1.
     */
    private fun editName(content:String){
        var json = JSONObject()
        json.put("token", SaveUtil.token)
        json.put("name", content)
        json.put("avatar", null)
        Logger.d("test", "用户详情 json:" + json)
        OkHttpUtils.instance.postJson(ApiConfig.requestUserEdit,json.toString(),object : OkHttpUtils.HttpCallBack {
                @SuppressLint("SetTextI18n")
                override fun onSuccess(data: JSONObject) {
                    Logger.d("test", "用户详情 data:" + data)
                    val bean = Gson().fromJson(data.toString(), UserEdit::class.java)
                    if (bean.status != 1) {
                        return
                    }else{
                        // The nickname is written only if a token is still stored, so a reply that
                        // arrives after sign-out does not overwrite the signed-out header.
                        if (isNotNull(SaveUtil.token)) {
                            view?.findViewById<TextView>(
                                R.id.tvName
                            )?.setText("昵称：$content")
                        }
                    }
                }
                override fun onError(meg: String?) {
                    Logger.d("test", "用户详情 meg:" + meg)
                }
            })
    }

    @SuppressLint("SetTextI18n")
    override fun start() {
        var json = JSONObject()
        json.put("token", SaveUtil.token)
        Logger.d("test", "用户详情 json:" + json)
        OkHttpUtils.instance.postJson(
            ApiConfig.requestUserDetail,
            json.toString(),
            object : OkHttpUtils.HttpCallBack {
                override fun onSuccess(data: JSONObject) {
                    Logger.d("test", "用户详情 data:" + data)
                    val bean = Gson().fromJson(
                        data.toString(),
                        UserDetailBean::class.java
                    )
                    // A missing data object leaves the header and userId as they were, for example
                    // when no user is signed in.
                    if (bean.data == null) {
                        return
                    }
                    view?.findViewById<ImageView>(R.id.head_view)?.let { Glide.with(BaseApplication.mContext).load(bean.data!!.avatar).into(it) }
                    view?.findViewById<TextView>(R.id.tvName)?.text ="昵称：" +  bean.data!!.name
                    userId = bean.data!!.id
                    // member_type 7 shows a remaining-use count (remain_num 3 gives "还剩3次使用次数");
                    // otherwise a member_time shows an expiry, and with neither the upgrade prompt
                    // is shown.
                    if (bean.data!!.member_type==7) {
                        view?.findViewById<TextView>(R.id.tvTime)?.text ="还剩"+bean.data!!.remain_num+"次使用次数"
                    } else if(bean.data!!.member_time!=null) {
                        // member_time is treated as seconds: toInt() then ×1000L gives
                        // milliseconds as a Long, so 90 becomes 90000; the Long multiply cannot
                        // overflow Int, and the string is formatted by DateUtil.TimeYMDHM.
                        view?.findViewById<TextView>(R.id.tvTime)?.setText(DateUtil.TimeYMDHM((bean.data!!.member_time!!.toInt()*1000L).toString()))
                    }else{
                        view?.findViewById<TextView>(R.id.tvTime)?.setText("升级VIP，享受更多专属特权")
                    }
                }
                // A failed request only logs, so the header keeps its previous values.
                override fun onError(meg: String?) {
                    Logger.d("test", "用户详情 meg:" + meg)
                }
            })
    }
}
