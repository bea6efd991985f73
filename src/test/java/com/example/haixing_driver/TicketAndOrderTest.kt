/*
 * Covers the ticket-check screen, its passenger-stops variant and the manual order form, all run
 * against the AppTest server. DriveInfoActivity takes its role from the type extra: 1 lists the
 * shift's orders and boards passengers, and 3 shows stops. AddOrderActivity checks its fields,
 * prices by head count and sends the order, which the ticket check then lists. The server's orders
 * array is read to see what was sent and emptied to force the empty view.
 */
package com.example.haixing_driver

import android.content.Intent
import android.view.View
import android.widget.Button
import android.widget.ListView
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import com.amap.api.maps2d.MapView
import com.example.haixing_driver.ui.addorder.AddOrderActivity
import com.example.haixing_driver.ui.drive.DriveInfoActivity

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.shadows.ShadowToast

class TicketAndOrderTest : AppTest() {

    /**
     * Starts DriveInfoActivity with the given type; 1 is the ticket check.
     */
    private fun ticketCheck(type: Int = 1) =
        start(DriveInfoActivity::class.java, Intent(app, DriveInfoActivity::class.java).putExtra("type", type))

    private fun rows(drive: DriveInfoActivity) = drive.findViewById<RecyclerView>(R.id.drive_recycer)

    private fun row(drive: DriveInfoActivity, position: Int) = rows(drive).findViewHolderForAdapterPosition(position)!!.itemView

    /**
     * Reads the state the server holds for an order, to confirm that a boarding was sent.
     */
    private fun orderState(position: Int) = server.state.getAsJsonArray("orders")[position].asJsonObject["state"].asString

    @Test
    fun ticketCheckListsTheShiftsOrdersAndBoardsOne() {
        login()
        val drive = ticketCheck()
        assertEquals("验票", drive.findViewById<TextView>(R.id.drive_title).text)
        // Both rows must be laid out, not just counted, before their views are read.
        waitFor("orders") { rows(drive).adapter!!.itemCount == 2 && rows(drive).findViewHolderForAdapterPosition(1) != null }
        waitFor("line on the map") { drive.findViewById<MapView>(R.id.drive_map).map.mapScreenMarkers.size == 4 }
        val first = row(drive, 0)
        assertEquals("王先生", first.findViewById<TextView>(R.id.item_drive_name).text)
        assertEquals("城东客运站 → 城西客运站", first.findViewById<TextView>(R.id.item_drive_route).text)
        val button = first.findViewById<Button>(R.id.item_drive_btn)
        assertEquals("上车", button.text)
        // Boarding sends the order's new state. On success the button reads as boarded and is
        // disabled, the phone turns green, and the server holds 2.
        button.performClick()
        waitFor("boarded") { button.text == "已上车" }
        assertFalse(button.isEnabled)
        assertEquals(ContextCompat.getColor(app, R.color.green_text_phone),
            first.findViewById<TextView>(R.id.item_drive_phone).currentTextColor)
        assertEquals("2", orderState(0))

        val again = ticketCheck()
        waitFor("orders again") { rows(again).findViewHolderForAdapterPosition(1) != null }
        // A fresh screen shows the first order as boarded, so that state comes from the server.
        assertEquals("已上车", row(again, 0).findViewById<Button>(R.id.item_drive_btn).text)
        // With the server down, boarding the second order fails with a toast and its button keeps
        // its label.
        server.stop()
        row(again, 1).findViewById<Button>(R.id.item_drive_btn).performClick()
        waitForToast("验票失败")
        assertEquals("上车", row(again, 1).findViewById<Button>(R.id.item_drive_btn).text)
    }

    @Test
    fun ticketCheckShowsTheEmptyViewWithoutStationsOrOrders() {
        login("13900139000", "654321", "豫A67890")
        val noLine = ticketCheck()
        waitForToast("该车辆无班次信息")
        assertEquals(View.VISIBLE, noLine.findViewById<View>(R.id.empty_view_drver).visibility)

        login()
        // Emptying the server's orders leaves the shift with stations but nothing to list.
        server.state.getAsJsonArray("orders").removeAll { true }
        val noOrders = ticketCheck()
        waitFor("empty view") { noOrders.findViewById<View>(R.id.empty_view_drver).visibility == View.VISIBLE }
        assertEquals(View.GONE, rows(noOrders).visibility)
    }

