/*
 * Static helpers that each open one screen of the app by building an explicit Intent for its
 * class, adding any arguments as extras, and launching it from the caller. Extra keys are either
 * string literals or constants declared on the target class, and the target must read each key
 * with the same name and type. Most helpers call startActivity on an Activity, while a few use
 * startActivityForResult so that the caller's onActivityResult gets the outcome under the given
 * request code. The class holds no state, so each call stands alone and calls can come in any
 * order.
 */
package com.dorlebex.msdx.utils;

import android.app.Activity;
import android.content.Intent;

import androidx.fragment.app.Fragment;

import com.dorlebex.msdx.module.account.LoginActivity;
import com.dorlebex.msdx.module.account.RegisterActivity;
import com.dorlebex.msdx.module.category.CategoryResultActivity;
import com.dorlebex.msdx.module.homepage.HomePageFilterActivity;
import com.dorlebex.msdx.module.homepage.HomePageSearchActivity;
import com.dorlebex.msdx.module.label.ChooseLabelActivity;
import com.dorlebex.msdx.module.label.EditLabelActivity;
import com.dorlebex.msdx.module.main.MainActivity;
import com.dorlebex.msdx.module.mine.about.AboutActivity;
import com.dorlebex.msdx.module.mine.account.ChangePasswordActivity;
import com.dorlebex.msdx.module.mine.account.ChangePhoneActivity;
import com.dorlebex.msdx.module.mine.account.ResetPasswordActivity;
import com.dorlebex.msdx.module.mine.add.AddCardActivity;
import com.dorlebex.msdx.module.mine.add.AllBankListActivity;
import com.dorlebex.msdx.module.mine.apply.ApplyTeacherActivity;
import com.dorlebex.msdx.module.mine.apply.ApplyTeacherTypeActivity;
import com.dorlebex.msdx.module.mine.apply.ApplyTypeActivity;
import com.dorlebex.msdx.module.mine.applystatus.ApplyStateActivity;
import com.dorlebex.msdx.module.mine.card.CardPackageActivity;
import com.dorlebex.msdx.module.mine.creative.CreativeCenterActivity;
import com.dorlebex.msdx.module.mine.edit.EditUserInfoActivity;
import com.dorlebex.msdx.module.mine.fans.FansActivity;
import com.dorlebex.msdx.module.mine.follow.FollowActivity;
import com.dorlebex.msdx.module.mine.order.MyOrderActivity;
import com.dorlebex.msdx.module.mine.order.OrderActivity;
import com.dorlebex.msdx.module.mine.pay.PayActivity;
import com.dorlebex.msdx.module.mine.personal.PersonalActivity;
import com.dorlebex.msdx.module.mine.problem.ProblemActivity;
import com.dorlebex.msdx.module.mine.profit.MyProfitActivity;
import com.dorlebex.msdx.module.mine.profit.earnings.EarningsRecordActivity;
import com.dorlebex.msdx.module.mine.profit.month.MonthWithdrawActivity;
import com.dorlebex.msdx.module.mine.profit.withdrawals.WithdrawalsRecordActivity;
import com.dorlebex.msdx.module.mine.receipt.ReceiptActivity;
import com.dorlebex.msdx.module.mine.receipt.invoicing.InvoicingActivity;
import com.dorlebex.msdx.module.mine.service.ServiceActivity;
import com.dorlebex.msdx.module.mine.setting.AccountSettingActivity;
import com.dorlebex.msdx.module.mine.setting.SettingActivity;
import com.dorlebex.msdx.module.mine.text.EditTextActivity;
import com.dorlebex.msdx.module.mine.vip.VipActivity;
import com.dorlebex.msdx.module.mine.vip.VipListActivity;
import com.dorlebex.msdx.module.mine.withdraw.WithdrawActivity;
import com.dorlebex.msdx.module.mine.works.MyWorksActivity;
import com.dorlebex.msdx.module.multimedia.MultimediaDetailsActivity;
import com.dorlebex.msdx.module.multimedia.download.DownLoadActiviry;
import com.dorlebex.msdx.web.WebViewActivity;

/**
 *  页面跳转管理类
 */
public class StartActivityUtils {

    /**
     * 注册
     */
    public static void gotoRegister(Activity from) {
        from.startActivity(new Intent(from, RegisterActivity.class));
    }

    /**
     * 登录
     */
    public static void gotoLogin(Activity from) {
        from.startActivity(new Intent(from, LoginActivity.class));
    }

