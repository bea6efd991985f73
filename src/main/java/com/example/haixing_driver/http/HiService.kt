/*
 * Declares the bus backend's Retrofit endpoints as relative paths, each returning the raw response
 * body as a String inside a Call that the caller must execute or enqueue. Most methods send their
 * arguments as URL query parameters, even on POST. The FormUrlEncoded methods send fields in the
 * request body instead, and the Multipart methods send a string part map plus one file part. The
 * server sees the names in the annotations, not the Kotlin parameter names, so uid travels as
 * passengerId and the like.
 */
package com.example.haixing_driver.http

import okhttp3.RequestBody
import retrofit2.Call
import retrofit2.http.Field
import retrofit2.http.FieldMap
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.Headers
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.Part
import retrofit2.http.PartMap
import retrofit2.http.Query
import retrofit2.http.QueryMap

interface HiService {
    //Retrofit核心之一，定义网络请求接口
    //驾驶员登入
    @POST("app/dValidPassByPhone.ap")
    fun login(
        @Query("ownerPhone") username: String, @Query("ownerPassword") password: String,
        @Query("busPlate") busPlate: String
    ): Call<String>

    //司机忘记密码重置
    @POST("app/resetPassword.ap")
    fun resetPass(@QueryMap params: Map<String, String>): Call<String>

    /**
     * Takes no arguments and is the only GET here; it sends no query at all.
     */
    @GET("app/checkDict.ap")
    fun checkCartState():Call<String>

    /**
     * Every argument goes out as a form field in the body, so none of them show up in the URL.
     */
    @FormUrlEncoded
    @POST("app/_addQuestion.ap")
    fun addFeed(
        @Field("passengerId") uid: String, @Field("quesTitle") title: String,
        @Field("quesContent") content: String, @Field("orgId") orgId: String
    ): Call<String>

    // the part name also carries the file name of the upload
    @Multipart
    @POST("app/_addLostFound.ap")
    fun addLost(
        @PartMap params: Map<String, String>,
        @Part("file\"; filename=\"head.jpg") body: RequestBody
    ): Call<String>

    /**
     * Overloads the form-body addOrder below; Kotlin picks between them by the argument list, and
     * they post to different paths.
     */
    @POST("app/insertPeopel.ap")
    fun addOrder(
        @Query("contact") contact: String, @Query("publishTime") publishTime: String,
        @Query("origin") origin: String, @Query("destination") destination: String,
        @Query("peopleNum") peopleNum: String, @Query("totalPay") totalpay: Double,
        @Query("orderBus") orderBus: String, @Query("lineId") lineId: String,
        @Query("shiftId") shiftId: String, @Query("contactPhone") contactPhone: String
    ): Call<String>

    /**
     * The map's keys become the form field names as they stand, so the caller must use the
     * server's names.
     */
    @FormUrlEncoded
    @POST("app/_addOrder.ap")
    fun addOrder(@FieldMap params: Map<String, String>): Call<String>

    @FormUrlEncoded
    @POST("app/_saveProblem.ap")
    fun addProblem(@FieldMap params: Map<String, String>): Call<String>

    @POST("app/_insertPassengerSite.ap")
    fun addSite(@QueryMap params: Map<String, String>): Call<String>

    /**
     * The isApp header is added to this request only; no other method sets it.
     */
    @Headers("isApp:1")
    @POST("app/updatePassengerCardAccount.ap")
    fun bindCard(
        @Query("phoneNum") phone: String, @Query("password") pass: String,
        @Query("passengerId") passengerId: String
    ): Call<String>

    @POST("app/_closeLostFoundById.ap")
    fun completeFind(@Query("passengerId") uid: String, @Query("infoId") infoId: String): Call<String>

    @POST("app/_removePassengerLine.ap")
    fun delSite(@Query("plId") pId: String, @Query("passengerId") passengerId: String): Call<String>

    /**
     * The state integer is sent as given; no meaning is attached to its values here.
     */
    @POST("app/_updateState.ap")
    fun deleteOrder(
        @Query("passengerId") uid: String, @Query("orderId") orderId: String,
        @Query("state") state: Int
    ): Call<String>

    @POST("app/_getDataByQuesId.ap")
    fun feedDetail(@Query("passengerId") uid: String, @Query("quesId") quesId: String): Call<String>

    @POST("app/_getQuesList.ap")
    fun feedList(@Query("passengerId") uid: String, @Query("page") page: Int): Call<String>

    @POST("app/getBusModel.ap")
    fun getBusModel(@Query("typeId") type: String): Call<String>

    @POST("app/cityMessageTmp.ap")
    fun getCity(@Query("passengerId") passengerId: String): Call<String>

    @POST("app/_getOrderByPass.ap")
    fun getOrder(
        @Query("passengerId") uid: String, @Query("state") state: Int,
        @Query("page") page: Int
    ): Call<String>

