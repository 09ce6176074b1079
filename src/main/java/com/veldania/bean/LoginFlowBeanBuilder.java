/*
 * Holds, in public and mutable form, the fields that LoginFlowBean's package-private constructor
 * copies from. Callers can assign the public fields directly or chain the four package-private
 * setters, each of which returns the same builder. The builder is itself Parcelable, with the same
 * field order as LoginFlowBean, so a partly filled builder can travel in a Parcel.
 */
package com.veldania.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.veldania.bean.cart.CartBean;

public class LoginFlowBeanBuilder implements Parcelable {

	/**
	 * Public because LoginFlowBean's constructor reads these fields directly rather than through
	 * getters; they start as false, 0 or null.
	 */
	public boolean isFromCart;
	public boolean isFromPaymentResult;
	public boolean isFromResale;
	public boolean isFromReferral;
	public boolean isFromDeepLink;
	public boolean isFromPDPGetLikesInvite;
	public boolean isFromPDPGetLikerList;
	public boolean isFromPDPGetLikeNow;
	public boolean isFromPDPGetLikeVerifyPhone;
	public boolean isFromHomeLikeNow;
	public boolean isFromUpdatePhone;
	public int verifyOtpType;

	public boolean isFromLogin;
	public String linkedEmailId;
	public boolean isForgotPasswordWithEmail;
	public boolean isFromFbEmailLink;
	public String userLogin;
	public boolean isFromHomeLikeVerifyPhone;


	/**
	 * Default to empty strings rather than null, so a bean built without setOrderId gets an empty
	 * order id and an empty leaderboard page.
	 */
	public String orderId = "";
	public String leaderBoardPage = "";

	public CartBean cartBean;
	public String screenName;
	public boolean isFromMyProfile;

	/**
	 * Leaves every field at its declared default, so a bean built straight from it has all flags
	 * false and no cart.
	 */
	public LoginFlowBeanBuilder() {
	}

	/**
	 * Returns this so calls chain, as in new
	 * LoginFlowBeanBuilder().setIsFromCart(true).setOrderId(id); the setters are package-private,
	 * so code outside the package can only assign the public fields.
	 */
	LoginFlowBeanBuilder setIsFromCart(boolean isFromCart) {
		this.isFromCart = isFromCart;
		return this;
	}

	LoginFlowBeanBuilder setIsFromResale(boolean isFromResale) {
		this.isFromResale = isFromResale;
		return this;
	}

	LoginFlowBeanBuilder setCartBean(CartBean cartBean) {
		this.cartBean = cartBean;
		return this;
	}

	LoginFlowBeanBuilder setOrderId(String orderId) {
		this.orderId = orderId;
		return this;
	}

	/**
	 * Protected, so code outside the package reaches it through CREATOR; it reads fields in the
	 * same order writeToParcel writes them.
	 */
	protected LoginFlowBeanBuilder(Parcel in) {
		this.cartBean = in.readParcelable(CartBean.class.getClassLoader());
		this.orderId = in.readString();
		this.leaderBoardPage = in.readString();
		this.isFromCart = in.readByte() != 0;
		this.isFromPaymentResult = in.readByte() != 0;
		this.isFromResale = in.readByte() != 0;
		this.isFromReferral = in.readByte() != 0;
		this.isFromDeepLink = in.readByte() != 0;
		this.isFromPDPGetLikesInvite = in.readByte() != 0;
		this.isFromPDPGetLikerList = in.readByte() != 0;
		this.isFromPDPGetLikeNow = in.readByte() != 0;
		this.isFromPDPGetLikeVerifyPhone = in.readByte() != 0;
		this.isFromHomeLikeNow = in.readByte() != 0;
		this.isFromUpdatePhone = in.readByte() != 0;
		this.verifyOtpType = in.readInt();
		this.isFromLogin = in.readByte() != 0;
		this.linkedEmailId = in.readString();
		this.isForgotPasswordWithEmail = in.readByte() != 0;;
		this.isFromFbEmailLink = in.readByte() != 0;;
		this.userLogin = in.readString();
		this.isFromHomeLikeVerifyPhone = in.readByte() != 0;;
		this.screenName = in.readString();
		this.isFromMyProfile = in.readByte() != 0;;
	}

	public static final Creator<LoginFlowBeanBuilder> CREATOR = new Creator<LoginFlowBeanBuilder>() {
		@Override
		public LoginFlowBeanBuilder createFromParcel(Parcel in) {
			return new LoginFlowBeanBuilder(in);
		}

		@Override
		public LoginFlowBeanBuilder[] newArray(int size) {
			return new LoginFlowBeanBuilder[size];
		}
	};


	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * Must stay in step with the Parcel constructor above and with LoginFlowBean: cart, orderId,
	 * leaderBoardPage, eleven flag bytes, verifyOtpType as an int, then the login fields,
	 * screenName and isFromMyProfile.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeParcelable(this.cartBean, flags);
		dest.writeString(this.orderId);
		dest.writeString(this.leaderBoardPage);
		dest.writeByte(this.isFromCart ? (byte) 1 : (byte) 0);
		dest.writeByte(this.isFromPaymentResult ? (byte) 1 : (byte) 0);
		dest.writeByte(this.isFromResale ? (byte) 1 : (byte) 0);
		dest.writeByte(this.isFromReferral ? (byte) 1 : (byte) 0);
		dest.writeByte(this.isFromDeepLink ? (byte) 1 : (byte) 0);
		dest.writeByte(this.isFromPDPGetLikesInvite ? (byte) 1 : (byte) 0);
		dest.writeByte(this.isFromPDPGetLikerList ? (byte) 1 : (byte) 0);
		dest.writeByte(this.isFromPDPGetLikeNow ? (byte) 1 : (byte) 0);
		dest.writeByte(this.isFromPDPGetLikeVerifyPhone ? (byte) 1 : (byte) 0);
		dest.writeByte(this.isFromHomeLikeNow ? (byte) 1 : (byte) 0);
		dest.writeByte(this.isFromUpdatePhone ? (byte) 1 : (byte) 0);
		dest.writeInt(this.verifyOtpType);
		dest.writeByte(this.isFromLogin ? (byte) 1 : (byte) 0);
		dest.writeString(this.linkedEmailId);
		dest.writeByte(this.isForgotPasswordWithEmail ? (byte) 1 : (byte) 0);
		dest.writeByte(this.isFromFbEmailLink ? (byte) 1 : (byte) 0);
		dest.writeString(this.userLogin);
		dest.writeByte(this.isFromHomeLikeVerifyPhone ? (byte) 1 : (byte) 0);
		dest.writeString(this.screenName);
		dest.writeByte(this.isFromMyProfile ? (byte) 1 : (byte) 0);
	}
}