    /**
     * 登录
     */
    public static void gotoLoginActivity(Activity from) {
        Intent intent = new Intent(from, LoginActivity.class);
        // NEW_TASK together with CLEAR_TASK removes every activity in the current task before
        // login starts, so login becomes the only screen and Back cannot return to pages left
        // behind; gotoLogin above instead stacks login on top of the caller.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TASK);
        from.startActivity(intent);
    }

    /**
     * 选择标签
     */
    public static void gotoChooseLabel(Activity from) {
        from.startActivity(new Intent(from, ChooseLabelActivity.class));
    }

    /**
     * 首页 通过index设置显示的Fragment
     */
    public static void gotoMain(Activity from, int index, String labelListStr){
        // Both keys are plain literals, so the main screen must read "index" as an int and
        // "labelListStr" as a String under exactly these names; a null labelListStr is still
        // stored and is read back as null.
        from.startActivity(new Intent(from, MainActivity.class).putExtra("index", index).putExtra("labelListStr", labelListStr));
    }

    /**
     * 编辑标签
     */
    public static void gotoEditLabel(Activity from) {
        from.startActivity(new Intent(from, EditLabelActivity.class));
    }

    /**
     * 类目分类页面
     */
    public static void gotoCategoryResult(Activity from, String categoryId) {
        // categoryId travels as a String under the literal key "categoryId", so the target must
        // read it with getStringExtra rather than as a number.
        from.startActivity(new Intent(from, CategoryResultActivity.class).putExtra("categoryId", categoryId));
    }

    /**
     * 它人主页
     */
    public static void gotoPersonal(Activity from, int id) {
        // The id is stored as an int under PersonalActivity.PARAM_ID, so the target must read it
        // with getIntExtra; reading it as a String would give null.
        from.startActivity(new Intent(from, PersonalActivity.class).putExtra(PersonalActivity.PARAM_ID, id));
    }

    /**
     * 创作中心
     */
    public static void gotoCreative(Activity from){
        from.startActivity(new Intent(from, CreativeCenterActivity.class));
    }

    /**
     * 我的作品
     */
    public static void gotoWorks(Activity from){
        from.startActivity(new Intent(from, MyWorksActivity.class));
    }

    /**
     * 我的收益
     */
    public static void gotoProfit(Activity from){
        from.startActivity(new Intent(from, MyProfitActivity.class));
    }

    /**
     * 月收益
     */
    public static void gotoMonthWithdraw(Activity from){
        from.startActivity(new Intent(from, MonthWithdrawActivity.class));
    }

    /**
     * 客服
     */
    public static void gotoService(Activity from){
        from.startActivity(new Intent(from, ServiceActivity.class));
    }

    /**
     * 常见问题
     */
    public static void gotoProblem(Activity from){
        from.startActivity(new Intent(from, ProblemActivity.class));
    }

    /**
     * 设置
     */
    public static void gotoSetting(Activity from){
        from.startActivity(new Intent(from, SettingActivity.class));
    }

    /**
     * 粉丝
     */
    public static void gotoFans(Activity from){
        from.startActivity(new Intent(from, FansActivity.class));
    }

    /**
     * 关注
     */
    public static void gotoFollow(Activity from){
        from.startActivity(new Intent(from, FollowActivity.class));
    }

    /**
     * 我的订单
     */
    public static void gotoMyOrder(Activity from){
        from.startActivity(new Intent(from, MyOrderActivity.class));
    }

    /**
     * 订单详情
     */
    public static void gotoOrder(Activity from){
        from.startActivity(new Intent(from, OrderActivity.class));
    }

    /**
     * 开发票信息记录
     */
    public static void gotoReceipt(Activity from){
        from.startActivity(new Intent(from, ReceiptActivity.class));
    }

    /**
     * 充值会员
     */
    public static void gotoVip(Activity from, String id){
        // This overload stores a String under the literal key "id", while the one below stores two
        // ints under VipActivity constants, so VipActivity receives different extras depending on
        // which overload the caller picks.
        from.startActivity(new Intent(from, VipActivity.class).putExtra("id", id));
    }

    /**
     * 充值会员
     */
    public static void gotoVip(Activity from, int typeId, int courseId){
        Intent intent = new Intent(from, VipActivity.class);
        // typeId and courseId go in as separate int extras, so either one can be read without the
        // other.
        intent.putExtra(VipActivity.TYPE_ID, typeId);
        intent.putExtra(VipActivity.COURSE_ID, courseId);
        from.startActivity(intent);
    }

