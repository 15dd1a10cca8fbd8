package com.mellaren.dhealth

import android.os.Parcel
import android.os.Parcelable
import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(
    tableName = "health"
)
data class MDHT(
    @PrimaryKey(autoGenerate = true)
    val uid: Long = 0,
    var type: Int = 0,
    var millis: Long = 0L,
    var fValue: Float = 0f,
    var iValue: Int = 0,
    var iValue2: Int = 0,
    var sValue:String = "",
    var notes : String = "") : Parcelable {

    class HealthRecordCreator : Parcelable.Creator<MDHT> {
        /**
         * Reads fields in exactly the order writeToParcel writes them; any reorder on either side
         * corrupts the values.
         */
        override fun createFromParcel(parcel: Parcel) = MDHT(
            parcel.readLong(),
            parcel.readInt(),
            parcel.readLong(),
            parcel.readFloat(),
            parcel.readInt(),
            parcel.readInt(),
            parcel.readString()!!,
            parcel.readString()!!
        )

        override fun newArray(size: Int): Array<MDHT?> = arrayOfNulls(size)
    }

    override fun describeContents() = 0

    override fun writeToParcel(parcel: Parcel, flags: Int) = with(parcel) {
        writeLong(uid)
        writeInt(type)
        writeLong(millis)
        writeFloat(fValue)
        writeInt(iValue)
        writeInt(iValue2)
        writeString(sValue)
        writeString(notes)
    }

    companion object {
        @JvmField val CREATOR: Parcelable.Creator<MDHT> = HealthRecordCreator()
    }
}