    /**
     * Because shiftId defaults to an empty string rather than null, Retrofit still sends it as an
     * empty "shiftId=" parameter.
     */
    @POST("app/getOrderList.ap")
    fun getOrderList(@Query("busId") busId: String, @Query("shiftId") shiftId: String = ""): Call<String>

    @POST("app/getVersionInfo.ap")
    fun getVersionInfo(
        @Query("versionCode") versionCode: Int, @Query("orgId") orgId: String,
        @Query("appType") appType: String
    ): Call<String>

    @POST("app/findUrl.ap")
    fun imageUrl(): Call<String>

    @POST("app/getBusNextSiteForApp.ap")
    fun lineBus(@Query("line_id") lineId: String, @Query("upordown") type: String): Call<String>

    @POST("app/getLineAndSiteApp.ap")
    fun lineDetail(@QueryMap params: Map<String, String>): Call<String>

    @POST("app/LinePlanning.ap")
    fun linePlan(@QueryMap params: Map<String, String>): Call<String>

    @POST("app/getListLostFound.ap")
    fun lostFound(@QueryMap params: Map<String, String>): Call<String>

    @POST("app/_getMyProblemList.ap")
    fun myProblem(
        @Query("passengerId") uid: String, @Query("page") page: Int,
        @Query("orgId") orgId: String
    ): Call<String>

    @POST("app/getNearSiteAndLineForApp.ap")
    fun nearbySite(@Query("lon") lon: String, @Query("lat") lat: String): Call<String>

    @POST("app/_getOrderById.ap")
    fun orderDetail(@Query("passengerId") uid: String, @Query("orderId") orderId: String): Call<String>

    /**
     * Since row has a default but sits before busId, a caller may skip row only by naming busId; a
     * caller passing arguments by position has to supply row.
     */
    @POST("app/getBusOrderTotel.ap")
    fun orderRecord(
        @Query("lineId") lineId: String, @Query("beginTime") beginTime: String,
        @Query("page") page: Int, @Query("row") row: Int = 10, @Query("busId") busId: String
    ): Call<String>

    @POST("app/getOrderListByShiftId.ap")
    fun orderRecordDetail(
        @Query("shiftId") shiftId: String, @Query("lineId") lineId: String,
        @Query("busId") busId: String
    ): Call<String>

    @POST("app/getProblemDetail.ap")
    fun problemDetail(@Query("askId") askId: String, @Query("page") page: Int): Call<String>

    @POST("app/getProblemList.ap")
    fun problemList(@Query("page") page: Int, @Query("orgId") orgId: String): Call<String>

    @POST("app/getLineSite.ap")
    fun queryline(
        @Query("busId") busId: String, @Query("lineId") lineId: String,
        @Query("time") time: String
    ): Call<String>

    /**
     * Area filters left at their defaults go out as empty parameters, not omitted ones.
     */
    @POST("app/getInputForApp.ap")
    fun search(
        @Query("site_name") keyword: String, @Query("province") province: String = "",
        @Query("city") city: String = "", @Query("county") county: String = ""
    ): Call<String>

    /**
     * As with search, defaulted filters are sent as empty values.
     */
    @POST("app/_getPassengerSite.ap")
    fun siteList(
        @Query("passengerId") passengerId: String, @Query("county") county: String = "",
        @Query("lineId") lineId: String = "", @Query("upordown") upOrDown: String = ""
    ): Call<String>

    /**
     * Uses a different path from bindCard and also carries the card id and orgId.
     */
    @POST("app/updatePassengerCardAccountTmp.ap")
    fun updateCard(
        @Query("phoneNum") phone: String, @Query("password") pass: String,
        @Query("passengerId") passengerId: String, @Query("companyCardId") cardId: String,
        @Query("orgId") orgId: String
    ): Call<String>

    @POST("app/updateBusState.ap")
    fun updateCartState(@Query("busId") busId: String, @Query("runState") runState: String): Call<String>

    @FormUrlEncoded
    @POST("app/_editData.ap")
    fun updateInfo(@FieldMap params: Map<String, String>): Call<String>

    @POST("app/updateOrderState.ap")
    fun updateOrderState(@Query("orderId") orderId: String): Call<String>

    @POST("app/_updatePassword.ap")
    fun updatePass(
        @Query("passengerId") uid: String, @Query("oldPass") oldPass: String,
        @Query("password") pass: String
    ): Call<String>

    /**
     * Uses the same part-name trick as addLost, but with the file name avatar.jpg.
     */
    @Multipart
    @POST("app/_uploadAvatar.ap")
    fun uploadAvatar(
        @PartMap params: Map<String, String>,
        @Part("file\"; filename=\"avatar.jpg") avatar: RequestBody
    ): Call<String>


}