    /**
     * 编辑头像
     */
    public static void gotoEditUserInfo(Activity from, boolean isRegister){
        // The boolean tells the edit screen whether it was reached from the registration flow, so
        // callers outside registration should pass false.
        from.startActivity(new Intent(from, EditUserInfoActivity.class).putExtra(EditUserInfoActivity.IS_REGISTER,isRegister));
    }

    /**
     * 填写开票
     * @param from
     * @param money 默认金额
     * @param orderIds 选中的订单
     */
    public static void gotoInvoicing(Activity from, float money, long[] orderIds){
        Intent intent = new Intent(from, InvoicingActivity.class);
        // money is stored as a float, so the target must use getFloatExtra; getDoubleExtra would
        // miss it and return its default value.
        intent.putExtra(InvoicingActivity.PARAM_MONEY, money);
        // The order ids go in as a long array, and a null array is stored as null, so the target
        // should check for null before reading its length.
        intent.putExtra(InvoicingActivity.PARAM_ORDER_IDS, orderIds);
        from.startActivity(intent);
    }

    /**
     * 收益记录
     */
    public static void gotoEarningRecord(Activity from){
        from.startActivity(new Intent(from, EarningsRecordActivity.class));
    }

    /**
     * 提现记录
     */
    public static void gotoWithdrawRecord(Activity from){
        from.startActivity(new Intent(from, WithdrawalsRecordActivity.class));
    }

    /**
     * 视频播放详情
     */
    public static void gotoMultimediaVideoDetails(Activity from, String id, int tag){
        // Integer.valueOf parses id as a decimal number, so "42" opens item 42 as a video; a null,
        // empty or non-numeric id throws NumberFormatException before any screen is started.
        gotoMultimediaDetails(from, Integer.valueOf(id), true);
    }

    /**
     * 音频详情
     */
    public static void gotoMultimediaAudioDetails(Activity from, String id, int tag){
        // Parsing works as for video, and passing false makes the shared details screen load the
        // item as audio.
        gotoMultimediaDetails(from, Integer.valueOf(id), false);
    }

    /**
     * 音视频，详情页
     * @param from
     * @param id
     * @param isVideo
     */
    public static void gotoMultimediaDetails(Activity from, int id, boolean isVideo){
        // Video and audio share one details screen, which gets the item id plus a boolean saying
        // which media type to show.
        Intent intent = new Intent(from, MultimediaDetailsActivity.class);
        intent.putExtra(MultimediaDetailsActivity.PARAM_ID, id);
        intent.putExtra(MultimediaDetailsActivity.PARAM_IS_VIDEO, isVideo);
        from.startActivity(intent);
    }

    /**
     * 下载
     * @param from
     * @param courseInfoCatalog 目录条目的json
     */
    public static void gotoDownLoad(Activity from, String courseInfoCatalog){
        Intent intent = new Intent(from, DownLoadActiviry.class);
        // The catalog entry is passed as a JSON string under the literal key "courseInfoCatalog",
        // so the download screen must parse it before use.
        intent.putExtra("courseInfoCatalog", courseInfoCatalog);
        from.startActivity(intent);
    }

    /**
     * 申请页面
     * @param from
     */
    public static void gotoApplyTeacher(Activity from, boolean isPersonal){
        Intent intent = new Intent(from, ApplyTeacherActivity.class);
        // isPersonal is stored under ApplyTeacherActivity.IS_PERSONAL, and the target must read it
        // as a boolean.
        intent.putExtra(ApplyTeacherActivity.IS_PERSONAL, isPersonal);
        from.startActivity(intent);
    }

    /**
     * Opens ApplyTeacherTypeActivity, which differs from the ApplyTypeActivity opened by
     * gotoApplyTypeText below, so the two helpers lead to different screens.
     */
    public static void gotoApplyType(Activity from){
        from.startActivity(new Intent(from, ApplyTeacherTypeActivity.class));
    }

    /**
     * 银行卡包
     * @param from
     */
    public static void gotoCardPackage(Activity from){
        from.startActivity(new Intent(from, CardPackageActivity.class));
    }

    /**
     *  添加银行卡
     */
    public static void gotoAddCard(Activity from, int requestCode){
        // The added card's outcome comes back to from.onActivityResult tagged with requestCode;
        // Android only delivers a result when requestCode is zero or more, and a negative code
        // launches like startActivity.
        from.startActivityForResult(new Intent(from, AddCardActivity.class), requestCode);
    }

    /**
     *  所有银行卡列表
     */
    public static void gotoAllBankList(Activity from, int requestCode){
        // As with adding a card, the caller must match requestCode in its onActivityResult to tell
        // this result from others.
        from.startActivityForResult(new Intent(from, AllBankListActivity.class), requestCode);
    }

