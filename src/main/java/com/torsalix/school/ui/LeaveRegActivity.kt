/*
 * A single-screen form records a leave request for one student passed in through the intent, then
 * posts it to the school service. addListener seeds the shared reqInfo object with default times
 * (today 08:00 morning to 17:00 afternoon), then builds every row in code. Each picker callback
 * writes straight into reqInfo and into the matching label. The start and end half-day choices
 * also call convertDays to refresh the day count. Picked images go into pics and are redrawn as
 * thumbnails. addLeaveSubmit adds the typed reason and sends reqInfo with the notice flag, closing
 * the screen only when the response reports success.
 */
package com.torsalix.school.ui

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.view.Gravity
import android.view.View
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import cn.quanelia.base.event.ZWEventBus
import cn.quanelia.base.imageLoader.core.ImageLoader
import cn.quanelia.base.imageLoader.utils.ImagePathUtils
import cn.quanelia.base.ui.inject.Injector
import cn.quanelia.base.util.rest.ZWResult

import com.bigkoo.pickerview.builder.OptionsPickerBuilder
import com.bigkoo.pickerview.builder.TimePickerBuilder
import com.bigkoo.pickerview.listener.OnOptionsSelectListener
import com.bigkoo.pickerview.listener.OnTimeSelectListener
import com.bigkoo.pickerview.view.OptionsPickerView
import com.bigkoo.pickerview.view.TimePickerView
import com.torsalix.publicschool.R
import com.torsalix.school.compoundDrawable
import com.torsalix.school.generateId
import com.torsalix.school.request.SchoolApi
import com.torsalix.school.request.DialogLoadingHandler
import com.torsalix.school.entity.BaseObjResult
import com.torsalix.school.entity.LeaveInfo
import com.torsalix.school.entity.SortModel
import com.torsalix.school.ui.fragment.TitleLightFragment
import com.torsalix.school.util.CommonUtil

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date

import org.jetbrains.anko.alignParentLeft
import org.jetbrains.anko.alignParentRight
import org.jetbrains.anko.backgroundColor
import org.jetbrains.anko.below
import org.jetbrains.anko.centerVertically
import org.jetbrains.anko.checkBox
import org.jetbrains.anko.dip
import org.jetbrains.anko.editText
import org.jetbrains.anko.find
import org.jetbrains.anko.imageResource
import org.jetbrains.anko.imageView
import org.jetbrains.anko.linearLayout
import org.jetbrains.anko.matchParent
import org.jetbrains.anko.onClick
import org.jetbrains.anko.padding
import org.jetbrains.anko.relativeLayout
import org.jetbrains.anko.rightOf
import org.jetbrains.anko.rightPadding
import org.jetbrains.anko.scrollView
import org.jetbrains.anko.textColor
import org.jetbrains.anko.textView
import org.jetbrains.anko.toast
import org.jetbrains.anko.verticalLayout
import org.jetbrains.anko.view
import org.jetbrains.anko.wrapContent

/**
 * Leave registration for one student. It collects type, start and end with half day, reason,
 * pictures and the parent notice flag into reqInfo and submits them through SchoolApi.
 */
