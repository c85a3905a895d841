// Stand-in for the SenseTime card scanner's bank-card result (com.sensetime.bankcard.BankCard): a
// Parcelable holder of the fields a scan fills, returned in the extra "com.sensetime.card.scanResult".
package com.sensetime.bankcard;

import android.os.Parcel;
import android.os.Parcelable;

public class BankCard implements Parcelable {
	private final String number, bankName, bankIdentificationNumber, cardName, cardType;

	public BankCard(String number, String bankName, String bankIdentificationNumber, String cardName,
			String cardType) {
		this.number = number;
		this.bankName = bankName;
		this.bankIdentificationNumber = bankIdentificationNumber;
		this.cardName = cardName;
		this.cardType = cardType;
	}

	public String getNumber() {
		return number;
	}

	public String getBankName() {
		return bankName;
	}

	public String getBankIdentificationNumber() {
		return bankIdentificationNumber;
	}

	public String getCardName() {
		return cardName;
	}

	public String getCardType() {
		return cardType;
	}

	public int describeContents() {
		return 0;
	}

	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(number);
		dest.writeString(bankName);
		dest.writeString(bankIdentificationNumber);
		dest.writeString(cardName);
		dest.writeString(cardType);
	}

	public static final Parcelable.Creator<BankCard> CREATOR = new Parcelable.Creator<BankCard>() {
		public BankCard createFromParcel(Parcel in) {
			return new BankCard(in.readString(), in.readString(), in.readString(), in.readString(),
					in.readString());
		}

		public BankCard[] newArray(int size) {
			return new BankCard[size];
		}
	};
}
