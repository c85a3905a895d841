// Stand-in for the SenseTime card scanner's ID-card result (com.sensetime.idcard.IDCard): a Parcelable
// holder of the fields a scan fills, returned in the extra "com.sensetime.card.scanResult".
package com.sensetime.idcard;

import android.os.Parcel;
import android.os.Parcelable;

public class IDCard implements Parcelable {
	public enum Side {
		FRONT, BACK
	}

	private final Side side;
	private final String strName, strSex, strNation, strAddress, strID, frontalInfo,
			strAuthority, strValidity, strDate;

	public IDCard(Side side, String strName, String strSex, String strNation, String strAddress,
			String strID, String frontalInfo, String strAuthority, String strValidity, String strDate) {
		this.side = side;
		this.strName = strName;
		this.strSex = strSex;
		this.strNation = strNation;
		this.strAddress = strAddress;
		this.strID = strID;
		this.frontalInfo = frontalInfo;
		this.strAuthority = strAuthority;
		this.strValidity = strValidity;
		this.strDate = strDate;
	}

	public Side getSide() {
		return side;
	}

	public String getStrName() {
		return strName;
	}

	public String getStrSex() {
		return strSex;
	}

	public String getStrNation() {
		return strNation;
	}

	public String getStrAddress() {
		return strAddress;
	}

	public String getStrID() {
		return strID;
	}

	public String getFrontalInfo() {
		return frontalInfo;
	}

	public String getStrAuthority() {
		return strAuthority;
	}

	public String getStrValidity() {
		return strValidity;
	}

	public String getStrDate() {
		return strDate;
	}

	public int describeContents() {
		return 0;
	}

	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(side == null ? null : side.name());
		dest.writeString(strName);
		dest.writeString(strSex);
		dest.writeString(strNation);
		dest.writeString(strAddress);
		dest.writeString(strID);
		dest.writeString(frontalInfo);
		dest.writeString(strAuthority);
		dest.writeString(strValidity);
		dest.writeString(strDate);
	}

	public static final Parcelable.Creator<IDCard> CREATOR = new Parcelable.Creator<IDCard>() {
		public IDCard createFromParcel(Parcel in) {
			String side = in.readString();
			return new IDCard(side == null ? null : Side.valueOf(side), in.readString(), in.readString(),
					in.readString(), in.readString(), in.readString(), in.readString(), in.readString(),
					in.readString(), in.readString());
		}

		public IDCard[] newArray(int size) {
			return new IDCard[size];
		}
	};
}
