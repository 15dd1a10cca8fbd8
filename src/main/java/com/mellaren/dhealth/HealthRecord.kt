/*
 * Keeps one health reading or life event as a row of the Room table health and lets it move
 * between Android components as a Parcelable. writeToParcel and HealthRecordCreator carry the same
 * eight fields in one fixed order, and CREATOR hands that creator to the platform.
 */
package com.mellaren.dhealth

import android.os.Parcel
import android.os.Parcelable
import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(
    tableName = "health"
)
/**
 * A uid of 0 lets Room assign the key on insert. The type value decides which fields hold the
 * reading, e.g. floatValue for HbA1c, intValue and intValue2 for blood pressure, and stringValue
 * for a life event.
 */
data class HealthRecord(
    @PrimaryKey(autoGenerate = true)
    val uid: Long = 0,
    var type: Int = 0,
    var millis: Long = 0L,
    var floatValue: Float = 0f,
    var intValue: Int = 0,
    var intValue2: Int = 0,
    var stringValue:String = "",
    var notes : String = "") : Parcelable {

    class HealthRecordCreator : Parcelable.Creator<HealthRecord> {
        /**
         * Reads fields in exactly the order writeToParcel writes them; any reorder on either side
         * corrupts the values.
         */
        override fun createFromParcel(parcel: Parcel) = HealthRecord(
            parcel.readLong(),
            parcel.readInt(),
            parcel.readLong(),
            parcel.readFloat(),
            parcel.readInt(),
            parcel.readInt(),
            parcel.readString()!!,
            parcel.readString()!!
        )

        override fun newArray(size: Int): Array<HealthRecord?> = arrayOfNulls(size)
    }

    override fun describeContents() = 0

    override fun writeToParcel(parcel: Parcel, flags: Int) = with(parcel) {
        writeLong(uid)
        writeInt(type)
        writeLong(millis)
        writeFloat(floatValue)
        writeInt(intValue)
        writeInt(intValue2)
        writeString(stringValue)
        writeString(notes)
    }

    companion object {
        @JvmField val CREATOR: Parcelable.Creator<HealthRecord> = HealthRecordCreator()
    }
}