    /**
     * 提现页面
     */
    public static void gotoWithdrawActivity(Activity from, float amount, String data){
        Intent intent = new Intent(from, WithdrawActivity.class);
        // amount goes in as a float and data as a String, under keys taken from WithdrawActivity,
        // so both sides always share the same key names.
        intent.putExtra(WithdrawActivity.PARAM_AMOUNT, amount);
        intent.putExtra(WithdrawActivity.PARAM_DATA, data);
        from.startActivity(intent);
    }

    /**
     * 账号设置
     */
    public static void gotoAccountSetting(Activity from){
        from.startActivity(new Intent(from, AccountSettingActivity.class));
    }

    /**
     * 修改密码
     */
    public static void gotoChangePassword(Activity from){
        from.startActivity(new Intent(from, ChangePasswordActivity.class));
    }

    /**
     * 重置密码
     */
    public static void gotoResetPassword(Activity from){
        from.startActivity(new Intent(from, ResetPasswordActivity.class));
    }

    /**
     * 修改手机号
     */
    public static void gotoChangePhone(Activity from){
        from.startActivity(new Intent(from, ChangePhoneActivity.class));
    }

    /**
     * 首页筛选页
     */
    public static void gotoHomePageFilterActivity(Activity from){
        from.startActivity(new Intent(from, HomePageFilterActivity.class));
    }

    public static void gotoApplyTypeText(Fragment from, int requestCode){
        // A Fragment is not a Context, so the Intent is built from getContext(), which is null
        // when the fragment is not attached; call this only while attached. Because the fragment
        // starts the activity, the result goes to the fragment's onActivityResult rather than only
        // the host's.
        Intent intent = new Intent(from.getContext(), ApplyTypeActivity.class);
        from.startActivityForResult(intent, requestCode);
    }

    /**
     * 跳转到内置网页
     * @param from
     * @param url
     * @param title
     */
    public static void gotoWebViewActivity(Activity from, String url, String title){
        Intent intent = new Intent(from, WebViewActivity.class);
        // The web screen reads the page address from "web_url" and its heading from "title", both
        // as literal keys that must match the target exactly.
        intent.putExtra("web_url", url);
        intent.putExtra("title", title);
        from.startActivity(intent);
    }

    /**
     * 支付页
     * @param from
     * @param id
     * @param amount
     */
    public static void gotoPayActivity(Activity from, int id, float amount){
        Intent intent = new Intent(from, PayActivity.class);
        // The id is an int and the amount a float, so the pay screen must read them with
        // getIntExtra and getFloatExtra.
        intent.putExtra(PayActivity.PARAM_ID, id);
        intent.putExtra(PayActivity.PARAM_AMOUNT, amount);
        from.startActivity(intent);
    }

    /**
     * 文字编辑
     * @param from
     * @param requestCode
     * @param defaultText
     */
    public static void gotoEditTextActivity(Activity from,int requestCode,String defaultText){
        Intent intent = new Intent(from, EditTextActivity.class);
        // defaultText is passed to the editor as its starting text, and the edited text comes back
        // through onActivityResult under requestCode.
        intent.putExtra(EditTextActivity.DEFAULT_TEXT,defaultText);
        from.startActivityForResult(intent,requestCode);
    }

    /**
     * 首页的搜索
     * @param from
     * @param tagId
     */
    public static void gotoHomePageSearch(Activity from,String tagId){
        // tagId is sent as a String under the literal key "tagId" to scope the search.
        from.startActivity(new Intent(from, HomePageSearchActivity.class).putExtra("tagId", tagId));
    }

    /**
     * 关于我们
     * @param from
     */
    public static void gotoAbout(Activity from){
        from.startActivity(new Intent(from, AboutActivity.class));
    }

    /**
     * 申请状态页面
     * @param from
     * @param msg
     * @param tip
     */
    public static void gotoState(Activity from, String msg, String tip){
        Intent intent = new Intent(from, ApplyStateActivity.class);
        // msg and tip are two separate strings shown by the state screen, stored under its
        // PARAM_MSG and PARAM_TIP constants.
        intent.putExtra(ApplyStateActivity.PARAM_MSG, msg);
        intent.putExtra(ApplyStateActivity.PARAM_TIP, tip);
        from.startActivity(intent);
    }

    /**
     * 添加会员列表
     * @param from
     */
    public static void gotoVipList(Activity from){
        // Opens the membership list with no extras, unlike gotoVip, which always passes an id or
        // type and course ids.
        from.startActivity(new Intent(from, VipListActivity.class));
    }

}