class LeaveRegActivity : BaseActivity(){
    /**
     * Request code for the image picker; onActivityResult matches it to take the returned paths.
     */
    val REQ_IMAGE = 1
    /**
     * Request code whose result sets the leave label, reqInfo.reason from the "guid" extra and
     * reqInfo.illname from the "name" extra.
     */
    val REQ_REASON = 2
    /**
     * Read on first access from the "info" extra; the cast to non-null SortModel throws if the
     * extra is absent, so callers must always supply it.
     */
    val studentInfo: SortModel by lazy { intent.getSerializableExtra("info") as SortModel }
    /**
     * Both times stay null until addListener fills them; the row texts and convertDays read them
     * afterwards, so they must be set before the rows are built.
     */
    var startTime: Date? =null
    var endTime: Date? = null
    //开始时间勾选0 上午 1 下午，
    var sRange = 0
    lateinit var leaveTypeView:TextView
    lateinit var remarkView :TextView
    var pvOptions:OptionsPickerView<String>?=null
    var pvStime: TimePickerView?=null
    var pvEtime: TimePickerView?=null
    lateinit var daysView:TextView
    /**
     * One minute-precision pattern serves both the visible labels and the starttime/endtime
     * strings sent in reqInfo, so the user sees exactly what is submitted.
     */
    val format = SimpleDateFormat("yyyy-MM-dd HH:mm")
    /**
     * Starts as the current moment; addListener moves it to 08:00:00 today and the end calendar to
     * 17:00:00 today, and after that both only supply the initial defaults.
     */
    val startTimeCalendar = Calendar.getInstance()
    val endTimeCalendar  = Calendar.getInstance()
    lateinit var okView:TextView
    //结束时间勾选0 上午 1 下午，
    var eRange = 1
    lateinit var imageLayout:LinearLayout
    lateinit var notifyChx:CheckBox
    /**
     * The index chosen in the type picker selects the entry copied into reqInfo.illname and the
     * label: personal leave or sick leave.
     */
    private val options1Items = mutableListOf("事假","病假")
    /**
     * Morning and afternoon; an index here is exactly the value stored in sRange or eRange and
     * picks the starttag/endtag text.
     */
    private val options2Items = mutableListOf("上午","下午")
    /**
     * Holds the current image selection; every new selection clears it and refills it rather than
     * appending.
     */
    val pics:ArrayList<String> =ArrayList()
    /**
     * Shared request object that every picker callback and addLeaveSubmit write into; it is the
     * only thing sent to addLeave apart from the notice flag.
     */
    var reqInfo=LeaveInfo()
    /**
     * Despite its name this sets the layout, fills reqInfo defaults, and builds all form rows
     * inside alr_mainLayout with Anko. The defaults must come first because the start and end rows
     * read startTime, endTime, sRange and eRange when their text is first drawn.
     */
    override fun addListener() {
        setStatus(Color.WHITE,true)
        setContentView(R.layout.activity_leave_reg)
        val mainLayout=find<LinearLayout>(R.id.alr_mainLayout)
        val titleFragment= supportFragmentManager.findFragmentById(R.id.alr_titleFragment) as TitleLightFragment
        titleFragment.setTitle(studentInfo.name)
        startTimeCalendar.set(Calendar.HOUR_OF_DAY,8)
        startTimeCalendar.set(Calendar.MINUTE,0)
        startTimeCalendar.set(Calendar.SECOND,0)
        endTimeCalendar.set(Calendar.HOUR_OF_DAY,17)
        endTimeCalendar.set(Calendar.MINUTE,0)
        endTimeCalendar.set(Calendar.SECOND,0)
        startTime=startTimeCalendar.time
        endTime = endTimeCalendar.time
        // reqInfo gets the same yyyy-MM-dd HH:mm strings the rows show, so submitting untouched
        // sends today 08:00 morning to 17:00 afternoon.
        reqInfo.starttime=format.format(startTime)
        reqInfo.endtime=format.format(endTime)
        reqInfo.starttag=options2Items[0]
        reqInfo.endtag=options2Items[1]
        reqInfo.stuguid=studentInfo.guid
        reqInfo.stuname=studentInfo.name
        reqInfo.type=""
        // illname defaults to the first type option before the type picker is ever opened.
        reqInfo.illname=options1Items[0]
        val labelColor = Color.parseColor("#333333")
        mainLayout.scrollView {
            overScrollMode = View.OVER_SCROLL_ALWAYS
            verticalLayout {
                isFocusable = true
                isFocusableInTouchMode = true
                val rowPadding = dip(12)
                // Red asterisk shown at the left of each required row.
                var mustText = "*"
                relativeLayout {
                    backgroundColor = Color.WHITE
                    padding = rowPadding
                    // 选择请假类型
                    onClick {
                        // A fresh picker is built on every tap and stored in the shared pvOptions
                        // field; the selected first-column index sets both reqInfo.illname and the
                        // visible type.
                        pvOptions = OptionsPickerBuilder(this@LeaveRegActivity, OnOptionsSelectListener { options1, _, _, _ ->
                            reqInfo.illname = options1Items[options1]
                            leaveTypeView.text = options1Items[options1]
                        }).build<String>()
                        pvOptions!!.setPicker(options1Items)
                        pvOptions!!.show()
                    }
                    val mustMark=textView {
                        // Each view gets an id so RelativeLayout rules such as rightOf and below
                        // can refer to it.
                        generateId()
                        textSize = 16f
                        textColor=Color.RED
                        text=mustText
                    }.lparams {
                        alignParentLeft()
                        centerVertically()
                    }
                    textView {
                        generateId()
                        textSize = 16f
                        textColor=labelColor
                        text="请假类型"
                    }.lparams(wrapContent, wrapContent) {
                        rightOf(mustMark)
                        centerVertically()
                        rightMargin=dip(5)
                    }
                    leaveTypeView=textView {
                        generateId()
                        maxEms = 9
                        textSize = 16f
                        textColor=Color.BLACK
                        text= "请假类型"
                        compoundDrawable(R.mipmap.icon_arrow_right)
                    }.lparams(wrapContent, wrapContent) {
                        alignParentRight()
                        centerVertically()
                        leftMargin=dip(5)
                    }
                }.lparams {
                    width=matchParent
                    topMargin=dip(10)
                }
                relativeLayout {
                    backgroundColor = Color.WHITE
                    padding = rowPadding
                    // Given no layout rules, the marker sits at the row's top-left, and the label
                    // is placed to its right.
                    val mustMark=textView {
                        generateId()
                        textSize = 16f
                        textColor=Color.RED
                        text=mustText
                    }
                    textView {
                        generateId()
                        textSize = 16f
                        textColor = labelColor
                        text= "开始时间"
                    }.lparams(wrapContent, wrapContent) {
                        rightOf(mustMark)
                        centerVertically()
                        leftMargin=dip(1)
                    }

                    // The initial label joins the formatted start time with the half-day word
                    // chosen by sRange, which is 0 here, so it reads as morning.
                    var stimeText = "${format.format(startTime)} ${if(sRange==0)"上午" else "下午"}"
                    val tv = textView {
                        generateId()
                        textSize = 16f
                        textColor=Color.BLACK
                        compoundDrawable(R.mipmap.icon_arrow_right)
                        text = stimeText
                    }.lparams(wrapContent, wrapContent) {
                        alignParentRight()
                        centerVertically()
                    }
                    // 先选日期时间，再选上午/下午
                    onClick {
                        // Two-step choice: picking a date and time stores startTime at once, then
                        // a half-day picker opens preselected at the current sRange. reqInfo, the
                        // label and the day count change only after the half-day is chosen.
                        pvStime = TimePickerBuilder(this@LeaveRegActivity, OnTimeSelectListener { date, _ ->
                            startTime = date
                            pvOptions = OptionsPickerBuilder(this@LeaveRegActivity, OnOptionsSelectListener { options1, _, _, _ ->
                                sRange = options1
                                reqInfo.starttime = format.format(startTime)
                                reqInfo.starttag = options2Items[sRange]
                                tv.text = format.format(startTime) + " " + options2Items[sRange]
                                convertDays()
                            }).build<String>()
                            pvOptions!!.setPicker(options2Items)
                            pvOptions!!.setSelectOptions(sRange)
                            pvOptions!!.show()
                        }).setType(booleanArrayOf(true, true, true, true, true, false)).build()
                        pvStime!!.show()
                    }
                }.lparams {
                    width=matchParent
                    topMargin=dip(1)
                }
                // One-pixel light grey divider between the start and end rows.
                view {
                    backgroundColor=Color.parseColor("#f5f5f5")
                }.lparams(width=matchParent,height= 1)
                relativeLayout {
                    backgroundColor = Color.WHITE
                    padding = rowPadding
                    val mustMark=textView {
                        generateId()
                        textSize = 16f
                        textColor=Color.RED
                        text=mustText
                    }
                    textView {
                        generateId()
                        textSize = 16f
                        textColor=labelColor
                        text= "结束时间"
                    }.lparams(wrapContent, wrapContent) {
                        rightOf(mustMark)
                        centerVertically()
                        leftMargin=dip(1)
                    }
                    // Built like the start label but from endTime and eRange, so it starts as the
                    // 17:00 time with afternoon.
                    var etimeText = "${format.format(endTime)}"+" "+if(eRange==0)"上午" else "下午"
                    val tv= textView{
                        generateId()
                        textSize = 16f
                        textColor=Color.BLACK
                        compoundDrawable(R.mipmap.icon_arrow_right)
                        text=etimeText
                    }.lparams(wrapContent, wrapContent) {
                        alignParentRight()
                        centerVertically()
                    }
                    // 先选日期时间，再选上午/下午
                    onClick {
                        // Mirrors the start picker for endTime and eRange; both flows call
                        // convertDays so the count always uses the latest pair.
                        pvEtime = TimePickerBuilder(this@LeaveRegActivity, OnTimeSelectListener { date, _ ->
                            endTime = date
                            pvOptions = OptionsPickerBuilder(this@LeaveRegActivity, OnOptionsSelectListener { options1, _, _, _ ->
                                eRange = options1
                                reqInfo.endtime = format.format(endTime)
                                reqInfo.endtag = options2Items[eRange]
                                tv.text = format.format(endTime) + " " + options2Items[eRange]
                                convertDays()
                            }).build<String>()
                            pvOptions!!.setPicker(options2Items)
                            pvOptions!!.setSelectOptions(eRange)
                            pvOptions!!.show()
                        }).setType(booleanArrayOf(true, true, true, true, true, false)).build()
                        pvEtime!!.show()
                    }
                }
                relativeLayout {
                    backgroundColor = Color.WHITE
                    padding = rowPadding
                    val mustMark=textView {
                        generateId()
                        textSize = 16f
                        textColor=Color.RED
                        text=mustText
                    }
                    textView {
                        generateId()
                        textSize = 16f
                        textColor = labelColor
                        text= "请假天数"
                    }.lparams(wrapContent, wrapContent) {
                        rightOf(mustMark)
                        centerVertically()
                    }
                    // The initial "1 天" (1 day) is fixed text; only convertDays rewrites it, after
                    // a half-day choice on either side.
                    daysView=textView {
                        generateId()
                        textSize = 16f
                        textColor=Color.BLACK
                        text = "1 天 "
                    }.lparams(wrapContent, wrapContent) {
                        alignParentRight()
                        centerVertically()
                    }
                }.lparams {
                    width=matchParent
                    topMargin=dip(1)
                }
                relativeLayout {
                    backgroundColor = Color.WHITE
                    padding = rowPadding
                    val mustMark=textView {
                        generateId()
                        textSize = 16f
                        textColor=Color.RED
                        text=mustText
                    }
                    val titleView=textView {
                        generateId()
                        textSize = 16f
                        textColor = labelColor
                        text= "请假事由"
                    }.lparams(wrapContent, wrapContent) {
                        rightOf(mustMark)
                        centerVertically()
                    }
                    // The reason is not tracked while typing; addLeaveSubmit copies it into
                    // reqInfo.remark only at submit time.
                    remarkView=editText {
                        generateId()
                        textColor=Color.BLACK
                        hint="请输入请假事由"
                        gravity= Gravity.TOP
                        textSize = 16f
                        backgroundColor=Color.TRANSPARENT
                        maxLines=5
                    }.lparams(matchParent, wrapContent){
                        below(titleView)
                        topMargin=dip(5)
                    }
                }.lparams(matchParent, wrapContent) {
                    topMargin=dip(1)
                }

                relativeLayout {
                    backgroundColor = Color.WHITE
                    padding = rowPadding
                    val picLabel=textView {
                        generateId()
                        textSize = 16f
                        textColor = labelColor
                        rightPadding=dip(5)
                        text= "图片"
                    }

                    // Horizontal strip: imageLayout holds the thumbnails and comes before the add
                    // button, so thumbnails always appear to the button's left.
                    linearLayout {
                        imageLayout=linearLayout {}
                        imageView {
                            generateId()
                            scaleType = ImageView.ScaleType.FIT_START
                            adjustViewBounds = true
                            imageResource = R.mipmap.icon_picadd_btn
                            // 点击添加图片
                            onClick {
                                // A null or empty selection returns early and keeps the previous
                                // pictures; otherwise pics is replaced and the thumbnails are
                                // rebuilt.
                                object :SimpleImageSelect(){
                                    override fun onImageSelected(paths: List<String>?) {
                                        if (paths==null||paths.isEmpty())return
                                        pics.clear()
                                        pics.addAll(paths)
                                        createImages()
                                    }

                                }.justickAmount(this@LeaveRegActivity,5,0,REQ_IMAGE)
                            }
                        }.lparams(dip(50), dip(50)) {
                            leftMargin=dip(5)
                            rightMargin=dip(5)
                        }
                    }.lparams {
                        rightOf(picLabel)
                        alignParentRight()
                        centerVertically()
                    }

                }.lparams(matchParent, wrapContent) {
                    topMargin=dip(1)
                }

                relativeLayout {
                    backgroundColor=Color.WHITE
                    // Checked by default; its state is read only in addLeaveSubmit and passed to
                    // addLeave as its own argument, not stored in reqInfo.
                    notifyChx=checkBox{
                        textColor=Color.BLACK
                        isChecked=true
                        backgroundColor=Color.WHITE
                        gravity=Gravity.CENTER_VERTICAL
                        text="向家长手机发送学生提前离校消息"

                    }.lparams(matchParent, wrapContent){
                        alignParentLeft()
                        topMargin=dip(10)
                    }
                }

                relativeLayout {
                    backgroundColor=Color.WHITE
                    setPadding(dip(10),dip(20),dip(10),dip(20))
                    okView=textView {
                        padding=dip(10)
                        textSize = 18f
                        gravity= Gravity.CENTER
                        textColor=Color.WHITE
                        background=CommonUtil.createGradientDrawable(Color.parseColor("#5094f3"), dip(5))
                        paint.isFakeBoldText=true

                        // The submit tap goes to LeaveSubmitClick, given the button, this activity
                        // and the label colour.
                        onClick(LeaveSubmitClick(this, this@LeaveRegActivity, labelColor))
                        text="提 交"
                    }.lparams(matchParent, wrapContent)
                }
            }
        }
    }

