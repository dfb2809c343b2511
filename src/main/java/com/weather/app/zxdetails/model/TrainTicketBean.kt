package com.weather.app.zxdetails.model

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.Gson

/** One train of the route: times, stations, duration and each seat class. It is parcelled as its JSON. */
data class TrainTicketBean(
    val trainno: String,
    val type: String,
    val departuretime: String,
    val arrivaltime: String,
    val departstation: String,
    val terminalstation: String,
    val costtime: String,
    val swz: SeatInfo,
    val zy: SeatInfo,
    val ze: SeatInfo,
    val rw: SeatInfo,
    val yw: SeatInfo,
    val wz: SeatInfo,
    val yz: SeatInfo? = null,
    val gr: SeatInfo? = null,
    val srrb: SeatInfo? = null
) : Parcelable {
    override fun describeContents() = 0

    /**
     * The whole bean is written as one JSON string, and createFromParcel reads back exactly that
     * one string.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) = dest.writeString(Gson().toJson(this))

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<TrainTicketBean> {
            // Gson fills fields by reflection, so Kotlin's non-null types are not checked on the
            // way back.
            override fun createFromParcel(source: Parcel): TrainTicketBean = Gson().fromJson(source.readString(), TrainTicketBean::class.java)
            override fun newArray(size: Int) = arrayOfNulls<TrainTicketBean>(size)
        }
    }
}

/** A seat class: price and count ("有", "无", "--" or a number); berth prices in size. */
data class SeatInfo(val price: String, val num: String, val size: BerthPrices? = null)

/** Upper, middle and lower berth prices. */
data class BerthPrices(val sp_price: String?, val zp_price: String?, val xp_price: String?)
