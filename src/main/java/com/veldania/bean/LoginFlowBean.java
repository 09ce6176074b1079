/*
 * Carries the state of a sign-in flow between Android components: a cart snapshot, an order id, a
 * leaderboard page, many origin flags, and a few login and phone-verification values. An instance
 * is built in one of two ways: from a LoginFlowBeanBuilder through the package-private
 * constructor, which copies only some of the builder's fields, or from a Parcel through CREATOR.
 * writeToParcel and the Parcel constructor share one fixed field order, and LoginFlowBeanBuilder
 * uses the same order, so all of them must be edited together.
 */
package com.veldania.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.veldania.bean.cart.CartBean;

public class LoginFlowBean implements Parcelable{
	
	public CartBean getCartBean() {
		return cartBean;
	}

	public void setCartBean(CartBean cartBean) {
		this.cartBean = cartBean;
	}
	
	/**
	 * Written first as a nested Parcelable and read back with CartBean's class loader, so the
	 * Parcel constructor takes it before any other field.
	 */
	private CartBean cartBean;
    private boolean isFromCart;
	private boolean isFromPaymentResult;
	private boolean isFromResale;
	private boolean isFromReferral;
	private boolean isFromDeepLink;
	private boolean isFromPDPGetLikesInvite;
	private boolean isFromPDPGetLikerList;
	private boolean isFromPDPGetLikeNow;
	private boolean isFromPDPGetLikeVerifyPhone;
	private boolean isFromHomeLikeNow;
	private boolean isFromUpdatePhone;
	/**
	 * Has no setter here and is not copied from the builder, so only the Parcel constructor gives
	 * it a value; otherwise it stays 0.
	 */
	private int verifyOtpType;

	private boolean isFromLogin;
	private String linkedEmailId;
	private boolean isForgotPasswordWithEmail;
	private boolean isFromFbEmailLink;
	private String userLogin;
	private boolean isFromHomeLikeVerifyPhone;

	/**
	 * Both start empty, but the builder constructor and the Parcel constructor overwrite them, so
	 * they become null if the builder holds null or a null string was parcelled.
	 */
	private String orderId = "";
	private String leaderBoardPage = "";
	private String screenName;
	private boolean isFromMyProfile;

    public boolean isFromCart() {
        return isFromCart;
    }

    public void setFromCart(boolean fromCart) {
        this.isFromCart = fromCart;
    }

    public void setFromPaymentResult(boolean fromPaymentResult) {
		this.isFromPaymentResult = fromPaymentResult;
	}

	public boolean isFromResale() {
		return isFromResale;
	}

	public void setFromResale(boolean isFromResale) {
		this.isFromResale = isFromResale;
	}

	public void setFromPDPGetLikesInvite(boolean fromPDPGetLikesInvite) {
		this.isFromPDPGetLikesInvite = fromPDPGetLikesInvite;
	}

	public void setFromReferral(boolean isFromReferral) {
		this.isFromReferral = isFromReferral;
	}

	public void setFromDeepLink(boolean isFromDeepLink) {
		this.isFromDeepLink = isFromDeepLink;
	}

	public String getOrderId() {
		return orderId;
	}

	public void setOrderId(String orderId) {
		this.orderId = orderId;
	}

	public void setLeaderBoardPage(String leaderBoardPage) {
		this.leaderBoardPage = leaderBoardPage;
	}

	/**
	 * Copies the cart, order id, leaderboard page and eight origin flags through the setters. The
	 * builder's other fields, such as verifyOtpType, isFromLogin, linkedEmailId, userLogin,
	 * screenName and the remaining flags, are not read, so they keep Java defaults here.
	 */
	LoginFlowBean(LoginFlowBeanBuilder loginFlowBeanBuilder) {
		setCartBean(loginFlowBeanBuilder.cartBean);
		setFromCart(loginFlowBeanBuilder.isFromCart);
		setFromPaymentResult(loginFlowBeanBuilder.isFromPaymentResult);
		setFromResale(loginFlowBeanBuilder.isFromResale);
		setFromReferral(loginFlowBeanBuilder.isFromReferral);
		setFromDeepLink(loginFlowBeanBuilder.isFromDeepLink);
		setFromPDPGetLikesInvite(loginFlowBeanBuilder. isFromPDPGetLikesInvite);
		setFromPDPGetLikerList(loginFlowBeanBuilder.isFromPDPGetLikerList);
		setFromPDPGetLikeNow(loginFlowBeanBuilder.isFromPDPGetLikeNow);
		setOrderId(loginFlowBeanBuilder.orderId);
		setLeaderBoardPage(loginFlowBeanBuilder.leaderBoardPage);
	}

	public void setFromPDPGetLikerList(boolean fromPDPGetLikerList) {
		this.isFromPDPGetLikerList = fromPDPGetLikerList;
	}
	public void setFromPDPGetLikeNow(boolean fromPDPGetLikeNow) {
		this.isFromPDPGetLikeNow = fromPDPGetLikeNow;
	}

	/**
	 * Reports no CONTENTS_FILE_DESCRIPTOR bit.
	 */
	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * Writes the cart, the two strings, eleven flag bytes, verifyOtpType, then the login fields,
	 * screenName and isFromMyProfile. Parcel values carry no names, so moving or adding one line
	 * on only the write side or only the read side shifts every later read.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeParcelable(this.cartBean, flags);
		dest.writeString(this.orderId);
		dest.writeString(this.leaderBoardPage);
		// Each boolean goes out as one byte, 1 for true and 0 for false, and the reader treats any
		// non-zero byte as true; isFromCart true writes 1 and reads back as true.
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

	/**
	 * Reads every field in the order writeToParcel wrote it; the layout equals
	 * LoginFlowBeanBuilder's, so either class can read a parcel the other wrote.
	 */
	public LoginFlowBean(Parcel in) {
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
		this.isForgotPasswordWithEmail = in.readByte() != 0;
		this.isFromFbEmailLink = in.readByte() != 0;
		this.userLogin = in.readString();
		this.isFromHomeLikeVerifyPhone = in.readByte() != 0;
		this.screenName = in.readString();
		this.isFromMyProfile = in.readByte() != 0;
	}

	/**
	 * Lets Android rebuild instances from a Parcel by delegating to the Parcel constructor;
	 * newArray returns an array of nulls of the requested size.
	 */
	public static final Creator CREATOR = new Creator() {
		@Override
		public LoginFlowBean createFromParcel(Parcel source) {
			return new LoginFlowBean(source);
		}

		@Override
		public LoginFlowBean[] newArray(int size) {
			return new LoginFlowBean[size];
		}
	};
}