    /**
     * Sends the request through the injected SchoolApi with a loading dialog titled "submitting".
     * Both the result and error callbacks make okView clickable again. The screen closes only on
     * an explicit success flag.
     */
    fun addLeaveSubmit() {
        reqInfo.remark=remarkView.text.toString()
        val request=Injector.instance().getDefaultInstance(SchoolApi::class.java) as SchoolApi
        request.addLeave(this,reqInfo,notifyChx.isChecked,object :DialogLoadingHandler<BaseObjResult<String>>("正在提交"){
            override fun postResult(result: ZWResult<BaseObjResult<String>>?) {
                okView.isEnabled=true
                // The server's message is shown whatever the outcome, so failures are reported
                // through this same toast.
                CommonUtil.showToast(this@LeaveRegActivity, result?.bodyObj?.msg.toString())
                // A null result or body counts as failure, because only an exact true passes the
                // check.
                if (result?.bodyObj?.isSuccess==true){
                    val bus=Injector.instance().getDefaultInstance(ZWEventBus::class.java) as ZWEventBus
                    // Posts the close event on the shared bus before finishing, so any subscribers
                    // to that string hear of the success.
                    bus.post("EVENT_CLOSE_LEAVE_ACTIVITY")
                    finish()
                }

            }

            // On error the button is made clickable again, but no message is shown here.
            override fun postError(result: ZWResult<BaseObjResult<String>>?, e: Exception?) {
                okView.isEnabled=true
            }
        })
    }

