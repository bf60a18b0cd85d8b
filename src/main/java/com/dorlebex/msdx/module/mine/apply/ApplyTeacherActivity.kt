/*
 * Runs the teacher application as steps swapped inside fl_apply, starting with the agreement step.
 * Each step fragment reports through a listener set here, and those listeners choose the next or
 * previous step. The identity data from the verification step is kept in verified until the
 * information step submits; the organization step submits on its own. submit sends the request
 * and, on success, posts APPLY_FINISH, opens the state screen and closes this activity.
 */
package com.dorlebex.msdx.module.mine.apply

import android.os.Bundle
import android.view.View
import android.widget.RelativeLayout
import com.dorlebex.msdx.R
import com.dorlebex.msdx.base.baseui.baseactivity.AppBaseActivity
import com.dorlebex.msdx.constant.EventConstant
import com.dorlebex.msdx.event.MessageEvent
import com.dorlebex.msdx.helper.network.callback.datacallback.ResultCallback
import com.dorlebex.msdx.module.mine.MineRepo
import com.dorlebex.msdx.utils.StartActivityUtils
import com.dorlebex.msdx.widget.CommonTitleBar
import org.greenrobot.eventbus.EventBus

/**
 * 申请老师：个人为 协议 -> 实名认证 -> 个人信息，机构为 协议 -> 机构信息，最后一步提交申请。
 */
class ApplyTeacherActivity : AppBaseActivity() {

    companion object {
        /**
         * Intent extra key; the activity treats a missing value as a personal application.
         */
        const val IS_PERSONAL = "is_personal"
    }

    private var isPersonal = true
    /**
     * Null until the verification step calls onNext; it is read when the information step submits.
     */
    private var verified: ApplyVerified? = null

    private lateinit var agreementFragment: ApplyAgreementFragment
    private lateinit var verifiedFragment: ApplyVerifiedFragment
    private lateinit var informationFragment: ApplyInformationFragment
    private lateinit var organizationFragment: OrganizationInformationFragment

    override fun getLayoutResId(): Int = R.layout.activity_apply_teacher

    override fun addCommonTitlebar(root: RelativeLayout?): View {
        val titleBar = CommonTitleBar(this, root)
        titleBar.initTitleBar(this, getString(R.string.apply_type_title), null, null)
        return titleBar
    }

    override fun initView(savedInstanceState: Bundle?) {
    }

    override fun initData() {
        mStatusBarHelper.setBarStyle(R.color.white)
        // Defaults to true, so an intent without the extra runs the personal flow.
        isPersonal = intent.getBooleanExtra(IS_PERSONAL, true)

        agreementFragment = ApplyAgreementFragment.newInstance()
        verifiedFragment = ApplyVerifiedFragment.newInstance()
        informationFragment = ApplyInformationFragment.newInstance()
        organizationFragment = OrganizationInformationFragment.newInstance()

        agreementFragment.listener = object : ApplyAgreementFragment.OnCallListener {
            override fun onCall() {
                // The agreement step is shared by both flows, and this is where they part.
                changeFragment(R.id.fl_apply, if (isPersonal) verifiedFragment else organizationFragment)
            }
        }
        verifiedFragment.listener = object : ApplyVerifiedFragment.OnCallListener {
            override fun onNext(verified: ApplyVerified) {
                // The qualified this is needed because the parameter named verified shadows the
                // property.
                this@ApplyTeacherActivity.verified = verified
                changeFragment(R.id.fl_apply, informationFragment)
            }

            override fun onPre() {
                changeFragment(R.id.fl_apply, agreementFragment)
            }
        }
        informationFragment.listener = object : ApplyInformationFragment.OnCallListener {
            override fun onPrev() {
                changeFragment(R.id.fl_apply, verifiedFragment)
            }

            override fun onSubmit(info: ApplyInfo) {
                // Values may be null, which is why the map is typed Any?. Each verified field
                // reads null if verified was never set.
                val params = HashMap<String, Any?>()
                // 2为个人用户
                params["applyUserType"] = 2
                params["idcardName"] = verified?.name
                params["idcardNo"] = verified?.idNo
                params["cardFront"] = verified?.cardFront
                params["cardBack"] = verified?.cardBack
                params["qualification"] = verified?.qualification
                params["headUrl"] = info.header
                params["mainTechs"] = info.type
                params["whatMyself"] = info.desc
                submit(params)
            }
        }
        organizationFragment.listener = object : OrganizationInformationFragment.OnCallListener {
            override fun onPre() {
                changeFragment(R.id.fl_apply, agreementFragment)
            }

            override fun onSubmit(info: OrganizationInfo) {
                val params = HashMap<String, Any?>()
                // 1为企业用户
                params["applyUserType"] = 1
                params["companyName"] = info.organizationName
                params["headUrl"] = info.organizationUrl
                params["businessLicenseImage"] = info.orginRegisterUrl
                params["mainTechs"] = info.operatingType
                params["whatMyself"] = info.organizationDesc
                submit(params)
            }
        }

        // All listeners are set above, before the first step can be used.
        changeFragment(R.id.fl_apply, agreementFragment)
    }

    /**
     * 提交申请，成功后关闭选择类型页面并显示申请状态
     */
    private fun submit(params: HashMap<String, Any?>) {
        // Only success is handled here; on error nothing in this class closes the activity or
        // changes the step.
        MineRepo().applyTeacher(TAG, params, object : ResultCallback<Any>(Any::class.java) {
            override fun onSuccess(data: Any) {
                // Posted before finish so other screens listening for APPLY_FINISH can react.
                EventBus.getDefault().post(MessageEvent<Any>(EventConstant.APPLY_FINISH))
                StartActivityUtils.gotoState(this@ApplyTeacherActivity, "审核提交成功", "您的资料已提交成功，三个工作日内将会给您，请保持手机畅通，客服可能会与您确认相关信息哦~")
                finish()
            }
        })
    }
}