    @Test
    fun passengerStopsScreenSetsUpItsMap() {
        login()
        val stops = ticketCheck(3)
        assertEquals("乘客站点信息", stops.findViewById<TextView>(R.id.drive_title).text)
        val map = stops.findViewById<MapView>(R.id.drive_map).map
        assertFalse(map.uiSettings.isZoomControlsEnabled)
        // Right after start, the stops screen has no rows and its map hides the zoom controls.
        assertEquals(0, rows(stops).adapter!!.itemCount)
    }

    private fun field(order: AddOrderActivity, id: Int) = order.findViewById<TextView>(id)

    private fun view(order: AddOrderActivity, id: Int) = order.findViewById<View>(id)

    /**
     * The newest popup's content is a ListView of station names, returned in list order.
     */
    private fun choices(): List<String> {
        val list = latestPopup()!!.contentView as ListView
        return (0 until list.adapter.count).map { list.adapter.getItem(it) as String }
    }

    @Test
    fun manualOrderIsCheckedSentAndShowsInTheTicketCheck() {
        login()
        val order = start(AddOrderActivity::class.java)
        // The fare per person is loaded before anything is filled in.
        waitFor("fare") { field(order, R.id.addOrder_price).text.toString() == "￥12.5" }

        field(order, R.id.addOrder_submit).performClick()
        assertEquals("请填写完整信息", ShadowToast.getTextOfLatestToast())
        field(order, R.id.addOrder_start).performClick()
        assertEquals(listOf("城东客运站", "人民广场", "火车站", "城西客运站"), choices())
        pick("人民广场")
        field(order, R.id.addOrder_end).performClick()
        // Once a start is picked, the end choices run from it to the last station with the start
        // included. So the same station can be picked, and it is rejected only on submit.
        assertEquals(listOf("人民广场", "火车站", "城西客运站"), choices())
        pick("人民广场")
        field(order, R.id.addOrder_submit).performClick()
        assertEquals("起始地和目的地不能一样", ShadowToast.getTextOfLatestToast())
        field(order, R.id.addOrder_end).performClick()
        pick("火车站")
        field(order, R.id.addOrder_start).performClick()
        // Picking an end first narrows the start choices to the stations up to it.
        assertEquals(listOf("城东客运站", "人民广场", "火车站"), choices())
        pick("人民广场")

        // Two adds make 3 people at 12.5 each, which is 37.5. Three reduces stop at 1, and then
        // one add leaves 2.
        repeat(2) { view(order, R.id.addOrder_add).performClick() }
        assertEquals("3", field(order, R.id.addOrder_num).text.toString())
        assertEquals("￥37.5", field(order, R.id.addOrder_sum).text.toString())
        repeat(3) { view(order, R.id.addOrder_reduce).performClick() }
        assertEquals("1", field(order, R.id.addOrder_num).text.toString())
        view(order, R.id.addOrder_add).performClick()

        field(order, R.id.addOrder_phone).text = "1234"
        field(order, R.id.addOrder_submit).performClick()
        assertEquals("请输入正确的手机号码！", ShadowToast.getTextOfLatestToast())
        field(order, R.id.addOrder_phone).text = "13600000000"
        field(order, R.id.addOrder_name).text = "钱先生"
        field(order, R.id.addOrder_submit).performClick()
        waitForToast("录单成功")
        // A sent order clears the name, phone and stations and resets the count to 1 at the single
        // fare.
        for (id in listOf(R.id.addOrder_name, R.id.addOrder_phone, R.id.addOrder_start, R.id.addOrder_end)) {
            assertEquals("", field(order, id).text.toString())
        }
        assertEquals("1", field(order, R.id.addOrder_num).text.toString())
        assertEquals("￥12.5", field(order, R.id.addOrder_sum).text.toString())

        val drive = ticketCheck()
        waitFor("three orders") { rows(drive).adapter!!.itemCount == 3 }
        // The sent order is last in the server's list: 2 people at 12.5 give 25.0.
        val added = server.state.getAsJsonArray("orders").last().asJsonObject
        assertEquals("钱先生", added["publisher"].asString)
        assertEquals(2, added["peopleNum"].asInt)
        assertEquals(25.0, added["totalPay"].asDouble, 0.0)
    }

    @Test
    fun manualOrderWithoutAShiftIsRefused() {
        login("13900139000", "654321", "豫A67890")
        val order = start(AddOrderActivity::class.java)
        // A bus without a shift refuses manual orders: the counter buttons are disabled and no
        // fare is shown.
        waitForToast("该车辆无班次信息,不能录单！")
        assertFalse(view(order, R.id.addOrder_add).isEnabled)
        assertFalse(view(order, R.id.addOrder_reduce).isEnabled)
        assertTrue(field(order, R.id.addOrder_price).text.isEmpty())
    }
}