    override fun initialize() {

    }

    /**
     * 请假天数转换
     */
    fun convertDays():Double{
        val calendarShort=Calendar.getInstance()
        val calendarLong=Calendar.getInstance()
        var res:Double
        calendarShort.time=startTime
        calendarLong.time=endTime
        // Both calendars drop their time of day so daysBetween compares dates only; the half-day
        // tags supply the finer part.
        calendarShort.set(Calendar.HOUR_OF_DAY,0)
        calendarShort.set(Calendar.MINUTE,0)
        calendarShort.set(Calendar.SECOND,0)
        calendarLong.set(Calendar.HOUR_OF_DAY,0)
        calendarLong.set(Calendar.MINUTE,0)
        calendarLong.set(Calendar.SECOND,0)

        res=CommonUtil.daysBetween(calendarShort.time,calendarLong.time).toDouble()
        when{
            sRange==eRange->{
                res += 0.5
            }
            sRange==0&&eRange==1->{
                res += 1
            }
        }
        if (res <= 0) {
            toast("开始日期要早于结束日期")
        }

        daysView.text="${res} 天 "
        return res
    }

    /**
     * The image branch replaces pics with the "select_result" list and redraws the thumbnails. The
     * reason branch copies name and guid into the label and reqInfo.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (requestCode==REQ_IMAGE&&resultCode== Activity.RESULT_OK){
            pics.clear()
            val result= data?.getStringArrayListExtra("select_result")
            if (result==null)return
            pics.addAll(result)
            createImages()
        }else if (requestCode==REQ_REASON&&resultCode==Activity.RESULT_OK){
            leaveTypeView.text=data?.getStringExtra("name")
            reqInfo.reason=data?.getStringExtra("guid")
            reqInfo.illname=data?.getStringExtra("name")
        }
    }
    /**
     * Removes every thumbnail and re-adds one per entry in pics, so the strip always mirrors the
     * list.
     */
    fun createImages(){
        imageLayout.removeAllViews()
        for (pic in pics) {
            addImages(pic)
        }
    }
    /**
     * Each thumbnail is a 50dp square with 5dp side margins, matching the add button's size. The
     * loader receives the path converted by ImagePathUtils.getImagePath with type 1.
     */
    fun addImages(path:String){
        imageLayout.imageView{
            val lparams=LinearLayout.LayoutParams(dip(50),dip(50))
            lparams.leftMargin=dip(5)
            lparams.rightMargin=dip(5)
            layoutParams=lparams
            ImageLoader.getInstance().displayImage(ImagePathUtils.getImagePath(1,path),this)
        }
    }
}
