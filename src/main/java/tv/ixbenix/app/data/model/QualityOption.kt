/*
 * Holds one selectable quality for a link; Moshi reads it from JSON under the snake_case names,
 * and it travels between Android components as a Parcelable. writeToParcel and
 * Creator.createFromParcel must use the same field order, with sizeInMb preceded by a presence
 * flag and the Booleans stored as ints.
 */
package tv.ixbenix.app.data.model

import android.os.Parcel
import android.os.Parcelable

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
public data class QualityOption(
  @Json(name = "link_id")
  public val linkId: Int,
  @Json(name = "quality_name")
  public val qualityName: String,
  @Json(name = "size_in_mb")
  public val sizeInMb: Int? = null,
  @Json(name = "url")
  public val url: String,
  @Json(name = "is_current")
  public val isCurrent: Boolean = false,
  @Json(name = "is_mp4")
  public val isMp4: Boolean = false,
) : Parcelable {
  override fun describeContents(): Int = 0

  override fun writeToParcel(dest: Parcel, flags: Int) {
    dest.writeInt(linkId)
    dest.writeString(qualityName)
    // A flag of 0 alone means null; a flag of 1 is followed by the value, so 700 MB is written as
    // 1 then 700.
    if (sizeInMb == null) {
      dest.writeInt(0)
    } else {
      dest.writeInt(1)
      dest.writeInt(sizeInMb)
    }
    dest.writeString(url)
    dest.writeInt(if (isCurrent) 1 else 0)
    dest.writeInt(if (isMp4) 1 else 0)
  }

  public class Creator : Parcelable.Creator<QualityOption> {
    override fun createFromParcel(parcel: Parcel): QualityOption {
      val linkId = parcel.readInt()
      val qualityName = parcel.readString()!!
      // Reads the flag, then reads the size only when the flag is nonzero, mirroring
      // writeToParcel.
      val sizeInMb = parcel.readInt().takeIf { it != 0 }?.let { parcel.readInt() }
      val url = parcel.readString()!!
      val isCurrent = parcel.readInt() != 0
      val isMp4 = parcel.readInt() != 0
      return QualityOption(linkId, qualityName, sizeInMb, url, isCurrent, isMp4)
    }

    override fun newArray(size: Int): Array<QualityOption?> = arrayOfNulls(size)
  }

  public companion object {
    @JvmField
    public val CREATOR: Parcelable.Creator<QualityOption> = Creator()
  }
}
