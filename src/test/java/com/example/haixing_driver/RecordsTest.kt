/*
 * Covers the monthly order records screen and the shift detail screen: the header's month and
 * income, opening a shift, paging through a picked month, an empty month, a failed later page, and
 * the detail totals. Paging relies on BaseQuickAdapter, which asks for more rows when the last row
 * binds until loadMoreEnd is called. It also relies on the activity's page counter, which the
 * tests read directly.
 */
package com.example.haixing_driver

import android.app.DatePickerDialog
import android.content.DialogInterface
import android.content.Intent
import android.view.View
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import cn.com.syrabex.common.utils.time.DateUtils
import com.example.haixing_driver.adapter.RideRecordAdapter
import com.example.haixing_driver.ui.OrderRecord.OrderRecordActivity
import com.example.haixing_driver.ui.recorddetail.RecordDetailActivity

import java.util.Calendar

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

class RecordsTest : AppTest() {

    private fun text(records: OrderRecordActivity, id: Int) = records.findViewById<TextView>(id).text.toString()

    private fun list(records: OrderRecordActivity) = records.findViewById<RecyclerView>(R.id.record_recycler)

    /**
     * The month is zero-based as in DatePicker, so 2026 and 10 select November 2026. The day is
     * fixed at 1, and the positive button applies the pick.
     */
    private fun pickMonth(records: OrderRecordActivity, year: Int, month: Int) {
        records.findViewById<View>(R.id.header_action_date).performClick()
        val picker = ShadowDialog.getLatestDialog() as DatePickerDialog
        picker.updateDate(year, month, 1)
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
    }

    @Test
    fun currentMonthListsItsShiftsAndOpensOne() {
        login()
        val records = start(OrderRecordActivity::class.java)
        val now = Calendar.getInstance()
        assertEquals("订单记录", text(records, R.id.record_title))
        // Calendar.MONTH counts from 0, hence the +1 in the expected header.
        assertEquals("${now.get(Calendar.YEAR)}年${now.get(Calendar.MONTH) + 1}月", text(records, R.id.header_date))
        waitFor("income") { text(records, R.id.header_amount) == "总收入¥37.5" }
        waitFor("row") { list(records).findViewHolderForAdapterPosition(0) != null }
        val row = list(records).findViewHolderForAdapterPosition(0)!!.itemView
        assertEquals("3人  ￥37.5", row.findViewById<TextView>(R.id.item_record_info).text)
        row.performClick()
        val detail = next(records)
        assertEquals(RecordDetailActivity::class.java.name, detail.component!!.className)
        // The row passes today's shift id, built the same way as on the home screen.
        assertEquals("L1-" + DateUtils.getCurrentDate().replace("-", ""), detail.getStringExtra("shiftId"))
    }

    @Test
    fun pickedMonthReplacesTheListAndPagesUntilAnEmptyPage() {
        login()
        val records = start(OrderRecordActivity::class.java)
        waitFor("this month") { list(records).adapter!!.itemCount == 1 }
        pickMonth(records, 2026, 10)
        // November 2026 returns a full first page of 10 rows worth 250 in total.
        waitFor("first page") { list(records).adapter!!.itemCount == 10 }
        assertEquals("2026年11月", text(records, R.id.header_date))
        assertEquals("总收入¥250", text(records, R.id.header_amount))
        // Bringing the last row into view binds it, which makes the adapter ask for page 2; two
        // more rows arrive, making 12.
        list(records).scrollToPosition(9)
        waitFor("second page") { list(records).adapter!!.itemCount == 12 }
        list(records).scrollToPosition(11)
        // Page 3 comes back empty, so the adapter is marked ended and loading settles to false
        // while the count stays at 12.
        waitFor("empty third page") { records.page == 3 && !(list(records).adapter as RideRecordAdapter).isLoading }
        assertEquals(12, list(records).adapter!!.itemCount)
        // Scrolling away and back rebinds the last row. After the pause the page is still 3,
        // because an ended adapter asks for nothing until new data is set.
        list(records).scrollToPosition(0)
        list(records).scrollToPosition(11)
        Thread.sleep(300)
        waitFor("nothing more asked") { true }
        assertEquals(3, records.page)

        // January 2020 has no records, so the list hides and the empty view shows.
        pickMonth(records, 2020, 0)
        waitFor("empty month") { records.findViewById<View>(R.id.empty_view_order).visibility == View.VISIBLE }
        assertEquals(View.GONE, list(records).visibility)
        assertEquals("2020年1月", text(records, R.id.header_date))
    }

    @Test
    fun failedLaterPageKeepsTheListAndIsAskedForAgain() {
        login()
        val records = start(OrderRecordActivity::class.java)
        val adapter = list(records).adapter as RideRecordAdapter
        // The current month's single row already set off a second-page request. Waiting for it to
        // settle keeps its answer from landing after the month switch.
        waitFor("this month") { records.page == 2 && !adapter.isLoading }
        pickMonth(records, 2026, 10)
        waitFor("first page") { adapter.itemCount == 10 }
        // With the server down, the second page's request fails: the 10 rows stay, the page stays
        // at 1 so the same page is asked for again, and the failure clears loading.
        server.stop()
        list(records).scrollToPosition(9)
        waitFor("error toast") { ShadowToast.getTextOfLatestToast()?.startsWith("网络连接失败") == true }
        assertEquals(View.VISIBLE, list(records).visibility)
        assertEquals(View.GONE, records.findViewById<View>(R.id.empty_view_order).visibility)
        assertEquals(10, adapter.itemCount)
        assertEquals(1, records.page)
        assertFalse(adapter.isLoading)
    }

    @Test
    fun recordDetailShowsTheShiftsOrders() {
        login()
        val detail = start(RecordDetailActivity::class.java,
            Intent(app, RecordDetailActivity::class.java).putExtra("shiftId", "L1-20261103"))
        fun text(id: Int) = detail.findViewById<TextView>(id).text.toString()
        assertEquals("订单详情", text(R.id.rd_title))
        // The detail loads asynchronously; the income, head count, line with departure time and
        // date all come from shift L1-20261103.
        waitFor("detail") { text(R.id.rd_income) == "￥37.5" }
        assertEquals("3人", text(R.id.rd_num))
        assertEquals("城东—城西专线 07:30", text(R.id.rd_lines))
        assertEquals("2026-11-03 07:30", text(R.id.rd_time))
        assertEquals(1, detail.findViewById<RecyclerView>(R.id.rd_recycler).adapter!!.itemCount)
        assertFalse(detail.isFinishing)

        val none = start(RecordDetailActivity::class.java,
            Intent(app, RecordDetailActivity::class.java).putExtra("shiftId", "L1-20200101"))
        // A shift with no orders shows 0 people and an empty list.
        waitFor("empty detail") { none.findViewById<TextView>(R.id.rd_num).text.toString() == "0人" }
        assertEquals(0, none.findViewById<RecyclerView>(R.id.rd_recycler).adapter!!.itemCount)
    }
}
